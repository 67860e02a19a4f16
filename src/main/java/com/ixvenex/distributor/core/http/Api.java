/*
 * Relative endpoint paths for app startup, version check, login and the login SMS code, resolved
 * against the base URL set in HttpConfigManager.init.
 */
package com.ixvenex.distributor.core.http;

public class Api {
    /**
     * 启动
     */
    public static final String REQUEST_STARTUP = "/api/sys/app/start";
    /**
     * 版本更新
     */
    public static final String REQUEST_UPGRADE = "/api/sys/app/version";

    /**
     * 登陆
     */
    public static final String REQUEST_USER_LOGIN = "/user/userLogin";

    /**
     * 登陆短信验证码
     */
    public static final String REQUEST_USER_SENDSMS = "user/sendMobileCode";
}
