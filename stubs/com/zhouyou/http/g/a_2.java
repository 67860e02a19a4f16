// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): its logger, handing on to android.util.Log.
package com.zhouyou.http.g;

import android.util.Log;

public class a_2 {
    private static volatile String tag = "RxEasyHttp";
    private static volatile boolean enabled = true;

    /** Sets the tag and whether anything is logged (EasyHttp.a(String, boolean)). */
    public static void a(String newTag, boolean log) {
        tag = newTag;
        enabled = log;
    }

    /** Logs an information line. */
    public static void c(String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
