// Stand-in for com.b.b.a_2 (an obfuscated logging helper not served by any registry): hands on to android.util.Log.
package com.b.b;

import android.util.Log;

public class a_2 {

    private static final String TAG = "a_2";

    // Logs a debug message.
    public static void b(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    // Logs an error message.
    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
