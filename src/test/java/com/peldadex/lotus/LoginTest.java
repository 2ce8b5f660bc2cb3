/*
 * Robolectric tests for signing in, with the server reached through LotusHost helpers. They cover
 * the switch between the password and SMS forms, field checks on the password form, server error
 * messages, and a successful login that stores the user with balanceCheck 99 below the balance.
 * SMS login is tested with the resend countdown and the invite count, and account sign-in is
 * tested by faking the result of the sign-in activity. Codes are handed back by LotusHost in a
 * one-element array, and setting text on VerifyCodeView is enough to submit, since its watcher
 * fires on setText.
 */
package com.peldadex.lotus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peldadex.lotus.activity.LoginActivity;
import com.peldadex.lotus.activity.MainActivity;
import com.peldadex.lotus.activity.SmsLoginActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.view.VerifyCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginActivity login() {
        // A new client state comes before the activity is built, so no earlier login carries over.
        LotusHost.newClient();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void menuSwitchesBetweenSmsAndPasswordForms() {
        LoginActivity login = login();
        RoboMenuItem item = new RoboMenuItem(R.id.action_login_model);
        // The same menu item is passed twice; each selection flips the form and the item's title.
        login.onOptionsItemSelected(item);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_password).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ll_sms).getVisibility());
        assertEquals(login.getString(R.string.auth_code_login), item.getTitle());
        login.onOptionsItemSelected(item);
        assertEquals(View.GONE, login.findViewById(R.id.ll_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_sms).getVisibility());
    }

    @Test
    public void passwordFormFlagsEachMissingOrBadField() {
        LoginActivity login = login();
        // Each press reports only the first problem found: a missing phone, then a missing
        // password, then a phone number that fails the format check.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.please_input_phone), error(login, R.id.at_phone));

        type(login, R.id.at_phone, "13800138000");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.please_input_password), error(login, R.id.et_password));

        type(login, R.id.at_phone, "12345678901");
        type(login, R.id.et_password, "lotus123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.not_chinese_phone), error(login, R.id.at_phone));
        // A rejected form leaves the button enabled and starts no screen.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = login();
        type(login, R.id.at_phone, "13800138000");
        type(login, R.id.et_password, "wrong-one");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("手机号或密码错误", LotusHost.dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensHomeWithTheUser() {
        LotusHost.login("13800138000", "lotus123");
        assertEquals("13800138000", LotusApplication.user.phone);
        // balanceCheck is kept at 99 below the balance once a user is logged in.
        assertEquals(LotusApplication.userInfo.balance - 99, LotusApplication.balanceCheck);
    }

    @Test
    public void smsCodeLogsInANewPlayerAndCountsTheInvite() {
        LotusHost.login("13800138000", "lotus123");
        // Read from the first account before the new player signs up.
        int invitesBefore = LotusApplication.userInfo.invite;
        // A one-element array lets sendCode hand back the code that was sent.
        String[] code = new String[1];
        String phone = LotusHost.newPhone();
        SmsLoginActivity sms = LotusHost.sendCode(phone, "10001", code);
        assertEquals(sms.getString(R.string.auth_code_sent, phone), ((TextView) sms.findViewById(R.id.tv_phone_sms)).getText().toString());
        // Resend stays disabled while the countdown runs.
        assertFalse(sms.findViewById(R.id.tv_resend).isEnabled());

        ((VerifyCodeView) sms.findViewById(R.id.et_auth_code)).setText(code[0]);
        LotusHost.next(sms, MainActivity.class);
        assertEquals(phone, LotusApplication.user.phone);
        assertEquals(LotusApplication.userInfo.balance - 99, LotusApplication.balanceCheck);
        LotusHost.login("13800138000", "lotus123");
        // Logging back into the first account shows its invite count up by one after the sign-up
        // that used "10001".
        assertEquals(invitesBefore + 1, LotusApplication.userInfo.invite);
    }

    @Test
    public void codeCanBeResentAfterTheCountdownAndTheNewOneLogsIn() {
        String[] code = new String[1];
        String phone = LotusHost.newPhone();
        SmsLoginActivity sms = LotusHost.sendCode(phone, "", code);
        TextView resend = sms.findViewById(R.id.tv_resend);
        // After 30 s the countdown is still running; 31 s more, 61 s in all, it has ended and
        // resend is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());
        assertEquals(sms.getString(R.string.auth_code_resend), resend.getText().toString());
        // smsCode runs the click and returns the new code sent for the phone.
        String second = LotusHost.smsCode(phone, resend::performClick);
        assertFalse(resend.isEnabled());
        ((VerifyCodeView) sms.findViewById(R.id.et_auth_code)).setText(second);
        LotusHost.next(sms, MainActivity.class);
        assertEquals(phone, LotusApplication.user.phone);
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessage() {
        String[] code = new String[1];
        SmsLoginActivity sms = LotusHost.sendCode(LotusHost.newPhone(), "", code);
        // Picks whichever of two fixed codes differs from the one sent, so the code entered is
        // always wrong.
        String wrong = code[0].equals("000000") ? "111111" : "000000";
        ((VerifyCodeView) sms.findViewById(R.id.et_auth_code)).setText(wrong);
        assertEquals("验证码错误", LotusHost.dialogMessage());
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void googleAccountFromTheSignInResultOpensHome() {
        LoginActivity login = login();
        login.findViewById(R.id.sign_in_button).performClick();
        // Starting sign-in disables the password login button until a result comes back.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        Intent signIn = shadowOf(login).getNextStartedActivity();
        Intent account = new Intent().putExtra("id", "g-" + LotusHost.newPhone()).putExtra("displayName", "Lotus Fan").putExtra("email", "fan@mail.example");
        // The extras stand in for the account data in a successful sign-in result, and the display
        // name becomes the user's nickname.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, account);
        LotusHost.next(login, MainActivity.class);
        assertEquals("Lotus Fan", LotusApplication.userInfo.nickname);
    }

    @Test
    public void cancelledGoogleSignInEnablesTheButtonsAgain() {
        LoginActivity login = login();
        login.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivity();
        // A cancelled result with no data must turn both buttons back on and start nothing.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void helpOpensAMailToSupport() {
        LoginActivity login = login();
        login.findViewById(R.id.tv_help).performClick();
        Intent mail = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@app.example", mail.getDataString());
        // The mail body carries the app version for support.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version:1.0.7"));
    }
}
