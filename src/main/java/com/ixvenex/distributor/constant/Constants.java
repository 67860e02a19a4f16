/*
 * Gathers app-wide constants: preference key strings, identifiers, interface status codes,
 * numbered levels and the categories that decide where downloaded resources are placed. The
 * identifier fields are mutable statics, unlike the keys and codes.
 */
package com.ixvenex.distributor.constant;

public class Constants {

    //引导页版本key
    public static final String GUIDE_PAGE_VERSION_KEY = "key_guidepage_versioncode";

    //区别是否是否第一次安装该应用
    public static String IS_FIRST_VISIT = "is_first_visit";

    /**
     * Not final, so these four values and IS_FIRST_VISIT can be reassigned at runtime, and every
     * reader sees the latest assignment.
     */
    public static String APP_ID = "10001";

    public static String CHANNEL = "channel_unknown";

    public static String SDK_KEY = "YOUR_SDK_KEY";

    public static String DEVICE_GUID = "YOUR_DEVICE_GUID";

    public static String ANALYTICS_KEY = "YOUR_ANALYTICS_KEY";

    //接口的状态码
    public static class ErrorCode {
        //接口返回成功
        public static final int CODE_OK = 0;
        //接口返回失败
        public static final int CODE_FAIL = 999;
        //接口请求超时
        public static final int CODE_TIMEOUT = 1000;
        //token过期
        public static final int CODE_TOKEN_EXPIRED = 20004;

        public static final int CODE_ACCOUNT_ERROR = 1207;

        public static final int CODE_SERVER_ERROR = 1262;
    }

    public static class Level {
        public static final int LEVEL_1 = 1;
        public static final int LEVEL_2 = 2;
        public static final int LEVEL_3 = 3;
        public static final int LEVEL_4 = 4;
    }


    //下载资源类别
    public static enum DownloadResourceType{
        /**
         * ResourceDirectory.getTypeDir maps each of these to its own cache subdirectory.
         */
        TOOLS,  //工具
        VIDEO,  //视频
        IMAGE   //图片
    }

}
