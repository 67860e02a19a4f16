/*
 * Asks the launcher to pin a home-screen shortcut that opens LogoSloganActivity as a launcher
 * entry, using the app name and launcher icon; it does nothing when pinning is unsupported.
 */
package com.ixvenex.distributor.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

import com.ixvenex.distributor.R;
import com.ixvenex.distributor.ui.activity.LogoSloganActivity;

/**
 * 桌面快捷方式
 */
public class ShortcutUtil {

    /**
     * Fixed ID, so repeated requests describe the same shortcut rather than adding new ones.
     */
    private static final String SHORTCUT_ID = "app_launcher";

    /**
     * 在桌面添加打开本应用的快捷方式，启动器不支持时不做处理
     */
    public static void addShortcut(Activity activity) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            return;
        }
        Intent launchIntent = new Intent(activity, LogoSloganActivity.class);
        // ShortcutInfoCompat requires the intent to carry an action, so ACTION_MAIN is set
        // explicitly.
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        String label = activity.getString(R.string.app_name);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, SHORTCUT_ID)
                .setIntent(launchIntent)
                .setShortLabel(label)
                .setLongLabel(label)
                .setIcon(IconCompat.createWithResource(activity, R.mipmap.ic_launcher))
                .build();
        // The launcher may still ask the user to confirm; the null callback means no result is
        // reported back.
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }
}
