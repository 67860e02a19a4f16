// Stand-in for com.debug.log.LogHelper (a logging helper not served by any registry): hands on to android.util.Log.
package com.debug.log;

import android.util.Log;

public class LogHelper {

    private static final String TAG = "LogHelper";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
