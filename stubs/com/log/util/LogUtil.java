// Stand-in for com.log.util.LogUtil (a logging helper not served by any registry): hands on to android.util.Log.
package com.log.util;

import android.util.Log;

import java.util.Arrays;

public class LogUtil {

    public static void debug(String tag, Object[] messages) {
        Log.d(tag, messages == null ? "null" : join(messages));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    static String join(Object[] messages) {
        if (messages.length == 1) {
            return String.valueOf(messages[0]);
        }
        return Arrays.toString(messages);
    }
}
