/*
 * Stores Java-serialized objects as files under the app cache directory, with one folder per
 * logged-in user keyed by platform id. saveObject replaces a file with one object and loadObject
 * reads it back, deleting the file when it cannot be read. Errors are logged rather than thrown.
 */
package com.ixvenex.distributor.core.cache;

import android.util.Log;

import com.android.module.base.util.FileUtils;
import com.ixvenex.distributor.MyApplication;
import com.ixvenex.distributor.core.login.LoginUserDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataCacheHelper {

    /**
     * Resolved once at class load, so the application instance must already exist by then.
     */
    private static final String cacheRoot = MyApplication.getInstance().getCacheDir().getAbsolutePath();

    private static String userCacheDir() {
        // Not created here; the mkdirs call in searchCacheDir makes it along with the search
        // child.
        File file = new File(cacheRoot, String.valueOf(LoginUserDataSource.getInstance().getPlatformId()));
        return file.getAbsolutePath();
    }

    public static String searchCacheDir(){
        File file = new File(userCacheDir(), "search");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static void saveObject(String path, Object object){
        // The old file is removed first, so a failed write leaves no earlier value behind; the
        // object and everything it references must be Serializable.
        FileUtils.deleteFile(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.flush();
            oos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DataCacheHelper", "msg:" + e.toString());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("DataCacheHelper", "msg2:" + e.getMessage());
            }
        }
    }

    public static void deleteFile(String path){
        FileUtils.deleteFile(path);
    }

    /**
     * Returns null when the file is missing or unreadable. The cast is unchecked, so a type
     * mismatch shows up at the caller's assignment.
     */
    public static <T> T loadObject(String path){
        T obj = null;
        FileInputStream fis = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                obj = (T) ois.readObject();
                ois.close();
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unreadable file is removed, so later loads return null at once.
            FileUtils.deleteFile(path);
        } finally {
            try {
                if (fis != null) {
                    // Runs when readObject throws too. Closing an already closed stream does nothing.
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
