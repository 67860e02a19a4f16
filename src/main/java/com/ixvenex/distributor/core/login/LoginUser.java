/*
 * Holds one login session: user id, name, access token, device, the two expiry values and the
 * refresh token. LoginUserDataSource hands callers and listeners clones of its instance, so they
 * never share it.
 */
package com.ixvenex.distributor.core.login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户信息
 */
public class LoginUser implements Serializable {
    public String userId;
    /**
     * Gson maps this field from the JSON key loginName, but LoginUserStorage writes and reads it
     * under its own key, username.
     */
    @SerializedName("loginName")
    public String username;
    public String token;
    public String device;
    /**
     * accesstoken超时时间
     */
    @SerializedName("tokenTime")
    public long mAccessExpiresIn;

    /**
     * refreshtoken超时时间
     */
    public long mRefreshExpiresIn;
    /**
     * refreshtoken
     */
    public String mRefreshToken;

    /**
     * Clears every session field except username; with token and userId null, LoginUserDataSource
     * treats the user as logged out.
     */
    public void reset() {
        userId = null;
        token = null;
        device = null;
        mAccessExpiresIn = 0;
        mRefreshExpiresIn = 0;
        mRefreshToken = null;
    }

    @Override
    public LoginUser clone() {
        LoginUser user = new LoginUser();
        user.userId = userId;
        user.username = username;
        user.token = token;
        user.device = device;
        user.mAccessExpiresIn = mAccessExpiresIn;
        user.mRefreshExpiresIn = mRefreshExpiresIn;
        user.mRefreshToken = mRefreshToken;
        return user;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("userId = ").append(userId).append("\n");
        sb.append("username = ").append(username).append("\n");
        sb.append("token = ").append(token).append("\n");
        sb.append("device = ").append(device).append("\n");
        sb.append("level = ").append(android.R.attr.level).append("\n");
        sb.append("accessexpiresin = ").append(mAccessExpiresIn).append("\n");
        sb.append("refreshexpiresin = ").append(mRefreshExpiresIn).append("\n");
        sb.append("refreshtoken = ").append(mRefreshToken).append("\n");
        return sb.toString();
    }
}
