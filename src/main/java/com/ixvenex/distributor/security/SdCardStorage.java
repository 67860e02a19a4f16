/*
 * Reads and writes whole text files on external storage and acts only when storage is mounted.
 * Failures are logged, and a read that cannot run returns an empty string.
 */
package com.ixvenex.distributor.security;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.module.base.util.FileUtils;

public class SdCardStorage {

  public static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
  public static final String devDataPath = externalRoot + "/.jx/dev.data";

  public static void saveFile(String filePath, String fileContent) {
    try {
      if (isSdCardMounted() && FileUtils.createOrExistsFile(filePath)) FileUtils.writeFileFromString(filePath, fileContent);
    } catch (final Exception e) {
      Log.e("SdCardStorage", e.toString(), e);
    }
  }

  public static String readFile(String filePath) {
    try {
      // If createOrExistsFile returns false, the read is skipped and an empty string is returned.
      if (isSdCardMounted() && FileUtils.createOrExistsFile(filePath)) {
        return FileUtils.readFile(filePath, "UTF-8").toString();
      }
    } catch (final Exception e) {
      Log.e("SdCardStorage", e.toString(), e);
    }
    return "";
  }

  public static boolean isSdCardMounted() {
    String sdcardState = Environment.getExternalStorageState();
    boolean sdCardExist =
        !TextUtils.isEmpty(sdcardState) && (sdcardState.equals(android.os.Environment.MEDIA_MOUNTED)) && Environment
            .getExternalStorageDirectory() != null;
    // The result is logged on every check, so each read and write adds a debug line.
    Log.d("SdCardStorage", "deviceId sdcard state:" + sdCardExist);
    return sdCardExist;
  }
}
