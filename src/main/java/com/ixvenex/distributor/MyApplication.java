/*
 * Application subclass that keeps a static handle to itself, set in onCreate. On startup it
 * initializes the HTTP configuration and registers the network monitor receiver. It also exposes
 * screen metrics and a logout hook that rebuilds the common request headers.
 */
package com.ixvenex.distributor;

import android.app.Application;
import android.content.Context;

import com.ixvenex.distributor.core.http.HttpConfigManager;
import com.ixvenex.distributor.core.upgrade.rely.NetworkMonitorReceiver;

/**
 * 应用入口：初始化网络请求配置和网络状态监听
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Valid only after onCreate has run, since instance is assigned there.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        HttpConfigManager.getInstance().init();
        NetworkMonitorReceiver.register(this);
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public int getStatusBarHeight() {
        // getIdentifier returns 0 when the platform has no such dimen, and the method then reports
        // 0.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 登录失效：登录用户已被清空，重新初始化公共请求头，去掉旧的token
     */
    public void logout() {
        HttpConfigManager.getInstance().init();
    }
}
