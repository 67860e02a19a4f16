/*
 * Base for objects that keep a userId field in step with the logged-in user; each instance
 * registers itself as a listener when constructed, then sets or clears the id on every change
 * notice.
 */
package com.ixvenex.distributor.core.login;

import android.text.TextUtils;

/**
 * 描述：<p> 随登陆用户变化同步userId的基类
 * </p>
 */

public abstract class LoginUserAware implements LoginUserDataSource.LoginStateListener {
    /**
     * userid
     */
    protected String userId;

    public LoginUserAware() {
        LoginUserDataSource.getInstance().addListener(this);
    }

    /**
     * 登陆userID
     *
     * @param userId userid
     */
    protected void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 清除userId
     */
    protected void clearUserId() {
        this.userId = null;
    }

    @Override
    public void onUserChanged(LoginUser user) {
        if (LoginUserDataSource.getInstance().isLoggedIn()) {
            if (!TextUtils.equals(user.userId, userId)) {
                setUserId(user.userId);
            }
        } else if (!TextUtils.isEmpty(userId)) {
            clearUserId();
        }
    }
}
