/*
 * Base for receivers of the user-info-changed local broadcast; each matching broadcast hands the
 * subclass the current login state and a cloned copy of the user.
 */
package com.ixvenex.distributor.core.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 描述：<p> 登陆状态变化广播监听器 </p>
 */
public abstract class LoginReceiver extends BroadcastReceiver {
    public abstract void onLoginStateChanged(boolean isLoggedIn, LoginUser loginUser);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(LoginUserDataSource.ACTION_USER_INFO_CHANGED)) {
            onLoginStateChanged(LoginUserDataSource.getInstance().isLoggedIn(), LoginUserDataSource.getInstance().getUser());
        }
    }
}
