// Stand-in for com.base.log.LogUtil (a logging helper not served by any registry): hands on to android.util.Log.
package com.base.log;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
