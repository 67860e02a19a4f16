/*
 * Builds file paths for downloaded tools, videos and images under a cache root chosen once at
 * class load, preferring the external cache when storage is mounted. Each category has its own
 * subdirectory, which is created on every lookup. Each file is named from a hash of its url plus
 * the url's extension.
 */
package com.ixvenex.distributor.core.cache;

import android.os.Environment;
import android.text.TextUtils;

import com.android.module.base.util.FileUtils;
import com.android.module.base.util.HashUtils;
import com.ixvenex.distributor.MyApplication;
import com.ixvenex.distributor.constant.Constants;

import java.io.File;

/** 资源缓存路径获得 */

public class ResourceDirectory {

    /**
     * Public and not final, so other code can repoint it; every directory getter reads it again on
     * each call.
     */
    public static File baseDir;
    static {
        if (TextUtils.equals(Environment.getExternalStorageState(),
            Environment.MEDIA_MOUNTED)) {
            baseDir = MyApplication.getInstance().getExternalCacheDir();
            // getExternalCacheDir can return null even while storage reports mounted, and the
            // internal cache is used in that case.
            if (baseDir == null || TextUtils.isEmpty(baseDir.getPath()) ) {
                baseDir = MyApplication.getInstance().getCacheDir();
            }
        } else {
            baseDir = MyApplication.getInstance().getCacheDir();
        }
    }
    /** 资源目录 tools ,video, image */
    public static final String TOOLS_DIR = "tools";
    public static final String VIDEO_DIR = "video";
    public static final String IMAGE_DIR = "image";

    public static String getResourcePath(Constants.DownloadResourceType type, String url) {
        // Plain concatenation relies on the type directory ending with a separator, which each of
        // the three category getters appends.
        return getTypeDir(type) + uniqueFileName(url);
    }

    public static String getTypeDir(Constants.DownloadResourceType type) {
        // This value is kept only when no case matches, and this root path carries no trailing
        // separator.
        String path = baseDir.getAbsolutePath();
        switch (type) {
            case TOOLS:
                path = getToolsDir();
                break;
            case VIDEO:
                path = getVideoDir();
                break;
            case IMAGE:
                path = getImageDir();
                break;
        }
        return path;
    }

    /**
     * 文件名为 url 的哈希值加上 url 最后一段路径中最后一个 "." 之后的扩展名
     */
    public static String uniqueFileName(String url) {
        // A url whose last path segment has no "." gets no extension, so the name is the bare hash.
        String extension = "";
        int dotPos = url.lastIndexOf(".");
        // For .../a/pic.png the extension is .png; any query after it stays attached, so
        // pic.png?s=1 yields .png?s=1.
        if (dotPos > url.lastIndexOf("/")) {
            extension = url.substring(dotPos);
        }

        return HashUtils.hash(url) + extension;
    }

    public static String toolsFilePath(String url) {
        // A null or empty url comes back unchanged instead of a path, the same as in the video and
        // image variants.
        if(!TextUtils.isEmpty(url)){
            String toolDir = getToolsDir();
            File file = new File(toolDir, uniqueFileName(url));
            return file.getAbsolutePath();

        }
        return url;
    }

    public static String getToolsDir() {
        String path = new File(baseDir, TOOLS_DIR).getAbsolutePath() + File.separator;
        FileUtils.createOrExistsDir(path);
        return path;
    }

    public static String videoFilePath(String url) {
        if(!TextUtils.isEmpty(url)){
            String videoDir = getVideoDir();
            File file = new File(videoDir, uniqueFileName(url));
            return file.getAbsolutePath();
        }
        return url;
    }

    public static String getVideoDir() {
        String path = new File(baseDir, VIDEO_DIR).getAbsolutePath() + File.separator;
        FileUtils.createOrExistsDir(path);
        return path;
    }

    public static String imageFilePath(String url) {
        if(!TextUtils.isEmpty(url)){
            String imageDir = getImageDir();
            File file = new File(imageDir, uniqueFileName(url));
            return file.getAbsolutePath();
        }
        return url;
    }

    public static String getImageDir() {
        String path = new File(baseDir, IMAGE_DIR).getAbsolutePath() + File.separator;
        FileUtils.createOrExistsDir(path);
        return path;
    }

}
