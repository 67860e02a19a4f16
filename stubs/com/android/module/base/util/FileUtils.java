// Stand-in for com.android.module.base.util.FileUtils (the app's base module, not served by any registry): file helpers.
package com.android.module.base.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

    /** Deletes a file, or a folder with everything in it. True when nothing is left at path. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean createOrExistsDir(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.exists() ? dir.isDirectory() : dir.mkdirs();
    }

    public static boolean createOrExistsFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    /** Renames path to newPath; a bare name (no separator) stays in the same folder. */
    public static boolean renameFile(String path, String newPath) {
        if (path == null || newPath == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        File target = newPath.indexOf(File.separatorChar) >= 0
                ? new File(newPath) : new File(file.getParentFile(), newPath);
        if (target.equals(file)) {
            return true;
        }
        if (target.exists() && !delete(target)) {
            return false;
        }
        return file.renameTo(target);
    }

    /** Writes content to path (replacing what was there) as UTF-8. */
    public static boolean writeFileFromString(String path, String content) {
        if (path == null || content == null || !createOrExistsFile(path)) {
            return false;
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(path, false), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Reads the whole file in the given charset; null when it cannot be read. */
    public static StringBuilder readFile(String path, String charsetName) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    charsetName == null ? "UTF-8" : charsetName));
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb;
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
