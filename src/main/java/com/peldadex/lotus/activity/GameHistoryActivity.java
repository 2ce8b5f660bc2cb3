/*
 * Shows the signed-in user's recent game records. The top shows profit and flow totals taken from
 * the in-memory user info. Below is a list of at most 99 stored records for that user, newest id
 * first, read from the default Realm. Each row decodes the record's JSON payload to draw the
 * player and banker cards, and maps every card to an image resource by name. The Realm opened in
 * initData stays open while the adapter holds its query results, and onDestroy closes it.
 */
package com.peldadex.lotus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.peldadex.lotus.R;
import com.peldadex.lotus.base.BaseActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.model.BetResult;
import com.peldadex.lotus.model.GameNote;
import com.peldadex.lotus.model.GameNoteData;
import com.peldadex.lotus.util.StringUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class GameHistoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BaseQuickAdapter<GameNote, BaseViewHolder> adapter;
    private TextView tvProfitTotal;
    private TextView tvFlowTotal;
    /**
     * Kept in a field so onDestroy can close it; the list's results belong to this instance, so it
     * must stay open while they are shown.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_history);
        // initView must run first, because initData writes to the views it looks up.
        initView();
        initData();
    }

    private void initData() {
        tvProfitTotal.setText(getString(R.string.profit_total, StringUtils.showNumber(LotusApplication.userInfo.profit)));
        tvFlowTotal.setText(getString(R.string.flow_total, StringUtils.showNumber(LotusApplication.userInfo.flow)));
        // Exactly zero profit counts as not positive here and shows red, unlike the rows, which
        // give zero its own color.
        tvProfitTotal.setTextColor(getResources().getColor(LotusApplication.userInfo.profit > 0 ? R.color.colorGreen : R.color.colorRed));
        realm = Realm.getDefaultInstance();
        // Filters on the current user's id, then sorts by id descending before the cap, so the 99
        // records kept are those with the highest ids.
        RealmResults<GameNote> results = realm.where(GameNote.class)
                .equalTo("userId", LotusApplication.userInfo.id)
                .sort("id", Sort.DESCENDING)
                .limit(99)
                .findAll();
        if (results.isLoaded()) {
            // The adapter and layout manager are built only on the first call; a later call passes
            // the new results to the existing adapter through setDiffNewData.
            if (null == adapter) {
                adapter = new BaseQuickAdapter<GameNote, BaseViewHolder>(R.layout.item_game_history, results) {
                    @Override
                    protected void convert(BaseViewHolder helper, GameNote item) {
                        // The payload is parsed again each time a row is bound, and betResult and
                        // its first two cards per side are used without null checks, so every
                        // stored record must carry them.
                        GameNoteData data = new Gson().fromJson(item.dataJson, GameNoteData.class);
                        helper.setText(R.id.tv_bet_total, StringUtils.showNumber(item.chipTotal));
                        helper.setText(R.id.tv_bet_time, StringUtils.formatTime(item.date));
                        TextView tvProfit = helper.getView(R.id.tv_profit);
                        tvProfit.setText(StringUtils.showNumber(item.profit));
                        // Zero profit gets the primary color, positive green, negative red.
                        if (item.profit == 0) {
                            tvProfit.setTextColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            tvProfit.setTextColor(getResources().getColor(item.profit > 0 ? R.color.colorGreen : R.color.colorRed));
                        }

                        BetResult betResult = data.betResult;
                        ImageView ivPlayerCard1 = helper.getView(R.id.iv_player_card_1);
                        ImageView ivPlayerCard2 = helper.getView(R.id.iv_player_card_2);
                        ImageView ivPlayerCard3 = helper.getView(R.id.iv_player_card_3);
                        // The resource name is decor and name joined by an underscore and
                        // lowercased later; e.g. decor "S" and name "10" look up mipmap "s_10".
                        ivPlayerCard1.setImageDrawable(getResources().getDrawable(getCardResourceId(betResult.cardP1.decor + "_" + betResult.cardP1.name)));
                        ivPlayerCard2.setImageDrawable(getResources().getDrawable(getCardResourceId(betResult.cardP2.decor + "_" + betResult.cardP2.name)));
                        // The third card is optional; INVISIBLE keeps its layout space so rows
                        // line up, and a shown third card is turned 90 degrees.
                        if (null != betResult.cardP3) {
                            ivPlayerCard3.setVisibility(View.VISIBLE);
                            ivPlayerCard3.setImageDrawable(getResources().getDrawable(getCardResourceId(betResult.cardP3.decor + "_" + betResult.cardP3.name)));
                            ivPlayerCard3.setRotation(90);
                        } else {
                            ivPlayerCard3.setVisibility(View.INVISIBLE);
                        }

                        ImageView ivBankerCard1 = helper.getView(R.id.iv_banker_card_1);
                        ImageView ivBankerCard2 = helper.getView(R.id.iv_banker_card_2);
                        ImageView ivBankerCard3 = helper.getView(R.id.iv_banker_card_3);
                        ivBankerCard1.setImageDrawable(getResources().getDrawable(getCardResourceId(betResult.cardB1.decor + "_" + betResult.cardB1.name)));
                        ivBankerCard2.setImageDrawable(getResources().getDrawable(getCardResourceId(betResult.cardB2.decor + "_" + betResult.cardB2.name)));
                        if (null != betResult.cardB3) {
                            ivBankerCard3.setVisibility(View.VISIBLE);
                            ivBankerCard3.setImageDrawable(getResources().getDrawable(getCardResourceId(betResult.cardB3.decor + "_" + betResult.cardB3.name)));
                            ivBankerCard3.setRotation(90);
                        } else {
                            ivBankerCard3.setVisibility(View.INVISIBLE);
                        }
                    }
                };
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setDiffNewData(results);
            }
        }
    }

    /**
     * getIdentifier returns 0 when no mipmap has that name, so every decor/name pair must match an
     * existing image or loading the drawable fails.
     */
    private int getCardResourceId(String cardName) {
        return getResources().getIdentifier(cardName.toLowerCase(), "mipmap", context.getPackageName());
    }

    private void initView() {
        recyclerView = findViewById(R.id.rv_game_history);
        tvProfitTotal = findViewById(R.id.tv_profit_total);
        tvFlowTotal = findViewById(R.id.tv_flow_total);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the instance opened in initData; the null check covers destruction before
        // initData assigned it.
        if (realm != null) {
            realm.close();
        }
    }
}
