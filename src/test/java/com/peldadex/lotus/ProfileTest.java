/*
 * Robolectric tests that take a player from the home list into the profile, invite, introduction
 * and about screens, then check what the screen, the shared static LotusApplication fields and the
 * game server hold afterwards. Each test begins with a LotusHost sign-up or login, so user,
 * userInfo and appConfig come from real server answers. A field edit runs in a fixed order: tapRow
 * shows the row's dialog, the dialog's widget is filled, and confirm or choose taps it and gives
 * the server time to answer. Then waitFor polls the row's shown value. A refusal is caused by
 * logging the session out through the app's own Retrofit service before the user's step.
 */
package com.peldadex.lotus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.peldadex.lotus.activity.AboutBaccaratActivity;
import com.peldadex.lotus.activity.EditInfoActivity;
import com.peldadex.lotus.activity.GameIntroductionActivity;
import com.peldadex.lotus.activity.InviteActivity;
import com.peldadex.lotus.activity.LoginActivity;
import com.peldadex.lotus.activity.MainActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.manager.RetrofitManager;
import com.peldadex.lotus.net.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Native graphics gives the Bitmap that the avatar test builds real pixels, which the app then
 * saves and uploads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    private MainActivity main;

    /**
     * Reads the tv_value text inside the row with the given id, so one helper serves the nickname,
     * gender, birthday, casino and password rows.
     */
    private static String value(Activity activity, int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.tv_value)).getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the type in child order, or null if there
     * is none. The test can reach the EditText, ListView or DatePicker of an app-built dialog
     * without knowing its ids.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row and lets its dialog show. */
    private static void tapRow(Activity activity, int row) {
        activity.findViewById(row).performClick();
        // Idling runs the tasks the click posted, so the dialog exists before dialogView asks
        // ShadowDialog for the latest one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View dialogView() {
        // A dialog must already have shown; otherwise getLatestDialog is null and this line
        // throws.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Picks the item of the single-choice dialog on top and waits for the server's answer. */
    private static void choose(int position) {
        ListView list = find(dialogView(), ListView.class);
        // The adapter's own view for the position is passed, so the dialog's item listener fires
        // as it would for a tap. Positions are zero-based: choose(1) on the gender dialog picks
        // the second entry, which must then show as 女.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The 300 ms of real time lets the request reach the server. The idle then runs the answer
        // that was posted back to the main looper.
        LotusHost.pause(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        LotusHost.tap(DialogInterface.BUTTON_POSITIVE);
        LotusHost.pause(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachFieldIsSavedAndShownAndTheFullProfileIsRewardedOnce() throws Exception {
        // A fresh random phone gives an empty profile and the starting balance of 1,000,000.
        main = LotusHost.newPlayer();
        String phone = LotusApplication.user.phone;
        // Index 4 of the home list is the row that opens the profile editor.
        EditInfoActivity edit = LotusHost.openRow(main, 4, EditInfoActivity.class);
        // The tip shows while the profile is incomplete; it is checked again once the avatar
        // completes the profile.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_tip).getVisibility());
        assertEquals("莲花百家乐 1.0.7", ((TextView) edit.findViewById(R.id.tv_version)).getText().toString());
        // A player who signed up by SMS has no password, so the row shows only the not_set hint.
        assertEquals(edit.getString(R.string.not_set), ((TextView) edit.findViewById(R.id.sv_password).findViewById(R.id.tv_value)).getHint().toString());

        tapRow(edit, R.id.sv_nickname);
        // An empty nickname must be refused with the toast asserted below.
        find(dialogView(), EditText.class).setText("");
        confirm();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        tapRow(edit, R.id.sv_nickname);
        find(dialogView(), EditText.class).setText("庄闲高手");
        confirm();
        // The row changes only after the server's answer is back on the main looper, so the test
        // polls for it.
        LotusHost.waitFor(() -> "庄闲高手".equals(value(edit, R.id.sv_nickname)));

        tapRow(edit, R.id.sv_gender);
        choose(1);
        LotusHost.waitFor(() -> "女".equals(value(edit, R.id.sv_gender)));
        tapRow(edit, R.id.sv_birthday);
        // DatePicker months are zero-based, so updateDate(1990, 4, 6) means 6 May and the row
        // shows 1990-05-06.
        find(dialogView(), DatePicker.class).updateDate(1990, 4, 6);
        confirm();
        LotusHost.waitFor(() -> "1990-05-06".equals(value(edit, R.id.sv_birthday)));
        tapRow(edit, R.id.sv_casino);
        choose(2);
        LotusHost.waitFor(() -> "马尼拉".equals(value(edit, R.id.sv_casino)));
        // Nickname, gender, birthday and casino are set, but without an avatar no reward is paid
        // yet.
        assertEquals(1000000, LotusApplication.userInfo.balance);

        // avatar: permission, pick, crop, saved, uploaded, then the reward for the full profile
        tapRow(edit, R.id.sv_avatar);
        // Robolectric shows no permission prompt, so the grant and the activity's result callback
        // are both done by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.onRequestPermissionsResult(8888, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        // After the grant the app starts a picker for a result. It is answered with a media
        // content URI, as a gallery would answer.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked image leads to a crop request. Its answer carries a 188×188 bitmap in the
        // "data" extra, which is the image the app saves and uploads.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap photo = Bitmap.createBitmap(188, 188, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The wait ends once infoReward becomes non-null, after both the upload and the
        // full-profile reward have come back.
        LotusHost.waitFor(() -> LotusApplication.userInfo.infoReward != null);
        assertNotNull(LotusApplication.userInfo.avatar);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.sv_avatar).findViewById(R.id.iv_image_end).getVisibility());
        // The uploaded file is fetched from the image base URL plus the returned path. Its first
        // two bytes, 0xFF 0xD8, are the JPEG start-of-image marker, so the app sent the bitmap as
        // a JPEG.
        try (InputStream served = new URL(LotusApplication.appConfig.imageUrl + LotusApplication.userInfo.avatar).openStream()) {
            assertEquals(0xFF, served.read());
            assertEquals(0xD8, served.read());
        }
        // 1,000,000 plus the 100,000 reward for a full profile gives 1,100,000.
        assertEquals(1100000, LotusApplication.userInfo.balance);
        assertEquals(View.GONE, edit.findViewById(R.id.tv_tip).getVisibility());
        // Editing a field after the profile is complete must not pay the reward again, so the
        // balance stays at 1,100,000.
        tapRow(edit, R.id.sv_casino);
        choose(0);
        LotusHost.waitFor(() -> "澳门".equals(value(edit, R.id.sv_casino)));
        assertEquals(1100000, LotusApplication.userInfo.balance);

        // Logging in with the new password through the password form proves it was stored. The
        // nickname and birthday read back afterwards show those edits were kept by the server.
        tapRow(edit, R.id.sv_password);
        find(dialogView(), EditText.class).setText("654321");
        confirm();
        LotusHost.waitFor(() -> edit.getString(R.string.has_been_set).equals(value(edit, R.id.sv_password)));
        LotusHost.login(phone, "654321");
        assertEquals("庄闲高手", LotusApplication.userInfo.nickname);
        assertEquals("1990-05-06", LotusApplication.userInfo.birthday);
    }

    @Test
    public void aChangeTheServerRefusesKeepsTheOldValueAndShowsWhy() throws IOException {
        main = LotusHost.newPlayer();
        EditInfoActivity edit = LotusHost.openRow(main, 4, EditInfoActivity.class);
        String nickname = LotusApplication.userInfo.nickname;
        // the session ends elsewhere
        RetrofitManager.create(UserService.class).logout().execute();
        tapRow(edit, R.id.sv_nickname);
        find(dialogView(), EditText.class).setText("庄闲高手");
        confirm();
        // The refusal text comes back as a toast, and both userInfo and the row keep the old
        // nickname.
        LotusHost.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(nickname, LotusApplication.userInfo.nickname);
        assertEquals(nickname, value(edit, R.id.sv_nickname));
    }

    @Test
    public void feedbackIsSentOnlyWhenItHasUpTo118Characters() {
        main = LotusHost.newPlayer();
        EditInfoActivity edit = LotusHost.openRow(main, 4, EditInfoActivity.class);
        // Toasts are counted first, so only those caused by the three sends below are compared.
        int toasts = ShadowToast.shownToastCount();
        // The three texts are empty, 119 characters (one over the 118 allowed) and a short valid
        // message. Only the last should be sent.
        String[] texts = {"", new String(new char[119]).replace('\0', '好'), "路纸能不能放大一点"};
        for (String text : texts) {
            tapRow(edit, R.id.sv_feedback);
            find(dialogView(), EditText.class).setText(text);
            confirm();
        }
        LotusHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Exactly one new toast means the empty and the overlong text produced no toast at all,
        // and only the valid one was thanked.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutReturnsToLogin() {
        main = LotusHost.newPlayer();
        EditInfoActivity edit = LotusHost.openRow(main, 4, EditInfoActivity.class);
        edit.findViewById(R.id.btn_logout).performClick();
        LotusHost.tap(DialogInterface.BUTTON_POSITIVE);
        LotusHost.waitFor(edit::isFinishing);
        assertNull(LotusApplication.user);
        // Resuming the home screen, as returning to it would, is what makes it start the login
        // screen once no user is left.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        LotusHost.next(main, LoginActivity.class);
        // A new process start must also land on login, so no session survived the logout.
        LotusHost.start(LoginActivity.class);
    }

    @Test
    public void invitedPlayersAreRewardedOnceAndTheIdIsShared() throws IOException {
        // The inviter signs up, a second new phone signs up with the inviter's id as its invite
        // code, and the inviter logs back in so the home screen sees the invitation.
        String inviter = LotusHost.newPhone();
        LotusHost.smsLogin(inviter, "");
        int id = LotusApplication.user.id;
        LotusHost.smsLogin(LotusHost.newPhone(), String.valueOf(id));
        main = LotusHost.smsLogin(inviter, "");

        InviteActivity invite = LotusHost.openRow(main, 6, InviteActivity.class);
        assertEquals("您的邀请ID:" + id, ((TextView) invite.findViewById(R.id.tv_invite_code)).getText().toString());
        // Opening the invite screen offers the 2,000,000 invite reward in a dialog.
        assertTrue(LotusHost.dialogMessage().contains("2,000,000"));
        // a claim the server refuses (the session ended elsewhere) changes nothing and says why
        RetrofitManager.create(UserService.class).logout().execute();
        LotusHost.tap(DialogInterface.BUTTON_POSITIVE);
        LotusHost.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1000000, LotusApplication.userInfo.balance);

        main = LotusHost.smsLogin(inviter, "");
        invite = LotusHost.openRow(main, 6, InviteActivity.class);
        // The offer shows again after a new login, so the refused claim left the reward unclaimed.
        assertTrue(LotusHost.dialogMessage().contains("2,000,000"));
        LotusHost.tap(DialogInterface.BUTTON_POSITIVE);
        // 1,000,000 plus 2,000,000 gives 3,000,000, and the toast prints it with thousands
        // separators.
        LotusHost.waitFor(() -> LotusApplication.userInfo.balance == 3000000);
        assertEquals("领取成功，当前筹码为:3,000,000", ShadowToast.getTextOfLatestToast());

        // The invite button starts a chooser wrapping a share intent whose text starts with the
        // invite id.
        invite.findViewById(R.id.btn_invite).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("我的邀请ID:" + id));

        LotusHost.start(MainActivity.class);
        // After a new start, userInfo.invite must read 0 once the reward has been claimed.
        assertEquals(0, LotusApplication.userInfo.invite);
    }

    @Test
    public void introductionCopiesTheServiceIdAndAboutShowsTheRules() {
        // A fixed account that the game server must already know.
        main = LotusHost.login("13800138000", "lotus123");
        GameIntroductionActivity introduction = LotusHost.openRow(main, 5, GameIntroductionActivity.class);
        // A long press on the iv_wx image copies the service id and shows a toast.
        introduction.findViewById(R.id.iv_wx).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) introduction.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("cs_helper01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        AboutBaccaratActivity about = LotusHost.openRow(main, 7, AboutBaccaratActivity.class);
        assertEquals(about.getString(R.string.about_baccarat), about.getTitle().toString());
    }
}
