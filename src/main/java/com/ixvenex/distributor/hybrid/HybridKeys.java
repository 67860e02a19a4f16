/*
 * String key names for hybrid messages: method, callback and share fields. The fields are public
 * and non-final, so any code can reassign them.
 */
package com.ixvenex.distributor.hybrid;

public class HybridKeys {
    
    public static String KEY_METHOD = "method";
    public static String KEY_CALLBACK = "callback";
    /////分享
    public static String KEY_SHARE_TITLE = "shareTitle";
    public static String KEY_SHARE_DESC = "shareDesc";
    public static String KEY_SHARE_IMG = "shareImg";
    public static String KEY_SHARE_URL = "shareUrl";
}
