/*
 * Collects key names for saved settings, login and token data, plus a zero default version.
 * GUIDE_PAGE_VERSION_KEY holds the same string as Constants.GUIDE_PAGE_VERSION_KEY, so either
 * constant reaches one stored entry.
 */
package com.ixvenex.distributor.core.cache;

public class PrefKeys {

    public static final String UPGRADE_INFO_KEY = "upgrade_info";

    public static final String UPGRADE_IGNORE_VERSION_KEY = "upgrade_ignore_versioncode";

    /**
     * An int, so it fits readers such as SharedPrefs.getInt, which take a boxed Integer default.
     */
    public static final int DEFAULT_VERSION = 0;

    //键盘高度
    public static final String KEYBOARD_HEIGHT_KEY = "keyboard_height";

    // 保存的登录用户基本信息
    public static final String LOGIN_USER_INFO_KEY = "key_login_userinfo";

    //token 信息
    public static final String ACCESS_TOKEN_KEY = "UNIT_ACCESSTOKEN";
    //保存的系统配置信息
    public static final String HTTP_CONFIG_ACCESS_TIME_KEY = "key_httpconfig_accesstime";
    public static final String HTTP_CONFIG_KEY = "key_httpconfig";
    public static final String CHANNEL_ID_KEY = "key_channel_id";

    //添加天气首页的快捷方式
    public static final String WEATHER_SHORTCUT_KEY = "key_weather_addshortcut";
    public static final String WEATHER_AGREE_PUBLISH_KEY = "key_wether_agreepublish";

    //引导页版本key
    public static final String GUIDE_PAGE_VERSION_KEY = "key_guidepage_versioncode";

    //移动网络自动播放
    public static final String MOBILE_NET_PLAY_KEY = "key_mobile_net_play";
}
