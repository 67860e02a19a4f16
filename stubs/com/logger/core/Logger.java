// Stand-in for com.logger.core.Logger (a logging helper not served by any registry): hands on to android.util.Log.
package com.logger.core;

import android.util.Log;

import java.util.Arrays;

public class Logger {

    private static final String TAG = "Logger";

    public static void debug(String tag, Object[] messages) {
        String text;
        if (messages == null) {
            text = "null";
        } else if (messages.length == 1) {
            text = String.valueOf(messages[0]);
        } else {
            text = Arrays.toString(messages);
        }
        Log.d(tag, text);
    }

    public static void debug(Object message) {
        Log.d(TAG, String.valueOf(message));
    }
}
