/*
 * Defines the string keys that screens use to put and read extras when passing type, id, title,
 * url, model and image data between them.
 */
package com.ixvenex.distributor.constant;

public class IntentKeys {

    // 各个展示type
    public static final String TYPE_KEY = "key_type";
    /**
     * Every key string here must stay distinct, since two equal keys would overwrite each other's
     * extra in the same bundle.
     */
    public static final String TYPE2_KEY = "key_type2";
    public static final String ID_KEY = "key_id";

    //进入视频详情播放的视频model
    public static final String VIDEO_MODEL_KEY = "key_video_model";

    //首页内容详情页面title
    public static final String TITLE_KEY = "key_title";

    //webview 浏览器url
    public static final String URL_KEY = "key_url";
    //webview 浏览器文件path
    public static final String BROWSER_PATH_KEY = "key_browser_path";
    //webview 浏览器title
    public static final String BROWSER_TITLE_KEY = "key_browser_title";

    //webview 显示的model
    public static final String MODEL_KEY = "key_model";

    //单张图片详情展示的图片url,跟，资源id
    public static final String IMAGE_URL_KEY = "key_image_url";
    public static final String IMAGE_RES_KEY = "key_image_res";

}
