/*
 * Holds the process-wide login and config state as static fields, and sets up toasts, Realm and
 * Retrofit when the process starts.
 */
package com.peldadex.lotus.base;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.peldadex.lotus.manager.RetrofitManager;
import com.peldadex.lotus.model.AppConfig;
import com.peldadex.lotus.model.UserInfo;
import com.peldadex.lotus.net.User;
import com.peldadex.lotus.util.ToastUtils;

import io.realm.Realm;

/**
 * 这是应用的全局自定义的Application类
 */
public class LotusApplication extends Application {
    public static User user;

    public static UserInfo userInfo;

    public static AppConfig appConfig;

    /**
     * Stays 0 until a token or SMS login succeeds and sets it from the balance.
     */
    public static long balanceCheck = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        ToastUtils.init(getApplicationContext());
        Realm.init(this);
        RetrofitManager.init();
    }
}
