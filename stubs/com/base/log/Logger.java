// Stand-in for com.base.log.Logger (a logging helper not served by any registry): hands on to android.util.Log.
package com.base.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "Logger";

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void debug(Object message) {
        Log.d(TAG, String.valueOf(message));
    }
}
