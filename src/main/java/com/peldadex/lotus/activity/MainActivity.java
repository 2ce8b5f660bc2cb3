/*
 * Home screen shown after login: it lists fixed menu entries under a banner header and opens the
 * matching screen when an entry is tapped. onCreate runs initView, which builds the list, the
 * header and the scroll-driven fade of the top bar, and then initData, which reads
 * LotusApplication.appConfig to show an update prompt, a text ad and a banner image. initView has
 * to come first because initData fills header views that it inflates. onResume sends the user back
 * to LoginActivity whenever LotusApplication.user is null.
 */
package com.peldadex.lotus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.peldadex.lotus.BuildConfig;
import com.peldadex.lotus.R;
import com.peldadex.lotus.base.BaseActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.model.AppConfig;
import com.peldadex.lotus.util.ImageUtils;
import com.peldadex.lotus.util.ToastUtils;
import com.peldadex.lotus.util.WebUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    public static final String TAG = "MainActivity";
    private LinearLayout llMainHead;
    private RecyclerView rvMain;
    private BaseQuickAdapter<String, BaseViewHolder> adapter;
    private ImageView ivBanner;
    private CardView cvMainAd;
    private TextView tvMainAd;
    /**
     * Running sum of the list's vertical scroll deltas; it drives the top bar's background alpha.
     */
    private int mScrollHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initData();
    }

    private void checkAppVersion() {
        // The prompt appears only when the configured versionCode is greater than this build's.
        // Update opens apkUrl, and the other button just dismisses.
        if (LotusApplication.appConfig.versionCode > BuildConfig.VERSION_CODE) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.version_update)
                    .setMessage(R.string.new_version_found)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebUtils.openUrl(context, LotusApplication.appConfig.apkUrl);
                        }
                    })
                    .setNegativeButton(R.string.next_time_update, null)
                    .show();
        }
    }

    private void initData() {
        // Without a config, a dialog with no buttons that cannot be cancelled is shown, and the
        // ad, banner and version check are skipped.
        if (null == LotusApplication.appConfig) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.config_error_app_close)
                    .setCancelable(false)
                    .show();
        } else {
            checkAppVersion();
            initMainBannerAd();
            initBanner();
        }
    }

    private void initMainBannerAd() {
        AppConfig appConfig = LotusApplication.appConfig;
        // The ad card shows only when its title is non-empty; tapping it opens bannerAdUrl.
        if (!TextUtils.isEmpty(appConfig.bannerAdTitle)) {
            cvMainAd.setVisibility(View.VISIBLE);
            tvMainAd.setText(appConfig.bannerAdTitle);
            cvMainAd.setOnClickListener((v) -> {
                WebUtils.openUrl(context, appConfig.bannerAdUrl);
            });

        } else {
            cvMainAd.setVisibility(View.GONE);
        }
    }

    private void initBanner() {
        AppConfig appConfig = LotusApplication.appConfig;
        // An empty image URL leaves the banner untouched and without a click listener.
        if (!TextUtils.isEmpty(appConfig.bannerImageUrl)) {
            ImageUtils.loadImage(context, appConfig.bannerImageUrl, ivBanner, R.drawable.test);
            ivBanner.setOnClickListener(v -> {
                WebUtils.openUrl(context, LotusApplication.appConfig.bannerUrl);
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so a missing user finishes this screen and reopens login even
        // after returning from another screen.
        if (null == LotusApplication.user) {
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private long lastClickTime;

    /**
     * Taps within 1000 ms of the last accepted one are dropped: a tap at 0 ms opens a screen, one
     * at 600 ms is ignored, and one at 1200 ms is accepted. The title is matched
     * case-insensitively against the same strings used in initView. A title with no match opens
     * nothing but still resets the timer.
     */
    private void startSomeActivity(String title) {
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (title.equalsIgnoreCase(getString(R.string.start_game))) {
            startActivity(new Intent(this, GameActivity.class));
        } else if (title.equalsIgnoreCase(getString(R.string.history))) {
            startActivity(new Intent(this, GameHistoryActivity.class));
        } else if (title.equalsIgnoreCase(getString(R.string.game_shop))) {
            startActivity(new Intent(this, GameShopActivity.class));
        } else if (title.equalsIgnoreCase(getString(R.string.edit_info))) {
            startActivity(new Intent(this, EditInfoActivity.class));
        } else if (title.equalsIgnoreCase(getString(R.string.game_introduction))) {
            startActivity(new Intent(this, GameIntroductionActivity.class));
        } else if (title.equalsIgnoreCase(getString(R.string.game_invite))) {
            startActivity(new Intent(this, InviteActivity.class));
        } else if (title.equalsIgnoreCase(getString(R.string.about_baccarat))) {
            startActivity(new Intent(this, AboutBaccaratActivity.class));
        }
    }

    private long exitTime;// 记录第一次点击的时间

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 keeps a held back key from counting as the second press.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // The first press, or any press more than 2000 ms after the last toast, shows a toast and
        // restarts the window. For example, presses at 0 and 1500 ms close the screen, while
        // presses at 0 and 2500 ms show the toast twice.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.show(getString(R.string.click_again_exit, getString(R.string.app_name)));
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private void initView() {
        llMainHead = findViewById(R.id.ll_main_head);
        rvMain = findViewById(R.id.rv_main);

        // The order here is the on-screen order. These strings are also the keys startSomeActivity
        // matches, so the two lists must agree.
        List<String> cellList = new ArrayList<>();
        cellList.add(getString(R.string.start_game));
        cellList.add(getString(R.string.history));
        cellList.add(getString(R.string.game_shop));
        cellList.add(getString(R.string.edit_info));
        cellList.add(getString(R.string.game_introduction));
        cellList.add(getString(R.string.game_invite));
        cellList.add(getString(R.string.about_baccarat));


        if (null == adapter) {
            adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_company, cellList) {
                @Override
                protected void convert(BaseViewHolder holder, String item) {
                    TextView nameView = holder.getView(R.id.tv_name);
                    nameView.setText(item);
                    nameView.setOnClickListener((v) -> {
                        startSomeActivity(item);
                    });
                }
            };
            rvMain.setLayoutManager(new LinearLayoutManager(context));
            rvMain.setAdapter(adapter);
        } else {
            adapter.setNewData(cellList);
        }

        // The header is inflated without a parent and attached through addHeaderView, so the
        // banner and ad views are looked up in it, not in the activity layout.
        LinearLayout headLayout = (LinearLayout) View.inflate(context, R.layout.layout_main_banner, null);

        ivBanner = headLayout.findViewById(R.id.iv_banner);
        cvMainAd = headLayout.findViewById(R.id.cv_main_ad);
        tvMainAd = headLayout.findViewById(R.id.tv_main_ad);

        adapter.addHeaderView(headLayout);
        // mutate() gives this view its own drawable state, so changing the alpha does not affect
        // other users of the same background.
        llMainHead.getBackground().mutate().setAlpha(0);
        rvMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mScrollHeight += dy;
                if (mScrollHeight < 128) {
                    // Alpha is twice the scroll distance below 128: 50 gives 100 and 127 gives
                    // 254, and from 128 on it stays at 255.
                    llMainHead.getBackground().mutate().setAlpha(mScrollHeight * 2);
                } else {
                    llMainHead.getBackground().mutate().setAlpha(255);
                }
            }
        });


    }
}
