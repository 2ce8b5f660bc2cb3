/*
 * start() opens the launcher activity and then keeps calling follow on the newest activity until
 * five seconds pass with no new one. follow grants any new permission request once, through the
 * activity's own result callback. It returns the next started activity already built, idled and
 * snapshotted by open. The answered field carries the request last granted across calls, because
 * getLastRequestedPermission keeps returning the same request. The -Dlogin value is typed at most
 * once and then cleared.
 */
package com.peldadex.lotus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.peldadex.lotus.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as a phone's launcher does: the manifest's launcher activity under the app's
 * Application, the user granting what it asks, and each activity it starts opened in turn. It
 * prints the screen that shows and saves a PNG of it under target/screens/. With
 * -Dlogin=phone:password it then types that login into the password form and taps login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Compared by identity, so each request is answered only the first time it is seen.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent resolves the manifest's launcher activity for the app's own package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch);
        String login = System.getProperty("login", "");
        for (Activity next = follow(activity); next != null; next = follow(activity)) {
            activity = next;
            // The value is split at every colon, so only the parts before and after the first
            // colon are typed.
            if (activity instanceof LoginActivity && login.contains(":")) {
                ((EditText) activity.findViewById(R.id.at_phone)).setText(login.split(":")[0]);
                ((EditText) activity.findViewById(R.id.et_password)).setText(login.split(":")[1]);
                System.out.println("typed the login of " + login.split(":")[0] + " and tapped login");
                activity.findViewById(R.id.btn_login).performClick();
                // Clearing the value keeps a later return to the login screen from typing it
                // again.
                login = "";
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the started component is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("showing: " + type.getSimpleName() + " \"" + activity.getTitle() + "\"");
        snapshot(activity, type.getSimpleName());
        return activity;
    }

    /** Lets the app run for up to five seconds; returns the activity it starts, or null. */
    private Activity follow(Activity activity) throws Exception {
        // Each step sleeps 50 ms of real time and advances the main looper clock by 100 ms, so 50
        // steps cover five seconds of looper time.
        for (int step = 0; step < 50; step++) {
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                System.out.println("user granted " + Arrays.toString(asked.requestedPermissions));
                // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every asked
                // permission is reported as granted.
                int[] granted = new int[asked.requestedPermissions.length];
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return open(started);
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    private static void snapshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The size is clamped to at least 1, because createBitmap rejects zero sizes when the
        // decor view has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens under the working directory if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
