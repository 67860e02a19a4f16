// Stand-in for com.common.log.LogUtil (a logging helper not served by any registry): hands on to android.util.Log.
package com.common.log;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void debug(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
