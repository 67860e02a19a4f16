// Stand-in for com.android.module.base.util.TimeUtil (the app's base module, not served by any registry): time formatting.
package com.android.module.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /** Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone. */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
