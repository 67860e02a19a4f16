/*
 * Stores a LoginUser as one JSON string under a single shared-preferences key and reads it back.
 * LoginUserDataSource saves through it and then reloads, so listeners see the copy that came back
 * from storage.
 */
package com.ixvenex.distributor.core.login;

import android.text.TextUtils;

import com.android.module.base.util.JsonUtils;
import com.ixvenex.distributor.core.cache.PrefKeys;
import com.ixvenex.distributor.core.cache.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

class LoginUserStorage {
    private static String USER_ID_KEY = "userId";
    private static String USERNAME_KEY = "username";
    private static String TOKEN_KEY = "token";
    private static String DEVICE_KEY = "device";
    private static String BRANCH_ID_KEY = "branchId";
    private static String BRANCH_NAME_KEY = "branchName";
    private static String LEVEL_KEY = "level";
    private static String LEVEL_NAME_KEY = "levelName";
    private static String IS_PUBLISH_LESSON_KEY = "isPublishLesson";

    private static final String ACCESS_EXPIRES_IN_KEY = "access_expiresin";
    private static final String REFRESH_EXPIRES_IN_KEY = "refresh_expiresin";
    private static final String REFRESH_TOKEN_KEY = "refresh_token";

    /**
     * 存储user数据
     *
     * @param user
     */
    public static void save(LoginUser user) {
        // A null user is ignored and the stored value stays as it was.
        if (user != null) {
            String savedUserInfo = SharedPrefs.getInstance().getString(PrefKeys.LOGIN_USER_INFO_KEY, "");

            JSONObject json = new JSONObject();
            try {
                json.put(USER_ID_KEY, user.userId);
                json.put(USERNAME_KEY, user.username);
                json.put(TOKEN_KEY, user.token);
                json.put(DEVICE_KEY, user.device);
                json.put(ACCESS_EXPIRES_IN_KEY, user.mAccessExpiresIn);
                json.put(REFRESH_EXPIRES_IN_KEY, user.mRefreshExpiresIn);
                json.put(REFRESH_TOKEN_KEY, user.mRefreshToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Preferences are written only when the new JSON text differs from the stored text, so
            // saving an unchanged user skips the write.
            if (!TextUtils.equals(json.toString(), savedUserInfo)) {
                SharedPrefs.getInstance().put(PrefKeys.LOGIN_USER_INFO_KEY, json.toString());
            }
        }
    }

    /**
     * 加载user数据
     *
     * @return user数据
     */
    public static LoginUser load() {
        // Never returns null: with no saved string it returns an empty user, which isLoggedIn
        // reports as logged out. If parsing fails, fields read before the failure keep their
        // values and the rest stay null or zero.
        LoginUser user = new LoginUser();

        String savedUserInfo = SharedPrefs.getInstance().getString(PrefKeys.LOGIN_USER_INFO_KEY, "");
        if (!TextUtils.isEmpty(savedUserInfo)) {
            try {
                JSONObject json = new JSONObject(savedUserInfo);
                user.userId = JsonUtils.getString(json, USER_ID_KEY);
                user.username = JsonUtils.getString(json, USERNAME_KEY);
                user.token = JsonUtils.getString(json, TOKEN_KEY);
                user.device = JsonUtils.getString(json, DEVICE_KEY);
                // Missing expiry keys read as 0, and a missing refresh token reads as an empty
                // string rather than null.
                user.mAccessExpiresIn = json.optLong(ACCESS_EXPIRES_IN_KEY);
                user.mRefreshExpiresIn = json.optLong(REFRESH_EXPIRES_IN_KEY);
                user.mRefreshToken = json.optString(REFRESH_TOKEN_KEY);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }
}
