package com.peldadex.lotus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.peldadex.lotus.activity.LoginActivity;
import com.peldadex.lotus.activity.MainActivity;
import com.peldadex.lotus.activity.StartActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StartActivity startGranted() {
        Application app = RuntimeEnvironment.getApplication();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start.onRequestPermissionsResult(8888, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        return start;
    }

    @Test
    public void freshInstallOpensLoginAfterTheSplash() {
        StartActivity start = startGranted();
        LotusHost.waitFor(() -> LotusApplication.appConfig != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        LotusHost.next(start, LoginActivity.class);
    }

    @Test
    public void storedTokenLogsInAndOpensHome() {
        LotusHost.login("13800138000", "lotus123");
        String token = SpUtils.getString(RuntimeEnvironment.getApplication(), "token", "");
        LotusApplication.user = null;
        SpUtils.put(RuntimeEnvironment.getApplication(), "token", token);
        StartActivity start = startGranted();
        LotusHost.waitFor(() -> LotusApplication.user != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNotNull(LotusHost.next(start, MainActivity.class));
    }
}
