/*
 * Resolves one cache root when the class loads and builds directory paths under it for upgrades
 * and resources. Each getter creates its directory before returning the path. The root is chosen
 * only once, so later storage changes don't move it.
 */
package com.ixvenex.distributor.core.upgrade.rely;

import android.os.Environment;
import android.text.TextUtils;

import com.android.module.base.util.FileUtil;
import com.ixvenex.distributor.MyApplication;

import java.io.File;

public class CachePath {
    
    /**
     * Public and mutable: assigning it redirects every path built afterwards.
     */
    public static File cacheDir = null;
    
    static {
        // External cache is used only when storage is mounted and it yields a non-empty path;
        // otherwise the internal cache dir is used.
        String state = Environment.getExternalStorageState();
        if (TextUtils.equals(state, Environment.MEDIA_MOUNTED)) {
            cacheDir = MyApplication.getInstance().getExternalCacheDir();
            if (cacheDir == null || TextUtils.isEmpty(cacheDir.getPath())) {
                cacheDir = MyApplication.getInstance().getCacheDir();
            }
        } else {
            cacheDir = MyApplication.getInstance().getCacheDir();
        }
    }
    
    public static String getUpgradeDir() {
        String dir = cacheDir.getAbsolutePath() + "/upgrade";
        FileUtil.createDirs(dir);
        return dir;
    }
    
    public static String getResourceDir() {
        String dir = cacheDir.getAbsolutePath() + "/resource/";
        FileUtil.createDirs(dir);
        return dir;
    }
    
    public static String getVersionedResourceDir(long major, long minor) {
        // With major 2 and minor 5 this gives <root>/resource/2/5/, ending in a slash like the
        // resource dir; the upgrade dir has no trailing slash.
        String dir = cacheDir.getAbsolutePath() + "/resource/" + major + "/" + minor + "/";
        FileUtil.createDirs(dir);
        return dir;
    }
}
