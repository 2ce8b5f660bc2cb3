/*
 * Robolectric tests of where the splash screen leads after a fresh install, after a stored login,
 * and after the phone-state permission is denied. The first two tests pass the expected next
 * activity class to LotusHost. The permission test feeds denials in through the framework's
 * dispatch path and flips the rationale flag between them, so it acts out a plain denial and then
 * a lasting one.
 */
package com.peldadex.lotus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensLoginAfterTheSplash() {
        LotusHost.start(LoginActivity.class);
    }

    @Test
    public void storedTokenLogsInAndOpensHome() {
        LotusHost.login("13800138000", "lotus123");
        SpUtils.put(RuntimeEnvironment.getApplication(), "user_balance", 0L);
        LotusHost.start(MainActivity.class);
        assertEquals("13800138000", LotusApplication.user.phone);
        // balanceCheck must be 99 below userInfo.balance: a balance of 5000 expects 4901.
        assertEquals(LotusApplication.userInfo.balance - 99, LotusApplication.balanceCheck);
    }

    /** The user's answer to the phone-state request, handed over as the system does it. */
    private static void deny(StartActivity start) {
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        // dispatchRequestPermissionsResult is a hidden Activity method, so it is reached by
        // reflection. It reads the two extras and calls onRequestPermissionsResult with request
        // code 8888, so the activity handles the answer as it would on a device.
        ReflectionHelpers.callInstanceMethod(start, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 8888), ClassParameter.from(Intent.class, answer));
    }

    @Test
    public void theSplashAsksAgainAfterADenialAndGoesOnOnceThePhoneStopsAsking() {
        // setup() takes the activity through create, start and resume before the first request is
        // read.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(start).getLastRequestedPermission();
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        deny(start);
        // This checks identity, not equality: a new request object shows that the splash asked
        // again after the first denial.
        assertNotSame(first, shadowOf(start).getLastRequestedPermission());
        // "don't ask again": the phone would deny every new request at once, so the app goes on without it
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        deny(start);
        LotusHost.next(start, LoginActivity.class);
    }
}
