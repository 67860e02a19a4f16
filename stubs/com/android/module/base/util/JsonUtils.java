// Stand-in for com.android.module.base.util.JsonUtils (the app's base module, not served by any registry): JSON reading.
package com.android.module.base.util;

import org.json.JSONObject;

public class JsonUtils {

    /** The value at key as a string; null when absent or JSON null. */
    public static String getString(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }
}
