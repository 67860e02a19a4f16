/*
 * Reads the installed version code, stores the path of a finished upgrade package in SharedPrefs,
 * and builds the Intent that hands such a package to the system installer.
 */
package com.ixvenex.distributor.core.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.ixvenex.distributor.MyApplication;
import com.ixvenex.distributor.core.cache.SharedPrefs;

import java.io.File;

/**
 * 版本号读取与安装包安装
 */
public class VersionUtils {

    /**
     * Must equal the authority of the FileProvider declared for the app, or getUriForFile throws
     * IllegalArgumentException.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.ixvenex.distributor.fileprovider";

    private static final String APK_PATH_KEY = "upgrade_apk_path";

    /**
     * 当前安装的版本号，读取失败返回0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 记录下载完成并校验通过的安装包路径
     */
    public static void recordApkPath(String path) {
        SharedPrefs.getInstance().put(APK_PATH_KEY, path);
    }

    /**
     * 打开安装包的Intent
     */
    public static Intent getInstallIntent(String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(MyApplication.getInstance(), FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }
}
