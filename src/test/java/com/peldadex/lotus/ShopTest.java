/*
 * Robolectric tests of the in-app shop, opened from row 3 of a new player's home list. No store is
 * present during the tests. Clicking a product card disables it until that purchase flow ends.
 * paid() feeds a test-built Play purchase straight into the activity's private
 * purchasesUpdatedListener, after which the app reports it to the game server. The tests then wait
 * for the balance, the VIP state or the order list to change. A system property set around open()
 * makes billing unavailable for the help-dialog case.
 */
package com.peldadex.lotus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.peldadex.lotus.activity.GameShopActivity;
import com.peldadex.lotus.activity.MainActivity;
import com.peldadex.lotus.activity.OrderListActivity;
import com.peldadex.lotus.base.LotusApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private MainActivity main;
    private GameShopActivity shop;

    private void open() {
        main = LotusHost.newPlayer();
        shop = LotusHost.openRow(main, 3, GameShopActivity.class);
        // Idling lets the shop finish the setup it posted before the test clicks cards or feeds
        // purchases.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the shop a paid purchase, as Google Play would after the user paid: test code only. */
    private void paid(String productId) throws Exception {
        // Random order ids with the GPA. prefix and random purchase tokens make each call a new
        // order. The JSON carries the productId the shop maps to what it credits.
        String json = "{\"orderId\":\"GPA." + UUID.randomUUID() + "\",\"packageName\":\"com.peldadex.lotus\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1765000000000,\"purchaseState\":0,\"purchaseToken\":\"" + UUID.randomUUID()
                + "\",\"quantity\":1,\"acknowledged\":false}";
        // The listener is private, so it is read by reflection. The field name must match exactly,
        // or getDeclaredField throws NoSuchFieldException.
        Field listener = GameShopActivity.class.getDeclaredField("purchasesUpdatedListener");
        listener.setAccessible(true);
        // An OK result with one purchase matches what the listener receives after a successful
        // buy.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        ((PurchasesUpdatedListener) listener.get(shop)).onPurchasesUpdated(ok, Collections.singletonList(new Purchase(json, "signature")));
    }

    @Test
    public void eachProductEndsUnpaidAndCreditsNothing() {
        open();
        long balance = LotusApplication.userInfo.balance;
        for (int card : new int[]{R.id.cv_100w, R.id.cv_1000w, R.id.cv_1e, R.id.cv_1month, R.id.cv_3month, R.id.cv_1year}) {
            // Each card must disable on click and enable again once its flow ends without payment.
            shop.findViewById(card).performClick();
            assertFalse(shop.findViewById(card).isEnabled());
            LotusHost.waitFor(() -> shop.findViewById(card).isEnabled());
        }
        // The extra real time and idle let any late credit land before the balance and VIP state
        // are checked.
        LotusHost.pause(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(balance, LotusApplication.userInfo.balance);
        assertFalse(LotusApplication.userInfo.isVip);
    }

    @Test
    public void paidChipsAreCreditedAndListedAsAnOrderAndLeavingWaitsForThem() throws Exception {
        open();
        paid("100w");
        // Only one queued task is run, so the order is still in progress when the user presses up.
        // Navigation is handled but the shop does not finish, and a dialog explains why.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(shop.onSupportNavigateUp());
        assertFalse(shop.isFinishing());
        assertEquals(shop.getString(R.string.no_exit_order_ing), LotusHost.dialogMessage());
        // The 100w product adds 1,000,000 to the starting 1,000,000.
        LotusHost.waitFor(() -> LotusApplication.userInfo.balance == 2000000);
        assertEquals(LotusApplication.userInfo.balance - 99, LotusApplication.balanceCheck);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());

        // The order list opens from the menu item and must show a single successful row for the
        // 100w order.
        shop.onOptionsItemSelected(new RoboMenuItem(R.id.action_order_list));
        OrderListActivity orders = LotusHost.next(shop, OrderListActivity.class);
        RecyclerView list = orders.findViewById(R.id.rv_order);
        LotusHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_order_id)).getText().toString().startsWith("订单号:GPA."));
        assertEquals("订单内容:100万模拟币", ((TextView) list.getChildAt(0).findViewById(R.id.tv_order_des)).getText().toString());
        assertEquals("成功", ((TextView) list.getChildAt(0).findViewById(R.id.tv_order_status)).getText().toString());
    }

    @Test
    public void paidVipIsCreditedWithItsExpiration() throws Exception {
        open();
        // A VIP purchase sets isVip and leaves the balance at the starting 1,000,000.
        paid("3month");
        LotusHost.waitFor(() -> LotusApplication.userInfo.isVip);
        assertEquals(1000000, LotusApplication.userInfo.balance);
        // Integer division by 86,400,000 ms gives whole days. The expiry is about 90 days ahead,
        // and 89 is accepted because any time already passed truncates the count down.
        long days = (LotusApplication.userInfo.vipExpirationTime - System.currentTimeMillis()) / 86400000L;
        assertTrue("days " + days, days >= 89 && days <= 90);
    }

    @Test
    public void withoutGooglePlayTheHelpDialogCopiesTheServiceId() {
        // The property is cleared in finally so that later tests get billing. It only needs to be
        // set while the shop is being set up.
        System.setProperty("billing.unavailable", "true");
        try {
            open();
        } finally {
            System.clearProperty("billing.unavailable");
        }
        // Without billing, the shop shows a help dialog. Its positive button copies the service
        // id.
        LotusHost.tap(DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) shop.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("cs_helper01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("客服微信已复制到剪切板", ShadowToast.getTextOfLatestToast());
    }
}
