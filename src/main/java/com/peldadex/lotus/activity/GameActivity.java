/*
 * Runs a single-player baccarat table. The player picks a chip and stacks bets on table areas,
 * then a deal draws cards from a locally held shoe, scores the hand with the third-card rules,
 * pays every bet and animates the reveal. The current round lives in betMap, chipList and
 * thisGameBetTotal. The shoe lives in someDeck, indexMap, bootRoundMap, betResultList and
 * hasEndCard, which saveLastGame gzips into shared preferences and initData restores. Every
 * balance change keeps balanceCheck equal to userInfo.balance minus 99, and betting and dealing
 * stop when the two disagree. Settled rounds go to Realm and to the server through updateBalance,
 * and failed requests are queued for resendErrorBet on the next launch.
 */
package com.peldadex.lotus.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.peldadex.lotus.R;
import com.peldadex.lotus.base.BaseActivity;
import com.peldadex.lotus.base.CardAnimationListener;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.config.Constant;
import com.peldadex.lotus.manager.RetrofitManager;
import com.peldadex.lotus.model.BetItem;
import com.peldadex.lotus.model.BetResult;
import com.peldadex.lotus.model.Card;
import com.peldadex.lotus.model.Chip;
import com.peldadex.lotus.model.Data;
import com.peldadex.lotus.model.ErrorBet;
import com.peldadex.lotus.model.GameNote;
import com.peldadex.lotus.model.GameTempData;
import com.peldadex.lotus.model.ParamUpdateUser;
import com.peldadex.lotus.model.Table;
import com.peldadex.lotus.net.UserService;
import com.peldadex.lotus.util.CardUtil;
import com.peldadex.lotus.util.CollectionUtils;
import com.peldadex.lotus.util.GzipUtil;
import com.peldadex.lotus.util.SpUtils;
import com.peldadex.lotus.util.ToastUtils;
import com.peldadex.lotus.view.Mi3View;
import com.peldadex.lotus.view.MiView;
import com.peldadex.lotus.view.RoadView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;
import static com.peldadex.lotus.base.LotusApplication.appConfig;
import static com.peldadex.lotus.base.LotusApplication.balanceCheck;
import static com.peldadex.lotus.base.LotusApplication.userInfo;
import static com.peldadex.lotus.util.StringUtils.showNumber;

/**
 * The activity is the click listener only for the six chip selectors; every other control gets its
 * own lambda in initView.
 */
