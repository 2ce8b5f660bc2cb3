/*
 * Robolectric tests for the home screen, after logging in through LotusHost with one test account.
 * They check that each list row starts its screen, that the header banner and ad open their
 * configured addresses, and that a newer config version asks for an update. They also cover a
 * dialog that cannot be dismissed when no config is loaded, a double back press to exit, and the
 * redirect to login when no user is set. Tests that rebuild MainActivity first change
 * LotusApplication's static user or config, so that setup reacts to the changed state.
 */
package com.peldadex.lotus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.peldadex.lotus.activity.AboutBaccaratActivity;
import com.peldadex.lotus.activity.EditInfoActivity;
import com.peldadex.lotus.activity.GameActivity;
import com.peldadex.lotus.activity.GameHistoryActivity;
import com.peldadex.lotus.activity.GameIntroductionActivity;
import com.peldadex.lotus.activity.GameShopActivity;
import com.peldadex.lotus.activity.InviteActivity;
import com.peldadex.lotus.activity.LoginActivity;
import com.peldadex.lotus.activity.MainActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.model.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void eachRowOpensItsScreen() {
        MainActivity main = LotusHost.login("13800138000", "lotus123");
        RecyclerView rows = main.findViewById(R.id.rv_main);
        Class<?>[] screens = {GameActivity.class, GameHistoryActivity.class, GameShopActivity.class, EditInfoActivity.class,
                GameIntroductionActivity.class, InviteActivity.class, AboutBaccaratActivity.class};
        // Position 0 is the header, so the screen rows start at 1 and there is one more item than
        // screens.
        assertEquals(1 + screens.length, rows.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            // Each click waits a second after the previous one.
            LotusHost.pause(1000);
            rows.getChildAt(i + 1).findViewById(R.id.tv_name).performClick();
            // Each row click must start exactly the screen at the same index in the list.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void headerShowsTheConfigsBannerAndAdAndOpensTheirAddresses() {
        MainActivity main = LotusHost.login("13800138000", "lotus123");
        AppConfig config = LotusApplication.appConfig;
        View ad = main.findViewById(R.id.cv_main_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(config.bannerAdTitle, ((TextView) main.findViewById(R.id.tv_main_ad)).getText().toString());
        // The ad and the banner each start a view intent whose data is the address from the
        // config.
        ad.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(config.bannerAdUrl, opened.getDataString());
        main.findViewById(R.id.iv_banner).performClick();
        assertEquals(config.bannerUrl, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void newerVersionInTheConfigAsksToUpdate() {
        LotusHost.login("13800138000", "lotus123");
        // Set before the activity is built, so the version check made during setup sees the new
        // value.
        LotusApplication.appConfig.versionCode = 9;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        LotusHost.tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LotusApplication.appConfig.apkUrl, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void missingConfigShowsADialogThatCannotBeCancelled() {
        LotusHost.login("13800138000", "lotus123");
        LotusApplication.appConfig = null;
        // Built after appConfig is cleared, so setup finds no config.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = LotusHost.login("13800138000", "lotus123");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // Pressing again 2.1 s after the first press is too late to exit, but it counts as a new
        // first press.
        LotusHost.pause(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        LotusHost.pause(1000);
        // This press comes 1 s after the previous one, inside the two-second window, so the
        // activity finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutAUserHomeGoesToLogin() {
        LotusHost.login("13800138000", "lotus123");
        LotusApplication.user = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // With no user, home starts the login screen and finishes itself.
        assertNotNull(LotusHost.next(controller.get(), LoginActivity.class));
        assertTrue(controller.get().isFinishing());
    }
}
