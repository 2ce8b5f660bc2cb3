package com.peldadex.lotus;

import static org.junit.Assert.assertEquals;

import com.peldadex.lotus.activity.LoginActivity;
import com.peldadex.lotus.activity.MainActivity;
import com.peldadex.lotus.base.LotusApplication;
import com.peldadex.lotus.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(LotusApplication.userInfo.balance - 99, LotusApplication.balanceCheck);
    }
}