public class GameActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "GameActivity";

    /**
     * Receives every BetResult in dealing order; initData replays betResultList into it so a
     * restored shoe shows its earlier hands.
     */
    private RoadView rvBigRoad;

    /**
     * Discards the current shoe and its results and builds a new shoe through changeCard.
     */
    private Button btnChangeCard;

    /**
     * Deal button that settles the current bets; onSupportNavigateUp reads its enabled state to
     * tell whether a hand is still being revealed.
     */
    private Button btnMaiDing;

    /**
     * Deals one hand with the full flip animation, refused while any stake is on the table.
     */
    private Button btnFly;

    /**
     * Deals up to three hands straight onto the road with no card animation, refused while any
     * stake is on the table.
     */
    private Button btnFlyMore;

    private ImageView ivAvatar;

    private ImageView ivPlayerCard1;
    private ImageView ivPlayerCard2;
    private ImageView ivPlayerCard3;
    private ImageView ivBankerCard1;
    private ImageView ivBankerCard2;
    private ImageView ivBankerCard3;

    /**
     * Chip selectors; betViewMethod parses the selected one's text as the chip value, so the text
     * must be digits, optionally with commas.
     */
    private TextView tvChip1000;
    private TextView tvChip10000;
    private TextView tvChip50000;
    private TextView tvChip100000;
    private TextView tvChip500000;
    private TextView tvChip1000000;

    /**
     * Each child of this container is enabled or disabled together with the other controls by
     * buttonEnable.
     */
    private LinearLayout llChipContainer;

    /**
     * The chip last tapped; it stays null until the first tap, and betViewMethod places nothing
     * while it is null.
     */
    private TextView selectChipView;

    /**
     * The banker and player areas here bet under the "Look" keys, whose stakes decide whether and
     * on which side the cards are squeezed.
     */
    private RelativeLayout rlBetBanker, rlBetPlayer, rlBetPlayerPair, rlBetBankerPair, rlBetTie, rlBetLuckySix;

    /**
     * These banker and player areas bet under the plain keys, which pay the same as the Look keys
     * but never trigger a squeeze.
     */
    private RelativeLayout rlBetBankerLeft, rlBetPlayerLeft;

    private TextView tvBankerOdds;

    /**
     * Each view shows its area's stake while betting and the payout after settlement; showChip
     * clears all of them.
     */
    private TextView tvBetBankerChip, tvBetPlayerChip, tvBetPlayerPairChip, tvBetBankerPairChip, tvBetTieChip, tvBetLuckySixChip;

    private TextView tvBetBankerChipLeft, tvBetPlayerChipLeft;

    private TextView tvChipCancel;


    private LinearLayout llShowCard;
    TextView tvShowResult;

    /**
     * Kept so anonymous dialog listeners, where this is the listener, can still build an Intent
     * from the activity.
     */
    private Activity activityContext = this;

    private LinearLayout llTableBetArea;

    /**
     * Opened in initView and closed in onDestroy; it holds the GameNote history and the ErrorBet
     * retry queue.
     */
    private Realm realm; //声明一个Realm对象

    /**
     * When true, a banker win pays 2 times the stake (1.5 times on lucky six) instead of 1.95
     * times; persisted under KEY_NO_COMMISSION.
     */
    private boolean noCommission = false;

    private SwitchCompat switchNoCommission;

    /**
     * Every hand dealt from the current shoe, in order; saveLastGame persists it and changeCard
     * and btnChangeCard clear it.
     */
    private List<BetResult> betResultList = new ArrayList<>();

    /**
     * Gross payout, stake included, of the last settled round; showRoad displays it as the round
     * result.
     */
    private int totalWin = 0;

    /**
     * Maps a bet key to its accumulated stake and, after settlement, its payout; showRoad clears
     * it once the payouts are painted.
     */
    private HashMap<String, BetItem> betMap = new HashMap<>();

    /**
     * Should equal the sum of the chips in chipList; checkChipList compares the two before any
     * refund.
     */
    private int thisGameBetTotal = 0; //本局下注总金额

    /**
     * Every chip placement in order, each with its key and area view, so cancelChip can undo the
     * most recent one.
     */
    private List<Chip> chipList = new ArrayList<>();

    /**
     * Maps a shoe id to the index of the next undealt card in someDeck; maiDing reads and advances
     * it.
     */
    private Map<Integer, Integer> indexMap = new HashMap<>();

    /**
     * Maps a shoe id to the number of hands dealt from it; maiDing starts it at 1 and adds 1 per
     * hand.
     */
    private Map<Integer, Integer> bootRoundMap = new HashMap<>();

    /**
     * The shoe, built by changeCard or restored from preferences; one entry named "L" marks where
     * the shoe ends.
     */
    public List<Card> someDeck;
    /**
     * Key into indexMap and bootRoundMap; nothing here changes it from 1.
     */
    private int bootId = 1;

    private TextView tvBalance;

    private TextView tvUserName;

    TextView tvPlayerNum, tvBankerNum;

    private LinearLayout llBgBanker, llBgPlayer;

    private LinearLayout llMiPai, llMiNatural;

    /**
     * Squeeze views: miCard1 and miCard2 take the first two cards of one side, and miCard3 takes a
     * third card.
     */
    private Mi3View miCard3;
    private MiView miCard1;
    private MiView miCard2;

    private TextView tvBetOrResultTitle;
    private TextView tvBetOrResultNumber;

    /**
     * Countdown that opens a squeezed card automatically; a new timer replaces it per squeeze, and
     * onDestroy cancels it.
     */
    private CountDownTimer miTimer;

    private TextView tvMi;
    private Button btnMiOpen;

    /**
     * Created lazily on the main looper for every delayed reveal step; onDestroy removes all of
     * its pending callbacks.
     */
    private Handler gameHandler;

    /**
     * Set once a deal passes the "L" marker card; it blocks further betting and dealing until
     * changeCard resets it.
     */
    boolean hasEndCard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // initView must run first: it opens realm and binds rvBigRoad, which initData and
        // resendErrorBet both use.
        initView();
        initData();
        resendErrorBet();
    }

    /**
     * Replays balance updates that never reached the server. It sums profit and flow over every
     * queued ErrorBet, reloads balance, profit and flow from preferences, sends one combined "bet"
     * update, then empties the queue in the same transaction. For example, two queued entries with
     * profit -1000 and +500 and flows 1000 and 2000 are sent as profit -500 and flow 3000. Any
     * exception is only logged, and the controls are re-enabled either way.
     */
    private void resendErrorBet() {
        buttonEnable(false);
        try {
            // The transaction wraps both the read and the delete, and it is committed even when
            // the queue is empty.
            realm.beginTransaction();
            RealmResults<ErrorBet> errorBetList = realm.where(ErrorBet.class).findAll();
            if (errorBetList != null && !errorBetList.isEmpty()) {
                long profit = 0;
                long flow = 0;
                for (ErrorBet errorBet : errorBetList) {
                    // Each param is the JSON of a ParamUpdateUser, written by updateBalance's
                    // failure callback.
                    final ParamUpdateUser paramUpdate = new Gson().fromJson(errorBet.param, ParamUpdateUser.class);
                    profit += paramUpdate.profit;
                    flow += paramUpdate.flow;
                }

                //客户端彩金
                userInfo.balance = SpUtils.getLong(context, Constant.KEY_BALANCE, userInfo.balance);
                // balanceCheck is rebuilt from the reloaded balance so the later balance checks in
                // betting and dealing still pass.
                balanceCheck = userInfo.balance - 99;
                //输赢
                userInfo.profit = SpUtils.getLong(context, Constant.KEY_PROFIT, userInfo.profit);
                //投注金额
                userInfo.flow = SpUtils.getLong(context, Constant.KEY_FLOW, userInfo.flow);
                //投注次数
                userInfo.betTimes = userInfo.betTimes + 1;

                // This request is asynchronous; if it also fails, its failure callback queues a
                // new ErrorBet holding the combined values.
                updateBalance(userInfo.balance, "bet", profit, flow, userInfo.betTimes);

                // Clears every queued row right after the combined request is enqueued, without
                // waiting for its response.
                realm.delete(ErrorBet.class);
            }
            realm.commitTransaction();

        } catch (Exception e) {
            e.printStackTrace();
        }
        buttonEnable(true);
    }

    /**
     * Handles leaving with nothing staked. At the daily relief limit it just finishes. Below a
     * balance of 100000 it offers a 100000 top-up: accepting grants it and keeps the activity
     * open, and declining finishes. Otherwise it finishes directly.
     */
    private void saveGameDialogOnSupportNavigateUp() {
        if (LotusApplication.user.daySave >= LotusApplication.appConfig.gameSaveMax) {
            finish();
            return;
        }
        if (userInfo.balance < 100000) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.game_save)
                    .setMessage(R.string.game_save_message)
                    .setPositiveButton(R.string.look, (dialog, which) -> {
                        // If the balance pair has drifted, balanceCheck + 99 is taken as the true
                        // balance before the grant is added.
                        if (userInfo.balance - 99 != balanceCheck) {
                            userInfo.balance = balanceCheck + 99;
                        }
                        userInfo.balance = userInfo.balance + 100000;
                        balanceCheck = userInfo.balance - 99;
                        userInfo.saveTimes = userInfo.saveTimes + 1;
                        LotusApplication.user.daySave += 1;
                        // If the server answers this "gameSave" with CODE_FAILED, updateBalance's
                        // callback takes the 100000 back.
                        updateBalance(userInfo.balance, "gameSave", 0, 0, userInfo.saveTimes);
                    })
                    .setNegativeButton(R.string.not_look, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Returns true when any single chip is above its area limit, or when the chips do not add up
     * to thisGameBetTotal. Callers refund the stake only when it returns false. For example, chips
     * of 1000 and 10000 with a total of 11000 give false.
     */
    private boolean checkChipList() {
        int allChip = 0;
        for (Chip chip : chipList) {
            if (checkMax(chip.betKey, chip.chip)) {
                return true;
            }
            allChip += chip.chip;
        }
        return allChip != thisGameBetTotal;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The shoe is saved before any branch, so it persists whether or not the player actually
        // leaves.
        saveLastGame();

        // A disabled deal button means a hand is still animating, so leaving is refused until
        // endShowCard re-enables it.
        if (!btnMaiDing.isEnabled()) {
            showTip(getString(R.string.no_exit));
            return true;
        }

        if (thisGameBetTotal > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.reminder)
                    .setMessage(R.string.has_chip)
                    .setPositiveButton(R.string.sure, (dialog, which) -> {
                        // The stake is refunded only if it is at most 5000000 and consistent with
                        // the chip list; the activity finishes either way.
                        if (thisGameBetTotal <= 5000000 && !checkChipList()) {
                            userInfo.balance = userInfo.balance + thisGameBetTotal;
                            balanceCheck = userInfo.balance - 99;
                        }
                        finish();
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            saveGameDialogOnSupportNavigateUp();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same guards and dialogs as the up button.
        onSupportNavigateUp();
    }

    /**
     * Packs the shoe state (results, cards, indexes, round counts, end flag) into GameTempData,
     * serialises it with Gson, gzips it through GzipUtil and stores it under KEY_LAST_GAME. The
     * current round's bets are not included.
     */
    private void saveLastGame() {
        GameTempData gameTempData = new GameTempData();
        gameTempData.betResultList = betResultList;
        gameTempData.someDeck = someDeck;
        gameTempData.indexMap = indexMap;
        gameTempData.bootRoundMap = bootRoundMap;
        gameTempData.cardOver = hasEndCard;
        String json = GzipUtil.compress(new Gson().toJson(gameTempData));
        SpUtils.put(context, Constant.KEY_LAST_GAME, json);
    }

    private void initData() {
        // An empty stored value, which changeCard writes on purpose, means there is no shoe to
        // resume.
        String lastGameTempData = SpUtils.getString(context, Constant.KEY_LAST_GAME, "");
        if (TextUtils.isEmpty(lastGameTempData)) {
            changeCard();
        } else {
            // Reverses saveLastGame: uncompress first, then parse with Gson.
            String json = GzipUtil.uncompress(lastGameTempData);
            GameTempData gameTempData = new Gson().fromJson(json, GameTempData.class);
            betResultList = gameTempData.betResultList;
            someDeck = gameTempData.someDeck;
            indexMap = gameTempData.indexMap;
            bootRoundMap = gameTempData.bootRoundMap;
            hasEndCard = gameTempData.cardOver;
            // Replays the stored hands so the road matches the restored shoe.
            for (BetResult betResult : betResultList) {
                rvBigRoad.addBetResult(betResult);
            }
        }
        loadAvatar();
    }


    /**
     * Loads the user's avatar as a bordered circle. A URL starting with "http" is used as it is;
     * any other non-null value gets appConfig.imageUrl prefixed; a null avatar becomes an empty
     * string. If anything throws, the default account icon is shown instead.
     */
    private void loadAvatar() {
        try {
            String avatarImageUrl = userInfo.avatar;
            if (avatarImageUrl == null || !avatarImageUrl.startsWith("http")) {
                avatarImageUrl = userInfo.avatar == null ? "" : appConfig.imageUrl + userInfo.avatar;
            }
            Log.d(TAG, "loadAvatar：" + avatarImageUrl);
            Glide.with(context)
                    .load(avatarImageUrl)
                    .apply(bitmapTransform(new CropCircleWithBorderTransformation(1, context.getResources().getColor(R.color.colorGameBg)))
                            .placeholder(R.drawable.ic_account))
                    .into(ivAvatar);
        } catch (Exception e) {
            e.printStackTrace();
            ivAvatar.setImageResource(R.drawable.ic_account);
        }
    }

    /**
     * Switches every betting and dealing control and each chip selector together. Callers pass
     * false at the start of an action and true once it is over; endShowCard does this after a full
     * reveal.
     */
    final void buttonEnable(boolean enabled) {
        btnFly.setEnabled(enabled);
        btnFlyMore.setEnabled(enabled);
        btnMaiDing.setEnabled(enabled);
        btnChangeCard.setEnabled(enabled);
        rlBetBanker.setEnabled(enabled);
        rlBetPlayer.setEnabled(enabled);
        rlBetBankerPair.setEnabled(enabled);
        rlBetPlayerPair.setEnabled(enabled);
        rlBetLuckySix.setEnabled(enabled);
        rlBetTie.setEnabled(enabled);
        rlBetBankerLeft.setEnabled(enabled);
        rlBetPlayerLeft.setEnabled(enabled);
        tvChipCancel.setEnabled(enabled);
        for (int i = 0, size = llChipContainer.getChildCount(); i < size; i++) {
            llChipContainer.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Lazily creates the handler on the main looper, so posted reveal steps run on the UI thread.
     */
    public Handler getGameHandler() {
        if (gameHandler == null) {
            gameHandler = new Handler(getMainLooper());
        }
        return gameHandler;
    }

    private void initView() {
        // realm is opened before anything else because resendErrorBet and the deal handler write
        // to it.
        realm = Realm.getDefaultInstance();

        rvBigRoad = findViewById(R.id.rv_dalu);
        // Starts the road empty so initData's replay does not add to stale results.
        rvBigRoad.clear();
        btnChangeCard = findViewById(R.id.btn_huanpai);
        btnMaiDing = findViewById(R.id.btn_maiding);
        btnFly = findViewById(R.id.btn_fly);
        btnFlyMore = findViewById(R.id.btn_fly_more);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvBankerOdds = findViewById(R.id.tv_banker_odds);

        // Deals up to three hands with no stake and no animation. It stops early when maiDing
        // returns null because the shoe is over, saves the shoe once at the end, and re-enables
        // the controls right away since nothing is animating.
        btnFlyMore.setOnClickListener(v -> {
            if (thisGameBetTotal > 0) {
                showTip(getString(R.string.please_cancel_bet));
                return;
            }
            buttonEnable(false);
            for (int i = 0; i < 3; i++) {
                BetResult betResult = maiDing();
                if (betResult == null) {
                    break;
                }
                betResultList.add(betResult);
                rvBigRoad.addBetResult(betResult);
            }
            saveLastGame();
            buttonEnable(true);
        });

        btnFly.setOnClickListener(v -> {
            if (thisGameBetTotal > 0) {
                showTip(getString(R.string.please_cancel_bet));
                return;
            }
            buttonEnable(false);
            // For a dealt hand, the controls stay disabled until endShowCard finishes the reveal;
            // a null result re-enables them here.
            BetResult betResult = maiDing();
            if (betResult != null) {
                showSomeCard(betResult);
            } else {
                buttonEnable(true);
            }
        });

        btnChangeCard.setOnClickListener(v -> {
            buttonEnable(false);
            // Results are cleared before changeCard builds the new shoe, so a later saveLastGame
            // stores an empty road.
            betResultList.clear();
            changeCard();
            buttonEnable(true);
        });

        // Deal-and-settle. Two guards show a warning and return before dealing: a stake above its
        // limit, and a balance that does not equal balanceCheck + 99. After a successful deal,
        // every bet is paid, the balance and statistics are updated, the round is stored in Realm
        // and sent to the server, and then the reveal starts.
        btnMaiDing.setOnClickListener(v -> {
            buttonEnable(false);

            //检查下注数据
            if (checkBetItem()) {
                new AlertDialog.Builder(context)
                        .setTitle("警告")
                        .setMessage("数据异常!!!")
                        .show();
                return;
            }

            if (userInfo.balance != balanceCheck + 99) {
                new AlertDialog.Builder(context)
                        .setTitle("警告")
                        .setMessage("数据异常!!!")
                        .show();
                return;
            }

            // The shoe advances here even when nothing is staked, so a deal with no bets still
            // uses up cards.
            BetResult betResult = maiDing();
            if (betResult != null) {
                int playerLook = 0; //闲家
                int bankerLook = 0; //庄家
                if (thisGameBetTotal > 0) { //有下注才算盈利
                    totalWin = 0;
                    // Payouts include the stake. Banker with commission pays 1.95 times, so 10000
                    // returns 19500. With no commission it pays 2 times, or 1.5 times on lucky six
                    // (15000). On a tie, banker and player stakes come back unchanged. Player pays
                    // 2 times, each pair 12 times, tie 9 times, and lucky six stake times
                    // (multiple + 1).
                    for (String betKey : betMap.keySet()) {
                        BetItem betItem = betMap.get(betKey);
                        int bet = betItem.bet;
                        // Look keys pay like the plain banker key; they also record their stake so
                        // the squeeze side can be chosen after settlement.
                        if ("bankerWin".equals(betKey) || "bankerWinLook".equals(betKey)) {
                            if ("bankerWinLook".equals(betKey)) {
                                bankerLook = betItem.bet;
                            }
                            if (betResult.bankerWin) {
                                if (noCommission) {
                                    // The cast truncates fractional payouts: a 1001 stake at 1.5
                                    // gives 1501.5, which becomes 1501.
                                    betItem.win = (int) (bet * (betResult.luckySix ? 1.5 : 2));
                                } else {
                                    betItem.win = (int) (bet * 1.95);
                                }
                            } else if (betResult.tie) { //和退回下注金额
                                betItem.win = bet;
                            }
                        } else if ("playerWin".equals(betKey) || "playerWinLook".equals(betKey)) {
                            if ("playerWinLook".equals(betKey)) {
                                playerLook = betItem.bet;
                            }
                            if (betResult.playerWin) {
                                betItem.win = bet * 2;
                            } else if (betResult.tie) {
                                betItem.win = bet;
                            }
                        } else if ("playerPair".equals(betKey)) {
                            if (betResult.playerPair) {
                                betItem.win = bet * 12;
                            }
                        } else if ("bankerPair".equals(betKey)) {
                            if (betResult.bankerPair) {
                                betItem.win = bet * 12;
                            }
                        } else if ("tie".equals(betKey)) {
                            if (betResult.tie) {
                                betItem.win = bet * 9;
                            }
                        } else if ("luckySix".equals(betKey)) { //庄家6点赢
                            if (betResult.luckySix) {
                                // luckySixMultiple is 20 when the banker drew a third card and 12
                                // otherwise, so a 1000 stake returns 21000 or 13000.
                                betItem.win = bet * (betResult.luckySixMultiple + 1);
                            }
                        }
                        totalWin += betItem.win;
                    }

                    for (String key : betMap.keySet()) {
                        BetItem betItem = betMap.get(key);
                        Log.i(TAG, "betKey:" + key + ";bet:" + betItem.bet + ";betWin:" + betItem.win);
                    }

                    //客户端彩金
                    userInfo.balance = userInfo.balance + totalWin;
                    balanceCheck = userInfo.balance - 99;

                    GameNote gameNote = new GameNote(thisGameBetTotal, totalWin, betResult, betMap, new Date());
                    gameNote.userId = userInfo.id;
                    realm.beginTransaction();
                    // The id is the row count plus one, computed inside the same transaction that
                    // inserts the note.
                    gameNote.id = realm.where(GameNote.class).count() + 1;

                    // Net result of the round: a winning 10000 banker stake gives 19500 - 10000 =
                    // 9500, and a losing one gives -10000.
                    long profit = totalWin - thisGameBetTotal;
                    //输赢
                    userInfo.profit = userInfo.profit + profit;
                    //投注金额
                    userInfo.flow = userInfo.flow + thisGameBetTotal;

                    //投注次数
                    userInfo.betTimes = userInfo.betTimes + 1;
                    realm.insert(gameNote);
                    realm.commitTransaction();

                    //本地保存数据
                    SpUtils.put(context, Constant.KEY_PROFIT, userInfo.profit);
                    SpUtils.put(context, Constant.KEY_FLOW, userInfo.flow);

                    // Sends the new balance together with this round's profit and total stake; its
                    // failure path queues the same values.
                    updateBalance(userInfo.balance, "bet", profit, thisGameBetTotal, userInfo.betTimes);
                }
                // The side with the larger Look stake is squeezed; when both Look stakes are equal
                // and positive, the player's cards are squeezed.
                if (bankerLook > 0 || playerLook > 0) {
                    showLookCard(betResult, bankerLook > playerLook);
                } else {
                    showSomeCard(betResult);
                }
            } else {
                // A null hand means the shoe had already ended; only the most recent chip is taken
                // back before the controls return.
                cancelChip();
                buttonEnable(true);
            }
        });

        ivPlayerCard1 = findViewById(R.id.iv_player_card_1);
        ivPlayerCard2 = findViewById(R.id.iv_player_card_2);
        ivPlayerCard3 = findViewById(R.id.iv_player_card_3);
        ivBankerCard1 = findViewById(R.id.iv_banker_card_1);
        ivBankerCard2 = findViewById(R.id.iv_banker_card_2);
        ivBankerCard3 = findViewById(R.id.iv_banker_card_3);
        tvChip1000 = findViewById(R.id.tv_chip_1000);
        tvChip10000 = findViewById(R.id.tv_chip_10000);
        tvChip50000 = findViewById(R.id.tv_chip_50000);
        tvChip100000 = findViewById(R.id.tv_chip_100000);
        tvChip500000 = findViewById(R.id.tv_chip_500000);
        tvChip1000000 = findViewById(R.id.tv_chip_1000000);
        llChipContainer = findViewById(R.id.ll_chip_container);
        llTableBetArea = findViewById(R.id.ll_table_bet_area);

        // All six chips share onClick, which only changes the selected chip and its highlight.
        tvChip1000.setOnClickListener(this);
        tvChip10000.setOnClickListener(this);
        tvChip50000.setOnClickListener(this);
        tvChip100000.setOnClickListener(this);
        tvChip500000.setOnClickListener(this);
        tvChip1000000.setOnClickListener(this);

        tvBalance = findViewById(R.id.tv_money);
        tvUserName = findViewById(R.id.tv_username);

        tvBetOrResultTitle = findViewById(R.id.tv_bet_or_result_title);
        tvBetOrResultNumber = findViewById(R.id.tv_bet_or_result_number);

        switchNoCommission = findViewById(R.id.switch_no_commission);
        // Toggling commission updates the banker odds label and table colour, and persists the
        // choice for the next session.
        switchNoCommission.setOnCheckedChangeListener((buttonView, isChecked) -> {
            noCommission = isChecked;
            tvBankerOdds.setText(isChecked ? "1:1" : "1:0.95");
            llTableBetArea.setBackgroundResource(noCommission ? R.color.colorBlueLight : R.color.colorGreenLight);
            SpUtils.put(context, Constant.KEY_NO_COMMISSION, noCommission);
        });
        // The stored choice defaults to no commission; the listener is registered first so that
        // restoring it goes through the same handler.
        noCommission = SpUtils.getBoolean(context, Constant.KEY_NO_COMMISSION, true);
        switchNoCommission.setChecked(noCommission);

        // userInfo may be null here, in which case the balance and name labels keep their layout
        // values.
        if (userInfo != null) {
            tvBalance.setText(showNumber(userInfo.balance));
            tvUserName.setText(userInfo.nickname);
        }

        rlBetBankerLeft = findViewById(R.id.rl_bet_banker_left);
        rlBetPlayerLeft = findViewById(R.id.rl_bet_player_left);

        rlBetBanker = findViewById(R.id.rl_bet_banker);
        rlBetPlayer = findViewById(R.id.rl_bet_player);
        rlBetPlayerPair = findViewById(R.id.rl_bet_player_pair);
        rlBetBankerPair = findViewById(R.id.rl_bet_banker_pair);
        rlBetTie = findViewById(R.id.rl_bet_tie);
        rlBetLuckySix = findViewById(R.id.rl_bet_lucky_six);

        tvBetBankerChip = findViewById(R.id.tv_bet_banker_chip);
        tvBetBankerChipLeft = findViewById(R.id.tv_bet_banker_chip_left);
        tvBetPlayerChipLeft = findViewById(R.id.tv_bet_player_chip_left);
        tvBetPlayerChip = findViewById(R.id.tv_bet_player_chip);
        tvBetPlayerPairChip = findViewById(R.id.tv_bet_player_pair_chip);
        tvBetBankerPairChip = findViewById(R.id.tv_bet_banker_pair_chip);
        tvBetTieChip = findViewById(R.id.tv_bet_tie_chip);
        tvBetLuckySixChip = findViewById(R.id.tv_bet_lucky_six_chip);

        tvChipCancel = findViewById(R.id.tv_chip_cancel);

        // Area limits: banker and player 2000000, both pairs 200000, tie 500000, lucky six 100000;
        // checkMax uses the same figures per chip.
        rlBetBankerLeft.setOnClickListener(v -> {
            betViewMethod(tvBetBankerChipLeft, "bankerWin", 2000000, false);
        });

        rlBetPlayerLeft.setOnClickListener(v -> {
            betViewMethod(tvBetPlayerChipLeft, "playerWin", 2000000, false);
        });

        rlBetBanker.setOnClickListener(v -> {
            // The squeeze variant of the banker bet; its stake is stored under "bankerWinLook".
            betViewMethod(tvBetBankerChip, "bankerWinLook", 2000000, true);
        });

        rlBetPlayer.setOnClickListener(v -> {
            betViewMethod(tvBetPlayerChip, "playerWinLook", 2000000, true);
        });

        rlBetPlayerPair.setOnClickListener(v -> {
            betViewMethod(tvBetPlayerPairChip, "playerPair", 200000, false);
        });

        rlBetBankerPair.setOnClickListener(v -> {
            betViewMethod(tvBetBankerPairChip, "bankerPair", 200000, false);
        });

        //和
        rlBetTie.setOnClickListener(v -> {
            betViewMethod(tvBetTieChip, "tie", 500000, false);
        });

        //幸运6
        rlBetLuckySix.setOnClickListener(v -> {
            betViewMethod(tvBetLuckySixChip, "luckySix", 100000, false);
        });

        tvChipCancel.setOnClickListener(v -> {
            // Undoes only the most recent chip, not the whole round.
            cancelChip();
        });

        llShowCard = findViewById(R.id.ll_show_card);
        llBgBanker = findViewById(R.id.ll_bg_banker);
        llBgPlayer = findViewById(R.id.ll_bg_player);

        tvPlayerNum = findViewById(R.id.tv_player_num);
        tvBankerNum = findViewById(R.id.tv_banker_num);
        tvShowResult = findViewById(R.id.tv_show_result);
        llMiPai = findViewById(R.id.ll_mi_pai);
        llMiNatural = findViewById(R.id.ll_mi_natural);

        miCard1 = findViewById(R.id.mi_card1);
        miCard2 = findViewById(R.id.mi_card2);
        miCard3 = findViewById(R.id.mi_card3);

        tvMi = findViewById(R.id.tv_mi);
        btnMiOpen = findViewById(R.id.btn_mi_open);
    }

    /**
     * Returns true when any stake in betMap is above its area limit; for example, a "tie" stake of
     * 600000 gives true. An empty map gives false.
     */
    private boolean checkBetItem() {
        if (betMap.isEmpty()) {
            return false;
        }
        for (String betKey : betMap.keySet()) {
            BetItem betItem = betMap.get(betKey);
            int bet = betItem.bet;
            if ("bankerWin".equals(betKey) || "playerWin".equals(betKey)) {
                if (bet > 2000000) { //庄闲单注不能超过2000000
                    return true;
                }
            } else if ("playerPair".equals(betKey) || "bankerPair".equals(betKey)) {
                if (bet > 200000) { //庄对和闲对，单注不能超过200000
                    return true;
                }
            } else if ("tie".equals(betKey)) {
                if (bet > 500000) { //和，单注不能超过500000
                    return true;
                }
            } else if ("luckySix".equals(betKey)) {
                if (bet > 100000) { //幸运6，单注不能超过100000
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends a balance update to the server. It builds a ParamUpdateUser, writes the balance to
     * preferences before the request, and enqueues the call asynchronously. A 200 response with a
     * body is handled per reason and code. A network failure stores the request as an ErrorBet and
     * shows a dialog that ends the activity.
     */
    private void updateBalance(long userInfoBalance, final String balanceReason, long profit, long flow, long betTimes) {
        ParamUpdateUser paramUpdate = new ParamUpdateUser();
        paramUpdate.balance = userInfoBalance;
        paramUpdate.profit = profit;
        paramUpdate.flow = flow;
        paramUpdate.someTimes = betTimes;
        paramUpdate.balanceReason = balanceReason;
        paramUpdate.type = Constant.TYPE_UPDATE_BALANCE;

        // Written before the request, so resendErrorBet can reload the latest balance even if the
        // request never completes.
        SpUtils.put(context, Constant.KEY_BALANCE, paramUpdate.balance);

        RetrofitManager.create(UserService.class)
                .update(paramUpdate)
                .enqueue(new Callback<Data<String>>() {
                    @Override
                    public void onResponse(Call<Data<String>> call, Response<Data<String>> response) {
                        // Only HTTP 200 is inspected; other status codes leave the local balance
                        // as it is.
                        if (response.code() == 200) {
                            Data<String> body = response.body();
                            if (body == null) {
                                ToastUtils.show(response.message());
                                return;
                            }
                            // Only a relief grant is reversed on CODE_FAILED; bet updates are
                            // never rolled back here.
                            if ("gameSave".equals(balanceReason)) {
                                if (body.code == Constant.CODE_FAILED) {
                                    // Removes the 100000 just granted and realigns balanceCheck so
                                    // later betting checks still pass.
                                    userInfo.balance = userInfo.balance - 100000;
                                    balanceCheck = userInfo.balance - 99;
                                    ToastUtils.show(body.msg);
                                } else {
                                    tvBalance.setText(showNumber(userInfo.balance));
                                    showTip(body.msg);
                                }
                            }
                            // Code 6 is checked for every reason, and the dialog ends the
                            // activity.
                            if (body.code == 6) {
                                AlertDialog alertDialog = new AlertDialog.Builder(context)
                                        .setTitle(R.string.error_message)
                                        .setMessage(body.msg)
                                        .setPositiveButton(R.string.sure, (dialog, which) -> {
                                            finish();
                                        })
                                        .create();
                                alertDialog.show();
                                // Finishing on dismiss as well ends the activity even when the
                                // dialog is closed without pressing the button.
                                alertDialog.setOnDismissListener(dialog -> finish());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Data<String>> call, Throwable t) {
                        // The callback can arrive after onDestroy has closed realm; in that case
                        // nothing is queued and no dialog is shown.
                        if (!realm.isClosed()) {
                            realm.beginTransaction();
                            long errorBetCount = realm.where(ErrorBet.class).count();
                            ErrorBet errorBet = new ErrorBet();
                            // The id is the queue size plus one; resendErrorBet deletes the whole
                            // queue, so ids start again from 1.
                            errorBet.id = errorBetCount + 1;
                            errorBet.param = new Gson().toJson(paramUpdate);
                            realm.insertOrUpdate(errorBet);
                            realm.commitTransaction();

                            AlertDialog alertDialog = new AlertDialog.Builder(context)
                                    .setTitle(R.string.error_message)
                                    .setMessage(R.string.server_error_finish)
                                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).create();
                            alertDialog.show();
                            alertDialog.setOnDismissListener(dialog -> finish());
                        }
                    }
                });
    }

    /**
     * 余额不足时提示领取救济金；已达每日上限且余额为0时引导去商店
     */
    final void gameOverSave() {
        // At the daily relief limit, a dialog appears only when the balance is exactly 0, and it
        // offers the shop.
        if (LotusApplication.user.daySave >= LotusApplication.appConfig.gameSaveMax) {
            if (userInfo.balance == 0) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.insufficient_balance)
                        .setMessage(R.string.save_max_over)
                        .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The shop is opened and this activity finishes, so returning from
                                // the shop does not land back on this table.
                                Intent intent = new Intent(activityContext, GameShopActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.game_save)
                .setMessage(R.string.game_save_message)
                .setPositiveButton(R.string.look, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same drift rule as the exit dialog: balanceCheck + 99 wins over a
                        // balance that has moved on its own.
                        if (userInfo.balance - 99 != balanceCheck) {
                            userInfo.balance = balanceCheck + 99;
                        }
                        userInfo.balance = userInfo.balance + 100000;
                        balanceCheck = userInfo.balance - 99;
                        userInfo.saveTimes = userInfo.saveTimes + 1;
                        LotusApplication.user.daySave += 1;
                        updateBalance(userInfo.balance, "gameSave", 0, 0, userInfo.saveTimes);
                    }
                })
                .setNegativeButton(R.string.not_look, null)
                .show();

    }

    /**
     * Adds the hand to the road. If anything was staked, it also shows the new balance and the
     * round's gross payout, resets the round state, and paints each area with its payout (blank
     * where the payout is 0). On a tie, a nonzero banker or player payout is a refund, and those
     * areas keep their stake display.
     */
    private void showRoad(BetResult betResult) {
        rvBigRoad.addBetResult(betResult);

        if (thisGameBetTotal > 0) { //有下注才显示输赢
            //本局结果金额
            tvBalance.setText(showNumber(userInfo.balance));

            //本局总计结果
            tvBetOrResultTitle.setText(R.string.last_win_total);
            tvBetOrResultNumber.setText(showNumber(totalWin));

            // The round counters are reset before the loop, but betMap is cleared only after it,
            // because the loop reads the payouts from it.
            thisGameBetTotal = 0;
            chipList.clear();
            for (String betKey : betMap.keySet()) {
                BetItem betItem = betMap.get(betKey);
                if ("bankerWin".equals(betKey)) {
                    if (betItem.win == 0) {
                        tvBetBankerChipLeft.setText("");
                        tvBetBankerChipLeft.setBackground(null);
                    } else if (!betResult.tie) {
                        tvBetBankerChipLeft.setText(showNumber(betItem.win));
                        int suitableBackground = findSuitableChipBackground(betItem.win, tvBetBankerChipLeft);
                        tvBetBankerChipLeft.setBackground(getResources().getDrawable(suitableBackground));
                    }
                } else if ("bankerWinLook".equals(betKey)) {
                    if (betItem.win == 0) {
                        tvBetBankerChip.setText("");
                        tvBetBankerChip.setBackground(null);
                    } else if (!betResult.tie) {
                        tvBetBankerChip.setText(showNumber(betItem.win));
                        int suitableBackground = findSuitableChipBackground(betItem.win, tvBetBankerChip);
                        tvBetBankerChip.setBackground(getResources().getDrawable(suitableBackground));
                    }
                } else if ("playerWin".equals(betKey)) {
                    if (betItem.win == 0) {
                        tvBetPlayerChipLeft.setText("");
                        tvBetPlayerChipLeft.setBackground(null);
                    } else if (!betResult.tie) {
                        tvBetPlayerChipLeft.setText(showNumber(betItem.win));
                        int suitableBackground = findSuitableChipBackground(betItem.win, tvBetPlayerChipLeft);
                        tvBetPlayerChipLeft.setBackground(getResources().getDrawable(suitableBackground));
                    }
                } else if ("playerWinLook".equals(betKey)) {
                    if (betItem.win == 0) {
                        tvBetPlayerChip.setText("");
                        tvBetPlayerChip.setBackground(null);
                    } else if (!betResult.tie) {
                        tvBetPlayerChip.setText(showNumber(betItem.win));
                        int suitableBackground = findSuitableChipBackground(betItem.win, tvBetPlayerChip);
                        tvBetPlayerChip.setBackground(getResources().getDrawable(suitableBackground));
                    }
                } else if ("playerPair".equals(betKey)) {
                    if (betItem.win == 0) {
                        tvBetPlayerPairChip.setText("");
                        tvBetPlayerPairChip.setBackground(null);
                    } else {
                        tvBetPlayerPairChip.setText(showNumber(betItem.win));
                        int suitableBackground = findSuitableChipBackground(betItem.win, tvBetPlayerPairChip);
                        tvBetPlayerPairChip.setBackground(getResources().getDrawable(suitableBackground));
                    }
                } else if ("bankerPair".equals(betKey)) {
                    if (betItem.win == 0) {
                        tvBetBankerPairChip.setText("");
                        tvBetBankerPairChip.setBackground(null);
                    } else {
                        tvBetBankerPairChip.setText(showNumber(betItem.win));
                        int suitableBackground = findSuitableChipBackground(betItem.win, tvBetBankerPairChip);
                        tvBetBankerPairChip.setBackground(getResources().getDrawable(suitableBackground));
                    }
                } else if ("tie".equals(betKey)) {
                    if (betItem.win == 0) {
                        tvBetTieChip.setText("");
                        tvBetTieChip.setBackground(null);
                    } else {
                        tvBetTieChip.setText(showNumber(betItem.win));
                        int suitableBackground = findSuitableChipBackground(betItem.win, tvBetTieChip);
                        tvBetTieChip.setBackground(getResources().getDrawable(suitableBackground));
                    }
                } else if ("luckySix".equals(betKey)) {
                    if (betItem.win == 0) {
                        tvBetLuckySixChip.setText("");
                        tvBetLuckySixChip.setBackground(null);
                    } else {
                        tvBetLuckySixChip.setText(showNumber(betItem.win));
                        int suitableBackground = findSuitableChipBackground(betItem.win, tvBetLuckySixChip);
                        tvBetLuckySixChip.setBackground(getResources().getDrawable(suitableBackground));
                    }
                }
            }
            betMap.clear();
        }
    }

    /**
     * Blanks every bet area's text and chip background; it runs after results slide away and when
     * the shoe is replaced.
     */
    final void showChip() {
        tvBetBankerChip.setText("");
        tvBetPlayerChip.setText("");
        tvBetBankerChipLeft.setText("");
        tvBetPlayerChipLeft.setText("");
        tvBetPlayerPairChip.setText("");
        tvBetBankerPairChip.setText("");
        tvBetTieChip.setText("");
        tvBetLuckySixChip.setText("");

        tvBetBankerChip.setBackground(null);
        tvBetPlayerChip.setBackground(null);
        tvBetBankerChipLeft.setBackground(null);
        tvBetPlayerChipLeft.setBackground(null);
        tvBetBankerPairChip.setBackground(null);
        tvBetPlayerPairChip.setBackground(null);
        tvBetTieChip.setBackground(null);
        tvBetLuckySixChip.setBackground(null);
    }

    /**
     * Per-chip limit check by key: for example, ("tie", 600000) gives true and ("luckySix",
     * 100000) gives false. Unknown keys always give false.
     */
    private boolean checkMax(String betKey, int chip) {
        if ("bankerWin".equals(betKey) || "playerWin".equals(betKey)
                || "bankerWinLook".equals(betKey) || "playerWinLook".equals(betKey)) {
            return chip > 2000000;
        }
        if ("bankerPair".equals(betKey) || "playerPair".equals(betKey)) {
            return chip > 200000;
        }
        if ("tie".equals(betKey)) {
            return chip > 500000;
        }
        if ("luckySix".equals(betKey)) {
            return chip > 100000;
        }
        return false;
    }

    /**
     * Undoes the latest chip. It subtracts the chip from its area and from the total, returns it
     * to the balance, redraws or clears the area, refreshes the totals and drops the chip from the
     * list. A latest chip above its limit instead resets the balance from balanceCheck, discards
     * every chip and the total, and shows a warning.
     */
    private void cancelChip() {
        if (CollectionUtils.isNotEmpty(chipList)) {
            int size = chipList.size();
            Chip lastChip = chipList.get(size - 1);
            BetItem oldBetItem = betMap.get(lastChip.betKey);
            if (checkMax(lastChip.betKey, lastChip.chip)) {
                //客户端彩金
                userInfo.balance = balanceCheck + 99;
                chipList.clear(); //直接全部撤销了
                thisGameBetTotal = 0;
                new AlertDialog.Builder(context)
                        .setTitle("警告!!!")
                        .setMessage("数据错误!!!")
                        .show();
                return;
            }
            int oldBet = oldBetItem.bet;
            oldBetItem.bet = oldBetItem.bet - lastChip.chip;
            thisGameBetTotal -= lastChip.chip;
            //客户端彩金
            userInfo.balance = userInfo.balance + lastChip.chip;
            // A negative total means the records disagree, so the refund is discarded and balance
            // falls back to balanceCheck + 99.
            if (thisGameBetTotal >= 0) {
                balanceCheck = userInfo.balance - 99;
            } else {
                userInfo.balance = balanceCheck + 99;
            }
            // An area whose stake reaches zero is removed from betMap, so no zero-stake item
            // reaches settlement.
            if (oldBet - lastChip.chip == 0) {
                betMap.remove(lastChip.betKey); //为空删除
                lastChip.textView.setBackground(null);
                lastChip.textView.setText("");
            } else {
                betMap.put(lastChip.betKey, oldBetItem);
                // The area keeps showing its remaining stake, for example 11000 minus a 1000 chip
                // leaves 10000.
                int suitableBackground = findSuitableChipBackground(oldBet - lastChip.chip, lastChip.textView);
                lastChip.textView.setBackground(getResources().getDrawable(suitableBackground));
            }

            tvBetOrResultTitle.setText(R.string.this_game_total);
            tvBetOrResultNumber.setText(showNumber(thisGameBetTotal));

            tvBalance.setText(showNumber(userInfo.balance));
            chipList.remove(size - 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and all pending reveal steps so none of them touch views after
        // destruction.
        if (miTimer != null) {
            miTimer.cancel();
        }
        getGameHandler().removeCallbacksAndMessages(null);

        // Closed last; updateBalance's failure callback checks isClosed because it can still
        // arrive after this point.
        if (realm != null) {
            realm.close();
        }
    }

    /**
     * Places the selected chip on an area. It does nothing when the shoe has ended, the balance is
     * 0, the balance pair disagrees or no chip is selected. The chip is capped first at the
     * balance, then at the area limit. When adding to an existing stake, anything beyond the limit
     * is trimmed from this chip; if the area is already full, the chip becomes 0 and is still
     * recorded.
     */
    private void betViewMethod(TextView lastBetView, String betKey, int betMax, boolean lookCard) {
        if (hasEndCard) {
            showTip(getString(R.string.card_over));
            return;
        }
        long userMoney = userInfo.balance;
        if (userMoney == 0) {
            return;
        }
        if (userMoney != balanceCheck + 99) {
            return;
        }
        if (selectChipView != null) {
            // Commas are stripped before parsing, so a label of "10,000" reads as 10000.
            int currentChip = Integer.parseInt(selectChipView.getText().toString().replaceAll(",", ""));
            // Betting more than the balance goes all in: with 7000 left, a 10000 chip becomes
            // 7000.
            if (userMoney <= currentChip) {
                currentChip = (int) userMoney;
            }
            if (currentChip > betMax) {
                currentChip = betMax;
            }
            if (betMap.containsKey(betKey)) {
                BetItem betItem = betMap.get(betKey);
                betItem.bet += currentChip; //旧的加新的
                // With a 200000 limit, an existing 150000 and a 100000 chip, the stake reaches
                // 250000 and the chip is trimmed to 50000.
                if (betItem.bet > betMax) {
                    currentChip -= (betItem.bet - betMax);
                    betItem.bet = betMax;
                }
                betMap.put(betKey, betItem);
            } else {
                BetItem betItem = new BetItem(currentChip, 0);
                betMap.put(betKey, betItem);
            }
            thisGameBetTotal = thisGameBetTotal + currentChip;
            // The actual amount placed is recorded, after any trimming, so cancelChip refunds
            // exactly what was taken.
            Chip chip = new Chip(currentChip, betKey, lastBetView);
            chipList.add(chip);
            //客户端彩金
            userMoney = userMoney - currentChip;

            // The background reflects the area's whole stake, not just this chip.
            int suitableBackground = findSuitableChipBackground(betMap.get(betKey).bet, lastBetView);
            lastBetView.setBackground(getResources().getDrawable(suitableBackground));
            if (thisGameBetTotal != 0) {
                tvBalance.setText(showNumber(userMoney));
                tvBetOrResultTitle.setText(R.string.this_game_total);
                tvBetOrResultNumber.setText(showNumber(thisGameBetTotal));
            }
            userInfo.balance = userMoney;
            // The balance and balanceCheck are updated together, which keeps the pair equal after
            // every placement.
            balanceCheck = userMoney - 99;
        }
    }

    /**
     * Writes the amount into the view and picks a chip drawable for the largest threshold the
     * amount reaches. Amounts of 100000 and up get 20 pixels of side padding; smaller ones get
     * none. For example, 250000 picks bg_chip_100000 and 7500 picks bg_chip_1000. Below 5 it
     * returns -1.
     */
    private int findSuitableChipBackground(int chip, TextView textView) {
        textView.setText(showNumber(chip));
        if (chip >= 1000000) {
            textView.setPadding(20, 0, 20, 0);
            return getResources().getIdentifier("bg_chip_1000000", "drawable", context.getPackageName());
        } else if (chip >= 500000) {
            textView.setPadding(20, 0, 20, 0);
            return getResources().getIdentifier("bg_chip_500000", "drawable", context.getPackageName());
        } else if (chip >= 100000) {
            textView.setPadding(20, 0, 20, 0);
            return getResources().getIdentifier("bg_chip_100000", "drawable", context.getPackageName());
        } else {
            textView.setPadding(0, 0, 0, 0);
            if (chip >= 50000) {
                return getResources().getIdentifier("bg_chip_50000", "drawable", context.getPackageName());
            } else if (chip >= 10000) {
                return getResources().getIdentifier("bg_chip_10000", "drawable", context.getPackageName());
            } else if (chip >= 1000) {
                return getResources().getIdentifier("bg_chip_1000", "drawable", context.getPackageName());
            } else if (chip >= 500) {
                return getResources().getIdentifier("bg_chip_500", "drawable", context.getPackageName());
            } else if (chip >= 100) {
                return getResources().getIdentifier("bg_chip_100", "drawable", context.getPackageName());
            } else if (chip >= 25) {
                return getResources().getIdentifier("bg_chip_25", "drawable", context.getPackageName());
            } else if (chip >= 5) {
                return getResources().getIdentifier("bg_chip_5", "drawable", context.getPackageName());
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        if (selectChipView != null) {
            // The previous chip's enlarged look is removed before the new one is highlighted.
            selectChipView.clearAnimation();
        }
        selectChipView = (TextView) v;
        scale(selectChipView);
    }

    /**
     * Grows the view to 1.2 times around its centre over 200 ms; fillAfter keeps it enlarged until
     * clearAnimation.
     */
    private void scale(View view) {
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Empties all six card slots so a new hand does not show the last one's faces.
     */
    private void clearCard() {
        ivBankerCard1.setImageDrawable(null);
        ivBankerCard2.setImageDrawable(null);
        ivBankerCard3.setImageDrawable(null);
        ivPlayerCard1.setImageDrawable(null);
        ivPlayerCard2.setImageDrawable(null);
        ivPlayerCard3.setImageDrawable(null);
    }

    /**
     * Deals one hand from the shoe at indexMap[bootId], scores it and advances the index; it
     * returns null only when the shoe had already ended. The order is P1, B1, P2, B2, then any
     * third cards. An "L" marker card is skipped by bumping index, which shifts every later
     * offset, and it sets hasEndCard. For example, at index 10 with the marker at 11: P1=10,
     * B1=12, P2=13, B2=14, and the next hand starts at 15.
     */
    private BetResult maiDing() {
        if (hasEndCard) {
            showTip(getString(R.string.card_over));
            return null;
        }
        clearCard();
        int index = 0;
        int bootRound = 1;
        // The first hand of a shoe starts at card 0 as round 1; later hands read the saved index
        // and add one to the round count.
        if (!indexMap.containsKey(bootId)) {
            indexMap.put(bootId, 0);
            bootRoundMap.put(bootId, bootRound);
        } else {
            index = indexMap.get(bootId);
            bootRound = bootRoundMap.get(bootId) + 1;
            bootRoundMap.put(bootId, bootRound);
        }

        Card cardP1 = someDeck.get(index);
        if ("L".equals(cardP1.name)) {
            cardP1 = someDeck.get(++index);
            hasEndCard = true;
        }
        Card cardB1 = someDeck.get(index + 1);
        if ("L".equals(cardB1.name)) {
            cardB1 = someDeck.get(++index + 1);
            hasEndCard = true;
        }
        Card cardP2 = someDeck.get(index + 2);
        if ("L".equals(cardP2.name)) {
            cardP2 = someDeck.get(++index + 2);
            hasEndCard = true;
        }
        Card cardB2 = someDeck.get(index + 3);
        if ("L".equals(cardB2.name)) {
            cardB2 = someDeck.get(++index + 3);
            hasEndCard = true;
        }


        Card cardP3 = null;
        Card cardB3 = null;

        // Points are the card values summed mod 10: 7 + 8 = 15 gives 5, and a card worth 10 adds
        // nothing.
        int playerPoint = (cardP1.value + cardP2.value) % 10; //加完除了10取余
        int bankerPoint = (cardB1.value + cardB2.value) % 10; //加完除了10取余

        // A pair compares name only; decor is not checked.
        boolean playerPair = cardP1.name.equals(cardP2.name);
        boolean bankerPair = cardB1.name.equals(cardB2.name);// 庄对
        boolean bankerWin;
        boolean playerWin;
        boolean tie;
        boolean playerHas3 = false;
        boolean bankerHas3 = false;
        boolean luckySix = false;
        int luckySixMultiple = 0;

        // Both sides stand; the four cards used move the index on by 4.
        if (bankerPoint > 7 || playerPoint > 7 || (bankerPoint > 5 && playerPoint > 5)) { //有天牌(8或9)或双方都是6、7点，都不补牌
            if (bankerPoint == playerPoint) {//平局
                bankerWin = false;
                playerWin = false;
                tie = true;
            } else if (bankerPoint > playerPoint) {//庄赢
                bankerWin = true;
                playerWin = false;
                tie = false;
            } else {// 闲赢
                bankerWin = false;
                playerWin = true;
                tie = false;
            }
            indexMap.put(bootId, index + 4);
        } else if (playerPoint <= 5) {
            cardP3 = someDeck.get(index + 4);
            if ("L".equals(cardP3.name)) {
                cardP3 = someDeck.get(4 + (++index));
                hasEndCard = true;
            }
            // For example, player 3 draws a 9: (3 + 9) % 10 = 2.
            playerPoint = (playerPoint + cardP3.value) % 10; //加完除了10取余

            if (bankerNeedCard(bankerPoint, cardP3.value)) {
                bankerHas3 = true;
                cardB3 = someDeck.get(index + 5);
                if ("L".equals(cardB3.name)) {
                    cardB3 = someDeck.get(5 + (++index));
                    hasEndCard = true;
                }
                bankerPoint = (bankerPoint + cardB3.value) % 10; //加完除了10取余
                if (bankerPoint == playerPoint) {
                    bankerWin = false;
                    playerWin = false;
                    tie = true;
                } else if (bankerPoint > playerPoint) {
                    bankerWin = true;
                    playerWin = false;
                    tie = false;
                    // A winning three-card banker 6 is lucky six with multiple 20.
                    if (bankerPoint == 6) {
                        luckySix = true;
                        luckySixMultiple = 20;
                    }
                } else {
                    bankerWin = false;
                    playerWin = true;
                    tie = false;
                }
                // Six cards used (two per side plus two third cards), so the index moves on by 6
                // from any marker-shifted base.
                indexMap.put(bootId, index + 6);
            } else {
                if (bankerPoint == playerPoint) {
                    bankerWin = false;
                    playerWin = false;
                    tie = true;
                } else if (bankerPoint > playerPoint) {
                    bankerWin = true;
                    playerWin = false;
                    tie = false;
                    // A winning two-card banker 6 is lucky six with multiple 12.
                    if (bankerPoint == 6) {
                        luckySix = true;
                        luckySixMultiple = 12;
                    }
                } else {
                    bankerWin = false;
                    playerWin = true;
                    tie = false;
                }
                indexMap.put(bootId, index + 5);
            }
            playerHas3 = true;
        } else {
            //闲家不补牌，庄家补第三张牌
            cardB3 = someDeck.get(index + 4);
            if ("L".equals(cardB3.name)) {
                cardB3 = someDeck.get(4 + (++index));
                hasEndCard = true;
            }
            bankerPoint = (bankerPoint + cardB3.value) % 10; //加完除了10取余
            if (bankerPoint == playerPoint) {//平局
                bankerWin = false;
                playerWin = false;
                tie = true;
            } else if (bankerPoint > playerPoint) {//庄赢
                bankerWin = true;
                playerWin = false;
                tie = false;
            } else {// 闲赢
                bankerWin = false;
                playerWin = true;
                tie = false;
            }
            indexMap.put(bootId, index + 5);
            bankerHas3 = true;
        }
        BetResult betResult = new BetResult();
        betResult.playerHas3 = playerHas3;
        betResult.bankerHas3 = bankerHas3;
        betResult.bankerWin = bankerWin;
        betResult.playerWin = playerWin;
        betResult.tie = tie;
        betResult.bankerPair = bankerPair;
        betResult.playerPair = playerPair;
        betResult.luckySix = luckySix;
        betResult.luckySixMultiple = luckySixMultiple;
        betResult.bankerPoint = bankerPoint;
        betResult.playerPoint = playerPoint;
        betResult.cardP1 = cardP1;
        betResult.cardP2 = cardP2;
        betResult.cardP3 = cardP3;
        betResult.cardB1 = cardB1;
        betResult.cardB2 = cardB2;
        betResult.cardB3 = cardB3;
        // The hand that crossed the marker is still played out in full; the tip warns that it is
        // the shoe's last.
        if (hasEndCard) {
            showTip(getString(R.string.card_over));
        }
        return betResult;
    }

    /**
     * Banker third-card table using the player's raw third-card value, where 10 means a ten-value
     * card. Banker 7 stands; 6 draws only on 6 or 7; 5 draws on 0, 4, 5, 6 or 7; 4 draws unless
     * the value is 1, 8, 9 or 10; 3 draws unless it is 8; 0 to 2 always draw. For example, banker
     * 4 against a player third card of 5 gives true.
     */
    private boolean bankerNeedCard(int bankerPoint, int playerThirdCardValue) {
        if (bankerPoint == 7) {
            return false;
        }
        if (bankerPoint == 6) {
            if (playerThirdCardValue == 6 || playerThirdCardValue == 7) {
                return true;
            }
            return false;
        }
        if (bankerPoint == 5) {
            if (playerThirdCardValue == 1 || playerThirdCardValue == 2 || playerThirdCardValue == 3 ||
                    playerThirdCardValue == 8 || playerThirdCardValue == 9 || playerThirdCardValue == 10) {
                return false;
            }
            return true;
        }
        if (bankerPoint == 4) {
            if (playerThirdCardValue == 1 || playerThirdCardValue == 8 ||
                    playerThirdCardValue == 9 || playerThirdCardValue == 10) {
                return false;
            }
            return true;
        }
        if (bankerPoint == 3) {
            if (playerThirdCardValue == 8) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reveals a card lying sideways. It shows the card back rotated 90 degrees, squashes it
     * vertically to nothing over 500 ms, swaps in the face at the midpoint, then expands it back
     * over 500 ms. The listener fires only after the second half, so callers chain the next step
     * on it. The rotation stays at 90.
     */
    private void showPatchCard(final ImageView iv, final int resId, final Animation.AnimationListener animationListener) {
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.mipmap.bg_card);
        iv.setRotation(90);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(500);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(1, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
                scaleAnimation2.setFillAfter(true);
                scaleAnimation2.setDuration(500);
                scaleAnimation2.setAnimationListener(animationListener);
                // The image is swapped while the card is fully squashed, so the change from back
                // to face is not seen.
                iv.setImageResource(resId);
                iv.startAnimation(scaleAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv.startAnimation(scaleAnimation);
    }

    /**
     * 水平翻转卡牌并显示牌面
     */
    private void showNaturalCard(final ImageView iv, final int resId, final Animation.AnimationListener animationListener) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(500);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Mirror of the first half; the listener goes only here, so chained steps wait for
                // the full 1 second flip.
                ScaleAnimation scaleAnimation2 = new ScaleAnimation(0, 1, 1, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5F, ScaleAnimation.RELATIVE_TO_SELF, 0.5F);
                scaleAnimation2.setFillAfter(true);
                scaleAnimation2.setDuration(500);
                scaleAnimation2.setAnimationListener(animationListener);
                iv.setImageResource(resId);
                iv.startAnimation(scaleAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv.startAnimation(scaleAnimation);
    }

    /**
     * Starts a reveal in which one side's first two cards are squeezed. The result is recorded and
     * the shoe saved first, so the hand survives leaving mid-reveal. The four first cards are laid
     * face down and both panels slide in from either edge; 1 second after they land,
     * lookNaturalCard begins.
     */
    public void showLookCard(final BetResult betResult, final boolean lookBanker) {
        betResultList.add(betResult);
        saveLastGame();

        llShowCard.setVisibility(View.VISIBLE);
        tvPlayerNum.setText("0");
        tvBankerNum.setText("0");
        ivPlayerCard1.setImageResource(R.mipmap.bg_card);
        ivPlayerCard2.setImageResource(R.mipmap.bg_card);
        ivBankerCard1.setImageResource(R.mipmap.bg_card);
        ivBankerCard2.setImageResource(R.mipmap.bg_card);

        // The panel's measured width is the slide distance, so the layout must already have been
        // measured.
        int screenWidth = llBgPlayer.getMeasuredWidth();
        translate(llBgPlayer, -screenWidth, 0, 0, 0, null);
        translate(llBgBanker, screenWidth, 0, 0, 0, new CardAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                getGameHandler().postDelayed(() -> lookNaturalCard(betResult, lookBanker), 1000);
            }
        });
    }

    /**
     * Opens both squeezed cards, then after 1.5 seconds hides the squeeze area and sets the
     * squeezed side face up at once with its two-card score. The other side is flipped, its score
     * is shown, and 1 second later player3OrBanker3 continues with any third cards.
     */
    public void openNaturalCard(final BetResult betResult, final boolean lookBanker) {
        miCard1.directOpen();
        miCard2.directOpen();
        getGameHandler().postDelayed(() -> {
            llMiPai.setVisibility(View.GONE);
            llMiNatural.setVisibility(View.GONE);
            miCard1.reset();
            miCard2.reset();
            if (lookBanker) {
                ivBankerCard1.setImageResource(getCardResourceId(betResult.cardB1));
                ivBankerCard2.setImageResource(getCardResourceId(betResult.cardB2));
                tvBankerNum.setText(String.valueOf((betResult.cardB1.value + betResult.cardB2.value) % 10));
                showNaturalCard(ivPlayerCard1, getCardResourceId(betResult.cardP1), null);
                showNaturalCard(ivPlayerCard2, getCardResourceId(betResult.cardP2), new CardAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvPlayerNum.setText(String.valueOf((betResult.cardP1.value + betResult.cardP2.value) % 10));
                        getGameHandler().postDelayed(() -> {
                            player3OrBanker3(betResult, true);
                        }, 1000);
                    }
                });
            } else {
                ivPlayerCard1.setImageResource(getCardResourceId(betResult.cardP1));
                ivPlayerCard2.setImageResource(getCardResourceId(betResult.cardP2));
                tvPlayerNum.setText(String.valueOf((betResult.cardP1.value + betResult.cardP2.value) % 10));
                showNaturalCard(ivBankerCard1, getCardResourceId(betResult.cardB1), null);
                showNaturalCard(ivBankerCard2, getCardResourceId(betResult.cardB2), new CardAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvBankerNum.setText(String.valueOf((betResult.cardB1.value + betResult.cardB2.value) % 10));
                        getGameHandler().postDelayed(() -> {
                            player3OrBanker3(betResult, false);
                        }, 1000);
                    }
                });
            }
        }, 1500);
    }

    /**
     * Shows the squeeze area for the two first cards of the chosen side. A 20 second countdown
     * opens them automatically, and the open button opens them at once. Opening one card by hand
     * shows its face and its value mod 10 as a partial score; opening the second card opens both
     * through openNaturalCard.
     */
    public void lookNaturalCard(final BetResult betResult, final boolean lookBanker) {
        miTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The seconds shown are rounded up by adding 1000 ms: 19500 ms left shows 20s.
                tvMi.setText(getString(R.string.mi_please, (millisUntilFinished + 1000) / 1000 + "s"));
            }

            @Override
            public void onFinish() {
                openNaturalCard(betResult, lookBanker);
            }
        }.start();
        btnMiOpen.setEnabled(true);
        btnMiOpen.setOnClickListener(v -> {
            btnMiOpen.setEnabled(false);
            // The timer is cancelled first so its onFinish does not open the cards a second time.
            miTimer.cancel();
            openNaturalCard(betResult, lookBanker);
        });
        // The third-card squeeze view is hidden because only the two first cards are squeezed
        // here.
        miCard3.setVisibility(View.GONE);
        llMiPai.setVisibility(View.VISIBLE);
        miCard1.reset();
        miCard2.reset();
        llMiNatural.setVisibility(View.VISIBLE);
        miCard1.setCardResId(getCardMiResourceId(lookBanker ? betResult.cardB1 : betResult.cardP1));
        miCard2.setCardResId(getCardMiResourceId(lookBanker ? betResult.cardB2 : betResult.cardP2));
        miCard1.setOnOpenListener(() -> {
            if (miCard2.hasOpen) {
                miTimer.cancel();
                openNaturalCard(betResult, lookBanker);
            } else {
                if (lookBanker) {
                    ivBankerCard1.setImageResource(getCardResourceId(betResult.cardB1));
                    tvBankerNum.setText(String.valueOf(betResult.cardB1.value % 10));
                } else {
                    ivPlayerCard1.setImageResource(getCardResourceId(betResult.cardP1));
                    tvPlayerNum.setText(String.valueOf(betResult.cardP1.value % 10));
                }
            }
        });
        miCard2.setOnOpenListener(() -> {
            if (miCard1.hasOpen) {
                miTimer.cancel();
                openNaturalCard(betResult, lookBanker);
            } else {
                if (lookBanker) {
                    ivBankerCard2.setImageResource(getCardResourceId(betResult.cardB2));
                    tvBankerNum.setText(String.valueOf(betResult.cardB2.value % 10));
                } else {
                    ivPlayerCard2.setImageResource(getCardResourceId(betResult.cardP2));
                    tvPlayerNum.setText(String.valueOf(betResult.cardP2.value % 10));
                }
            }
        });
    }

    /**
     * Squeezes one third card of the chosen side, with a 10 second countdown or the open button as
     * fallback. The matching table slot is set to a sideways card back while the squeeze runs.
     */
    public void lookCard3(final BetResult betResult, final boolean lookBanker) {
        miTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvMi.setText(getString(R.string.mi_please, (millisUntilFinished + 1000) / 1000 + "s"));
            }

            @Override
            public void onFinish() {
                openCard3(betResult, lookBanker);
            }
        }.start();
        btnMiOpen.setEnabled(true);
        btnMiOpen.setOnClickListener(v -> {
            btnMiOpen.setEnabled(false);
            miTimer.cancel();
            openCard3(betResult, lookBanker);
        });
        miCard3.reset();
        miCard3.setVisibility(View.VISIBLE);
        llMiPai.setVisibility(View.VISIBLE);
        miCard3.setCardResId(getCardMiResourceId(lookBanker ? betResult.cardB3 : betResult.cardP3));
        if (lookBanker) {
            ivBankerCard3.setImageResource(R.mipmap.bg_card);
            ivBankerCard3.setRotation(90);
        } else {
            ivPlayerCard3.setImageResource(R.mipmap.bg_card);
            ivPlayerCard3.setRotation(90);
        }
        miCard3.setOnOpenListener(() -> {
            miTimer.cancel();
            openCard3(betResult, lookBanker);
        });
    }

    /**
     * Shows the squeezed third card face up with its side's final points, and 1.5 seconds later
     * hides the squeeze. For the banker side the reveal ends there. For the player side, a banker
     * third card, if any, is flipped sideways before the reveal ends.
     */
    public void openCard3(final BetResult betResult, final boolean lookBanker) {
        miCard3.directOpen();
        if (lookBanker) {
            ivBankerCard3.setImageResource(getCardResourceId(betResult.cardB3));
            tvBankerNum.setText(String.valueOf(betResult.bankerPoint));
            getGameHandler().postDelayed(() -> {
                miCard3.reset();
                llMiPai.setVisibility(View.GONE);
                endShowCard(betResult);
            }, 1500);
        } else {
            ivPlayerCard3.setImageResource(getCardResourceId(betResult.cardP3));
            tvPlayerNum.setText(String.valueOf(betResult.playerPoint));
            getGameHandler().postDelayed(() -> {
                miCard3.reset();
                llMiPai.setVisibility(View.GONE);
                if (betResult.bankerHas3) {
                    showPatchCard(ivBankerCard3, getCardResourceId(betResult.cardB3), new CardAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            tvBankerNum.setText(String.valueOf(betResult.bankerPoint));
                            endShowCard(betResult);
                        }
                    });
                } else {
                    endShowCard(betResult);
                }
            }, 1500);
        }
    }

    /**
     * Runs after the first four cards are shown and orders the third cards: the player's always
     * comes before the banker's. When the banker side is squeezed, the player's third card flips
     * normally and the banker's is squeezed. When the player side is squeezed, the player's third
     * card is squeezed and openCard3 then handles the banker's.
     */
    public void player3OrBanker3(final BetResult betResult, boolean lookBanker) {
        if (betResult.playerHas3) {
            if (lookBanker) {
                showPatchCard(ivPlayerCard3, getCardResourceId(betResult.cardP3), new CardAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvPlayerNum.setText(String.valueOf(betResult.playerPoint));
                        //开始翻庄家第三张牌
                        if (betResult.bankerHas3) {
                            getGameHandler().postDelayed(() -> {
                                lookCard3(betResult, true);
                            }, 1500);
                        } else {
                            endShowCard(betResult);
                        }
                    }
                });
            } else {
                lookCard3(betResult, false);
            }
        } else if (betResult.bankerHas3) {
            if (lookBanker) {
                lookCard3(betResult, true);
            } else {
                showPatchCard(ivBankerCard3, getCardResourceId(betResult.cardB3), new CardAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvBankerNum.setText(String.valueOf(betResult.bankerPoint));
                        endShowCard(betResult);
                    }
                });
            }
        } else {
            endShowCard(betResult);
        }
    }

    /**
     * Reveal with no squeeze. The result is recorded and the shoe saved first; then the panels
     * slide in, the player's two cards flip, then the banker's two, then the player's third and
     * the banker's third where drawn, and endShowCard closes the hand. Only the second card of
     * each pair carries a listener, so both cards of a pair flip together.
     */
    private void showSomeCard(final BetResult betResult) {
        betResultList.add(betResult);
        saveLastGame();

        llShowCard.setVisibility(View.VISIBLE);
        tvPlayerNum.setText("0");
        tvBankerNum.setText("0");
        ivPlayerCard1.setImageResource(R.mipmap.bg_card);
        ivPlayerCard2.setImageResource(R.mipmap.bg_card);
        ivBankerCard1.setImageResource(R.mipmap.bg_card);
        ivBankerCard2.setImageResource(R.mipmap.bg_card);

        // Same slide-in as showLookCard; the measured panel width sets the start offset on each
        // side.
        int screenWidth = llBgPlayer.getMeasuredWidth();
        translate(llBgPlayer, -screenWidth, 0, 0, 0, null);
        translate(llBgBanker, screenWidth, 0, 0, 0, new CardAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showNaturalCard(ivPlayerCard1, getCardResourceId(betResult.cardP1), null);
                showNaturalCard(ivPlayerCard2, getCardResourceId(betResult.cardP2), new CardAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvPlayerNum.setText(String.valueOf((betResult.cardP1.value + betResult.cardP2.value) % 10));
                        showNaturalCard(ivBankerCard1, getCardResourceId(betResult.cardB1), null);
                        showNaturalCard(ivBankerCard2, getCardResourceId(betResult.cardB2), new CardAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                tvBankerNum.setText(String.valueOf((betResult.cardB1.value + betResult.cardB2.value) % 10));
                                //开始翻闲家第三张牌
                                if (betResult.playerHas3) {
                                    showPatchCard(ivPlayerCard3, getCardResourceId(betResult.cardP3), new CardAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            tvPlayerNum.setText(String.valueOf(betResult.playerPoint));
                                            //开始翻庄家第三张牌
                                            if (betResult.bankerHas3) {
                                                // The banker slot is set to a sideways back before
                                                // its flip starts.
                                                ivBankerCard3.setImageResource(R.mipmap.bg_card);
                                                ivBankerCard3.setRotation(90);

                                                showPatchCard(ivBankerCard3, getCardResourceId(betResult.cardB3), new CardAnimationListener() {
                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        tvBankerNum.setText(String.valueOf(betResult.bankerPoint));
                                                        endShowCard(betResult);
                                                    }
                                                });

                                            } else {
                                                endShowCard(betResult);
                                            }
                                        }
                                    });
                                } else if (betResult.bankerHas3) {
                                    showPatchCard(ivBankerCard3, getCardResourceId(betResult.cardB3), new CardAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            tvBankerNum.setText(String.valueOf(betResult.bankerPoint));
                                            endShowCard(betResult);
                                        }
                                    });
                                } else {
                                    endShowCard(betResult);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Ends a reveal. showRoad updates the road and payouts, and a banner names the outcome, with
     * lucky six taking precedence over a plain banker win. After 3 seconds the panels slide out,
     * the banner hides, the bet areas clear and the controls come back. A balance under 100000
     * then triggers the relief prompt.
     */
    final void endShowCard(BetResult betResult) {
        showRoad(betResult);

        tvShowResult.setVisibility(View.VISIBLE);
        if (betResult.bankerWin) {
            if (betResult.luckySix) {
                tvShowResult.setBackgroundResource(R.drawable.bg_lucky_six_win);
                tvShowResult.setText(R.string.lucky_six);
            } else {
                tvShowResult.setBackgroundResource(R.drawable.bg_banker_win);
                tvShowResult.setText(R.string.banker_win);
            }
        } else if (betResult.playerWin) {
            tvShowResult.setBackgroundResource(R.drawable.bg_player_win);
            tvShowResult.setText(R.string.player_win);
        } else {
            tvShowResult.setBackgroundResource(R.drawable.bg_tie_win);
            tvShowResult.setText(R.string.tie);
        }

        getGameHandler().postDelayed(() -> {
            int screenWidth = llBgPlayer.getMeasuredWidth();
            translate(llBgPlayer, 0, -screenWidth, 0, 0, null);
            translate(llBgBanker, 0, screenWidth, 0, 0, new CardAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    tvShowResult.setVisibility(View.INVISIBLE);
                    showChip();
                    buttonEnable(true);
                    // Checked only after the controls are back, so the relief dialog sits over an
                    // idle table.
                    if (userInfo.balance < 100000)
                        gameOverSave();
                }
            });
        }, 3000);
    }

    /**
     * Slides a view over 999 ms; fillAfter keeps it at the end offset until the next translate
     * moves it again, and the listener is optional.
     */
    private void translate(final View view, int fromXDelta, int toXDelta, int fromYDelta, int toYDelta, Animation.AnimationListener listener) {
        TranslateAnimation translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnimation.setDuration(999);
        translateAnimation.setFillEnabled(true);
        translateAnimation.setFillAfter(true);
        if (listener != null) {
            translateAnimation.setAnimationListener(listener);
        }
        view.startAnimation(translateAnimation);
    }

    /**
     * Builds the resource name as decor and name joined by an underscore, lowercased, and looks it
     * up among mipmaps; getIdentifier returns 0 when no such resource exists.
     */
    private int getCardMiResourceId(Card card) {
        String cardName = card.decor + "_" + card.name;
        return getResources().getIdentifier(cardName.toLowerCase(), "mipmap", context.getPackageName());
    }

    /**
     * Face images use the same naming rule as the squeeze images.
     */
    private int getCardResourceId(Card card) {
        String cardName = card.decor + "_" + card.name;
        return getResources().getIdentifier(cardName.toLowerCase(), "mipmap", context.getPackageName());
    }

    /**
     * 换牌：清空路单和上局缓存，退回未开奖的下注，重新生成8副牌并插入结束标记牌
     */
    private void changeCard() {
        rvBigRoad.clear();
        // The stored shoe is blanked so the next initData starts a new shoe instead of resuming
        // this one.
        SpUtils.put(context, Constant.KEY_LAST_GAME, "");
        if (CollectionUtils.isNotEmpty(chipList)) {
            // Stakes on the table go back to the balance only when the chip records are
            // consistent; they are discarded either way.
            if (!checkChipList()) {
                userInfo.balance = userInfo.balance + thisGameBetTotal;
                balanceCheck = userInfo.balance - 99;
            }
            chipList.clear();
            betMap.clear();
            thisGameBetTotal = 0;
            showChip();
            tvBalance.setText(showNumber(userInfo.balance));
            tvBetOrResultTitle.setText(R.string.this_game_total);
            tvBetOrResultNumber.setText(showNumber(thisGameBetTotal));
        }
        hasEndCard = false;
        // Each index restarts at 0, so the next maiDing deals from the top of the new shoe.
        indexMap.clear();
        if (someDeck != null) {
            someDeck.clear();
        }
        // A fresh shoe of 8 decks replaces the old list.
        this.someDeck = CardUtil.getSomeDeck(8); //8副牌
        // The "L" marker is inserted with 66 cards after it; for a 416-card shoe it lands at index
        // 350.
        someDeck.add(someDeck.size() - 66, new Card(99, "Y", "L"));
        Table table = new Table();
        table.someDeck = someDeck;
    }
}
