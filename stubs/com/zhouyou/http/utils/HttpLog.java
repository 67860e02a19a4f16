// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): its logger, handing on to android.util.Log.
package com.zhouyou.http.utils;

import android.util.Log;

public class HttpLog {
    private static volatile String tag = "RxEasyHttp";
    private static volatile boolean enabled = true;

    /** Sets the tag and whether anything is logged (EasyHttp.debug(String, boolean)). */
    public static void configure(String newTag, boolean log) {
        tag = newTag;
        enabled = log;
    }

    /** Logs an information line. */
    public static void i(String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
