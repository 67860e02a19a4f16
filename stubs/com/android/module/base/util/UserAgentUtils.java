// Stand-in for com.android.module.base.util.UserAgentUtils (the app's base module, not served by any registry): User-Agent header.
package com.android.module.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class UserAgentUtils {

    /** "appId/versionName (Linux; Android release; model)". */
    public static String getUserAgent(Context context, String appId) {
        String versionName = "";
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            if (name != null) {
                versionName = name;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (RuntimeException ignored) {
        }
        return appId + "/" + versionName + " (Linux; Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }
}
