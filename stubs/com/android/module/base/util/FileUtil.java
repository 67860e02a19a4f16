// Stand-in for com.android.module.base.util.FileUtil (the app's base module, not served by any registry): file helpers.
package com.android.module.base.util;

import java.io.File;

public class FileUtil {

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(String path) {
        return FileUtils.deleteFile(path);
    }

    /** Creates the folder and its parents when missing. */
    public static boolean createDirs(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
