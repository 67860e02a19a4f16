/*
 * Lets guarded code run only while someone is logged in: a logged-out caller gets false, and the
 * login screen is opened for it.
 */
package com.ixvenex.distributor.core.login;

import android.content.Context;

import com.ixvenex.distributor.ui.activity.LoginActivity;

/**
 * 描述：<p> 登陆守卫，在进入方法体体前调用该类，确保用户已经登陆</p>
 */
public class LoginGuard {

    /**
     * 确保已经登陆，否则自动启动登陆页面
     *
     * @return 当前状态是否已经登陆
     */
    public static boolean ensureLoggedIn(Context context) {
        if (LoginUserDataSource.getInstance().isLoggedIn()) {
            return true;
        } else {
            LoginActivity.start(context);
            return false;
        }
    }
}
