/*
 * Robolectric tests that play the baccarat table as a new player through LotusHost. Each test
 * stacks the top of the shoe with named cards, places bets by tapping a chip and then a spot,
 * presses deal, and advances the main looper until the deal button is enabled again. Results are
 * checked as changes in LotusApplication.userInfo.balance and as on-screen text. The tests cover
 * payouts, bet limits and cancel, squeezing cards, the roads, refunds, relief grants, history and
 * offline balance updates. Several end by checking that balance equals balanceCheck plus 99, a
 * relation the app keeps whenever the balance moves.
 */
package com.peldadex.lotus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peldadex.lotus.activity.GameActivity;
import com.peldadex.lotus.activity.GameHistoryActivity;
import com.peldadex.lotus.activity.MainActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.manager.RetrofitManager;
import com.peldadex.lotus.model.Card;
import com.peldadex.lotus.model.ErrorBet;
import com.peldadex.lotus.model.ParamUpdateUser;
import com.peldadex.lotus.net.JsonConverterFactory;
import com.peldadex.lotus.net.UserService;
import com.peldadex.lotus.util.CardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import io.realm.Realm;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private MainActivity main;
    /**
     * Replaced whenever a test reopens the table, so the helpers always act on the current
     * activity.
     */
    private GameActivity table;

    /** A new player (1,000,000 chips) opens the table from the home list. */
    private void open() {
        main = LotusHost.newPlayer();
        table = openTable();
    }

    private GameActivity openTable() {
        return LotusHost.openRow(main, 1, GameActivity.class);
    }

    /** Changes the shoe and stacks its top with the named cards, e.g. "H9 SK D5 C2". */
    private void stack(String cards) {
        // The shoe is changed first so that the stacked cards start a fresh shoe; then its first
        // positions are overwritten in deal order.
        tap(R.id.btn_huanpai);
        String[] names = cards.split(" ");
        for (int i = 0; i < names.length; i++) {
            // Everything after the suit letter is the card name, e.g. "H10" gives suit "H" and
            // name "10", and CardUtil maps that name to its point value.
            String name = names[i].substring(1);
            table.someDeck.set(i, new Card(CardUtil.getNameValue(name), names[i].substring(0, 1), name));
        }
    }

    private void tap(int id) {
        // performClick ignores the enabled state, so it suits steps where the view is expected to
        // be active.
        table.findViewById(id).performClick();
    }

    /** A finger taps the view: a disabled view takes no click. */
    private void touch(int id) {
        View view = table.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Sending a real down and up through dispatchTouchEvent lets a disabled view swallow the
        // tap, which performClick would not.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click that a touch produces is posted, so the looper must run before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bet(int chip, int spot) {
        tap(chip);
        tap(spot);
    }

    private String text(int id) {
        return ((TextView) table.findViewById(id)).getText().toString();
    }

    /** Runs the hand's animation until the table takes bets again. */
    private void dealt() {
        LotusHost.waitFor(() -> {
            // Each poll moves the clock 500 ms so the deal animation can finish; a re-enabled deal
            // button marks the hand as settled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return table.findViewById(R.id.btn_maiding).isEnabled();
        });
    }

    /** Stacks the shoe, places the bets, deals and returns what the hand won or lost. */
    private long hand(String cards, int chip, int... spots) {
        stack(cards);
        // Read after stacking and before betting, so the difference counts both the stakes taken
        // and what was paid back; e.g. a lost 10,000 bet gives -10000.
        long before = LotusApplication.userInfo.balance;
        for (int spot : spots) {
            bet(chip, spot);
        }
        tap(R.id.btn_maiding);
        dealt();
        return LotusApplication.userInfo.balance - before;
    }

    @Test
    public void dealtHandsSettleByTheDrawingRulesAndPayouts() {
        open();
        // naturals: player 9 beats banker 7, nobody draws
        assertEquals(10000, hand("H9 D5 SK C2", R.id.tv_chip_10000, R.id.rl_bet_player_left));
        assertEquals("闲赢", text(R.id.tv_show_result));
        // player 5 draws a 4 to 9; banker stands on 7
        assertEquals(-10000, hand("H2 D7 S3 CK H4", R.id.tv_chip_10000, R.id.rl_bet_banker_left));
        // banker 3 stands on the player's third card 8: 3 to 3 ties, the player bet comes back, the tie pays 8:1
        assertEquals(80000, hand("H2 D3 S3 CK H8", R.id.tv_chip_10000, R.id.rl_bet_player_left, R.id.rl_bet_tie));
        assertEquals("和", text(R.id.tv_show_result));
        // banker 3 draws on the player's 7 and wins with a three-card 6: lucky six pays 20:1, no-commission banker half
        assertEquals(205000, hand("H2 D3 S3 CK H7 C3", R.id.tv_chip_10000, R.id.rl_bet_lucky_six, R.id.rl_bet_banker_left));
        assertEquals("幸运6", text(R.id.tv_show_result));
        // banker 6 stands on the player's third card 10: two-card lucky six pays 12:1
        assertEquals(120000, hand("H2 D6 S2 CK H10", R.id.tv_chip_10000, R.id.rl_bet_lucky_six));
        // both pairs pay 11:1 on a banker natural 8
        assertEquals(220000, hand("HQ D4 SQ C4", R.id.tv_chip_10000, R.id.rl_bet_player_pair, R.id.rl_bet_banker_pair));
        // player stands on 7, banker 4 draws to 8: no-commission banker pays 1:1
        assertEquals(10000, hand("H7 D2 SK C2 H4", R.id.tv_chip_10000, R.id.rl_bet_banker_left));
        assertEquals("庄赢", text(R.id.tv_show_result));
        // with commission the banker pays 0.95
        ((SwitchCompat) table.findViewById(R.id.switch_no_commission)).setChecked(false);
        assertEquals("1:0.95", text(R.id.tv_banker_odds));
        // Player 2+3=5 against banker 9 from D9 and CK, a natural that ends the hand; the 10,000
        // banker bet pays 9,500.
        assertEquals(9500, hand("H2 D9 S3 CK", R.id.tv_chip_10000, R.id.rl_bet_banker_left));
        assertEquals(LotusApplication.userInfo.balance, LotusApplication.balanceCheck + 99);
    }

    @Test
    public void betsStopAtEachLimitAndAtTheBalanceAndCancelTakesTheLastChipBack() {
        open();
        // The pairs stop at 200,000 each, which leaves 600,000. The tie then takes 500,000, and
        // the lucky six takes the last 100,000 of the balance, 1,000,000 on the table in all.
        bet(R.id.tv_chip_1000000, R.id.rl_bet_player_pair);
        bet(R.id.tv_chip_1000000, R.id.rl_bet_banker_pair);
        bet(R.id.tv_chip_1000000, R.id.rl_bet_tie);
        bet(R.id.tv_chip_1000000, R.id.rl_bet_lucky_six);
        assertEquals("200,000", text(R.id.tv_bet_player_pair_chip));
        assertEquals("200,000", text(R.id.tv_bet_banker_pair_chip));
        assertEquals("1,000,000", text(R.id.tv_bet_or_result_number));
        assertEquals(0, LotusApplication.userInfo.balance);
        // Cancel takes back only the most recent bet, the 100,000 on lucky six.
        tap(R.id.tv_chip_cancel);
        assertEquals("", text(R.id.tv_bet_lucky_six_chip));
        assertEquals(100000, LotusApplication.userInfo.balance);
        tap(R.id.tv_chip_cancel);
        // The second cancel returns the 500,000 tie bet, bringing the balance to 600,000.
        assertEquals(600000, LotusApplication.userInfo.balance);
        // With 600,000 left, the million chip places only what the balance holds.
        bet(R.id.tv_chip_1000000, R.id.rl_bet_banker_left);
        assertEquals("600,000", text(R.id.tv_bet_banker_chip_left));
        assertEquals("1,000,000", text(R.id.tv_bet_or_result_number));
        assertEquals("0", text(R.id.tv_money));
        // At a zero balance a 1,000 chip places nothing and the spot stays empty.
        bet(R.id.tv_chip_1000, R.id.rl_bet_player_left);
        assertEquals("", text(R.id.tv_bet_player_chip_left));
        assertEquals(LotusApplication.userInfo.balance, LotusApplication.balanceCheck + 99);
    }

    @Test
    public void squeezedBetsOpenTheCardsOnTheOpenButton() {
        open();
        // Player 2+3=5 draws the 4 to 9 and banker K+7=7 stands, so the hand needs one squeezed
        // third card for the player only.
        stack("H2 D7 S3 CK H4");
        bet(R.id.tv_chip_10000, R.id.rl_bet_player);
        tap(R.id.btn_maiding);
        View squeeze = table.findViewById(R.id.ll_mi_pai);
        LotusHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The panel is shown before its prompt text, so the wait holds until both are there.
            return squeeze.getVisibility() == View.VISIBLE && !text(R.id.tv_mi).isEmpty();
        });
        assertEquals(View.VISIBLE, table.findViewById(R.id.ll_mi_natural).getVisibility());
        assertTrue(text(R.id.tv_mi).startsWith("请咪牌"));
        // while the cards are out the table takes no chip and gives none back
        long balance = LotusApplication.userInfo.balance;
        // touch is used so that spots and cancel, disabled while squeezing, can be seen to refuse
        // the tap.
        touch(R.id.rl_bet_banker_left);
        assertEquals(balance, LotusApplication.userInfo.balance);
        touch(R.id.tv_chip_cancel);
        assertEquals(balance, LotusApplication.userInfo.balance);
        // a finger drags the first card's corner across it: that card turns over
        View card = table.findViewById(R.id.mi_card1);
        long now = SystemClock.uptimeMillis();
        // The drag starts 5 px inside the bottom-right corner and moves in ten steps toward the
        // top-left, flipping the card as a finger would.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, card.getWidth() - 5, card.getHeight() - 5, 0));
        for (int step = 1; step <= 10; step++) {
            card.dispatchTouchEvent(MotionEvent.obtain(now, now + step, MotionEvent.ACTION_MOVE,
                    card.getWidth() * (10 - step) / 10f, card.getHeight() * (10 - step) / 10f, 0));
        }
        // Only the first player card, H2, is turned, so the player total reads 2.
        assertEquals("2", text(R.id.tv_player_num));
        tap(R.id.btn_mi_open);
        // the player's third card is squeezed on its own
        LotusHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return table.findViewById(R.id.mi_card3).getVisibility() == View.VISIBLE && squeeze.getVisibility() == View.VISIBLE;
        });
        tap(R.id.btn_mi_open);
        dealt();
        assertEquals(View.GONE, squeeze.getVisibility());
        assertEquals("9", text(R.id.tv_player_num));
        assertEquals("闲赢", text(R.id.tv_show_result));
        // The 10,000 player bet wins 10,000 on the 1,000,000 starting balance.
        assertEquals(1010000, LotusApplication.userInfo.balance);
    }

    private int cellBackground(int roadId, int position) {
        RecyclerView road = table.findViewById(roadId).findViewById(R.id.rv_road);
        // Fails with a null holder if the position has not been laid out, so only cells on screen
        // can be checked.
        View cell = road.findViewHolderForAdapterPosition(position).itemView;
        // A cell is either the mark itself or a group whose first child carries the mark.
        View mark = cell instanceof TextView ? cell : ((android.view.ViewGroup) cell).getChildAt(0);
        return shadowOf(mark.getBackground()).getCreatedFromResId();
    }

    @Test
    public void flownHandsGrowTheRoadsAndTheGameIsRestoredOnReturn() {
        open();
        String banker = "H2 D9 S3 CK ";
        String player = "H9 D2 SK C3 ";
        // Six hands whose winners are banker, banker, player, player, player, banker.
        stack(banker + banker + player + player + player + banker);
        tap(R.id.btn_fly_more);
        // Each fly-more plays three hands without bets, so two taps use all six stacked hands.
        tap(R.id.btn_fly_more);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("6", text(R.id.tv_games_num));
        assertEquals("3", text(R.id.tv_banker_win_num));
        assertEquals("3", text(R.id.tv_player_win_num));
        // The road is filled column by column with six cells per column: wins in a row go down one
        // column, and a change of winner starts the next, e.g. the three player wins are cells 6,
        // 7 and 8 of the second column.
        int[] bigRoad = {0, 1, 6, 7, 8, 12};
        int[] colours = {R.drawable.bg_circle_hollow_red, R.drawable.bg_circle_hollow_red, R.drawable.bg_circle_hollow_blue,
                R.drawable.bg_circle_hollow_blue, R.drawable.bg_circle_hollow_blue, R.drawable.bg_circle_hollow_red};
        for (int i = 0; i < bigRoad.length; i++) {
            assertEquals("big road cell " + bigRoad[i], colours[i], cellBackground(R.id.rv_dalu, bigRoad[i]));
        }
        // big eye road: red (column 1 reaches row 2), blue (it does not reach row 3), blue (3 and 2 differ)
        assertEquals(R.drawable.bg_circle_hollow_red, cellBackground(R.id.eye_road_view, 0));
        assertEquals(R.drawable.bg_circle_hollow_blue, cellBackground(R.id.eye_road_view, 6));
        assertEquals(R.drawable.bg_circle_hollow_blue, cellBackground(R.id.eye_road_view, 7));

        // Leaving and reopening the table must bring back the hand count that was played.
        table.onBackPressed();
        assertTrue(table.isFinishing());
        table = openTable();
        assertEquals("6", text(R.id.tv_games_num));
        // A single fly plays one hand, taking the count from 6 to 7.
        tap(R.id.btn_fly);
        dealt();
        assertEquals("7", text(R.id.tv_games_num));
        tap(R.id.btn_huanpai);
        // Changing the shoe starts a new game, and the count drops to 0.
        assertEquals("0", text(R.id.tv_games_num));

        // a tie count on the big road stays with its cell when the road scrolls
        String tie = "H8 D8 SK CK ";
        // 6 opening hands plus 18 × 4 hands make 78, which 26 fly-more taps of three hands each
        // use up.
        StringBuilder shoe = new StringBuilder(banker + banker + banker + banker + tie + tie);
        for (int i = 0; i < 18; i++) {
            shoe.append(player).append(player).append(banker).append(banker);
        }
        stack(shoe.toString());
        for (int i = 0; i < 26; i++) {
            tap(R.id.btn_fly_more);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView road = table.findViewById(R.id.rv_dalu).findViewById(R.id.rv_road);
        road.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The four banker wins fill the first column down to its fourth cell, which carries the
        // count of the two ties that follow.
        assertEquals("2", tieCount(road.getChildAt(3)));
        // column by column, as a finger drags it
        road.scrollBy(36, 0);
        road.scrollBy(36, 0);
        for (int i = 0; i < road.getChildCount(); i++) {
            // After scrolling, no cell still on screen may show a tie count left over from the
            // first column.
            assertEquals("", tieCount(road.getChildAt(i)));
        }
    }

    private static String tieCount(View cell) {
        return ((TextView) cell.findViewById(R.id.tv_tie_num)).getText().toString();
    }

    @Test
    public void leavingWithChipsOnTheTableRefundsThem() {
        open();
        bet(R.id.tv_chip_50000, R.id.rl_bet_tie);
        // The 50,000 chip leaves the table at once.
        assertEquals(950000, LotusApplication.userInfo.balance);
        table.onBackPressed();
        LotusHost.tap(DialogInterface.BUTTON_POSITIVE);
        // Confirming the leave dialog returns the chip on the tie spot to the balance.
        assertEquals(1000000, LotusApplication.userInfo.balance);
        assertTrue(table.isFinishing());
    }

    @Test
    public void reliefIsGrantedUnderOneHundredThousandUntilTheServerRefuses() throws IOException {
        open();
        // The million banker bet loses to the player's 9, leaving 0, below the 100,000 line that
        // offers relief.
        assertEquals(-1000000, hand("H9 D5 SK C2", R.id.tv_chip_1000000, R.id.rl_bet_banker_left));
        assertEquals(table.getString(R.string.game_save_message), LotusHost.dialogMessage());
        LotusHost.tap(DialogInterface.BUTTON_POSITIVE);
        LotusHost.waitFor(() -> LotusHost.dialogMessage().equals("救济金已到账"));
        assertEquals(100000, LotusApplication.userInfo.balance);
        assertEquals("100,000", text(R.id.tv_money));

        // the player claims the day's other reliefs on another phone
        ParamUpdateUser elsewhere = new ParamUpdateUser();
        elsewhere.type = 6;
        elsewhere.balanceReason = "gameSave";
        elsewhere.balance = 100000;
        for (int i = 0; i < 2; i++) {
            // A code of 1 means the server granted the claim.
            assertEquals(1, RetrofitManager.create(UserService.class).update(elsewhere).execute().body().code);
        }
        // Losing the 100,000 empties the balance again, but this time the server refuses the
        // relief, so the balance stays at 0.
        assertEquals(-100000, hand("H9 D5 SK C2", R.id.tv_chip_100000, R.id.rl_bet_banker_left));
        LotusHost.tap(DialogInterface.BUTTON_POSITIVE);
        LotusHost.waitFor(() -> "今日救济金已领完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, LotusApplication.userInfo.balance);
        assertEquals(LotusApplication.userInfo.balance, LotusApplication.balanceCheck + 99);
    }

    @Test
    public void historyListsThePlayersHandsNewestFirstWithTheirTotals() {
        open();
        // Win 10,000 and then lose 50,000, so the profit total is -40,000 and the turnover is
        // 10,000 + 50,000 = 60,000.
        hand("H9 D5 SK C2", R.id.tv_chip_10000, R.id.rl_bet_player_left);
        hand("H9 D5 SK C2", R.id.tv_chip_50000, R.id.rl_bet_banker_left);
        table.onBackPressed();
        GameHistoryActivity history = LotusHost.openRow(main, 2, GameHistoryActivity.class);
        TextView profit = history.findViewById(R.id.tv_profit_total);
        assertEquals("总盈利：-40,000", profit.getText().toString());
        assertEquals(history.getColor(R.color.colorRed), profit.getCurrentTextColor());
        assertEquals("总流水：60,000", ((TextView) history.findViewById(R.id.tv_flow_total)).getText().toString());
        RecyclerView list = history.findViewById(R.id.rv_game_history);
        assertEquals(2, list.getAdapter().getItemCount());
        // The list runs newest first, so the first child is the 50,000 loss.
        TextView newest = list.getChildAt(0).findViewById(R.id.tv_profit);
        assertEquals("-50,000", newest.getText().toString());
        assertEquals(history.getColor(R.color.colorRed), newest.getCurrentTextColor());
        TextView older = list.getChildAt(1).findViewById(R.id.tv_profit);
        assertEquals("10,000", older.getText().toString());
        assertEquals(history.getColor(R.color.colorGreen), older.getCurrentTextColor());
        assertEquals("50,000", ((TextView) list.getChildAt(0).findViewById(R.id.tv_bet_total)).getText().toString());
    }

    @Test
    public void aBalanceUpdateThatCannotReachTheServerIsSentWhenTheTableOpensNext() throws Exception {
        open();
        // RetrofitManager keeps its builder in a private static field; swapping it makes every
        // call fail with an IOException until it is put back.
        Field build = RetrofitManager.class.getDeclaredField("build");
        build.setAccessible(true);
        Object online = build.get(null);
        build.set(null, new Retrofit.Builder()
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    throw new IOException("no network");
                }).build())
                .addConverterFactory(JsonConverterFactory.create()));
        assertEquals(10000, hand("H9 D5 SK C2", R.id.tv_chip_10000, R.id.rl_bet_player_left));
        // The failed balance update shows a dialog, and the update is stored as one ErrorBet row
        // in Realm.
        LotusHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Realm.getDefaultInstance().where(ErrorBet.class).count());
        LotusHost.tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(table.isFinishing());

        // The original builder must be restored before the table reopens, or the resend would fail
        // again.
        build.set(null, online);
        long balance = LotusApplication.userInfo.balance;
        table = openTable();
        // Opening the table resends the stored update and deletes the row straight away.
        assertEquals(0, Realm.getDefaultInstance().where(ErrorBet.class).count());
        // the re-sent update has no answer to show; give it time to reach the server first
        LotusHost.pause(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Starting the home screen reloads the user from the server; the same balance and a profit
        // of 10,000 show that the resend was applied.
        LotusHost.start(MainActivity.class);
        assertEquals(balance, LotusApplication.userInfo.balance);
        assertEquals(10000, LotusApplication.userInfo.profit);
    }
}
