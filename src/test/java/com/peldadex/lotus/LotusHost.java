package com.peldadex.lotus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldadex.lotus.activity.LoginActivity;
import com.peldadex.lotus.activity.MainActivity;
import com.peldadex.lotus.activity.SmsLoginActivity;
import com.peldadex.lotus.activity.StartActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.manager.RetrofitManager;
import com.peldadex.lotus.util.SpUtils;

import com.peldadex.lotus.server.GameServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Random;

import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part that a phone plays for the app: before any test it says what a phone says
 * (java.vm.name, so Retrofit answers on the main thread) and starts the game's server stand-in.
 * The helpers run the main looper while the app waits for the server, and open the activities
 * the app starts.
 */
public class LotusHost extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        GameServer.start();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            pause(10);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Lets real time pass, as between a user's taps (the app reads the wall clock). */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run until the activity starts another of the app's, and opens it as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null;
        });
        assertTrue("started " + started[0], started[0].getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /**
     * Gives the app the HTTP client that a new process of it builds: Robolectric keeps the last
     * test's, whose kept-alive connections the server may have closed since.
     */
    public static void newClient() {
        try {
            for (String name : new String[]{"client", "build"}) {
                Field field = RetrofitManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        RetrofitManager.init();
    }

    /**
     * Starts the app as a new process from its launcher activity: the user grants the phone-state
     * permission, the config loads, and the screen that follows the splash is returned.
     */
    public static <T extends Activity> T start(Class<T> expected) {
        LotusApplication.user = null;
        LotusApplication.userInfo = null;
        LotusApplication.appConfig = null;
        newClient();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        if (shadowOf(start).getLastRequestedPermission() != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            start.onRequestPermissionsResult(8888, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        }
        waitFor(() -> LotusApplication.appConfig != null);
        return next(start, expected);
    }

    /** Starts the app, logs in through the password form and returns the home screen it opens. */
    public static MainActivity login(String phone, String password) {
        SpUtils.put(RuntimeEnvironment.getApplication(), "token", "");
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.at_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return next(login, MainActivity.class);
    }

    /** Sends the code for the phone from the login screen and returns the code screen it opens. */
    public static SmsLoginActivity sendCode(String phone, String invite, String[] code) {
        SpUtils.put(RuntimeEnvironment.getApplication(), "token", "");
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.at_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.at_invite)).setText(invite);
        SmsLoginActivity[] sms = new SmsLoginActivity[1];
        code[0] = smsCode(phone, () -> {
            login.findViewById(R.id.btn_send_sms).performClick();
            sms[0] = next(login, SmsLoginActivity.class);
        });
        return sms[0];
    }

    /** Runs the user's step and returns the code that the server's SMS gateway then sent the phone. */
    public static String smsCode(String phone, Runnable step) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            step.run();
            Pattern sent = Pattern.compile("\\[SMS] " + phone + " \\S+: (\\d{6})");
            waitFor(() -> sent.matcher(printed.toString()).find());
            Matcher matcher = sent.matcher(printed.toString());
            matcher.find();
            return matcher.group(1);
        } finally {
            System.setOut(console);
        }
    }

    public static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Logs the phone in with the SMS code it was sent; returns the home screen. */
    public static MainActivity smsLogin(String phone, String invite) {
        String[] code = new String[1];
        SmsLoginActivity sms = sendCode(phone, invite, code);
        ((EditText) sms.findViewById(R.id.et_auth_code)).setText(code[0]);
        return next(sms, MainActivity.class);
    }

    /** A new player, signed up through the SMS code; returns the home screen. */
    public static MainActivity newPlayer() {
        return smsLogin(newPhone(), "");
    }

    /** Taps a row of the home list, a second after the last tap, and returns the screen it opens. */
    public static <T extends Activity> T openRow(MainActivity main, int position, Class<T> screen) {
        pause(1000);
        RecyclerView rows = main.findViewById(R.id.rv_main);
        rows.getChildAt(position).findViewById(R.id.tv_name).performClick();
        return next(main, screen);
    }

    /** The message of the dialog on top, once one shows. */
    public static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the dialog on top, as the user would. */
    public static void tap(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
