/*
 * Writes share images as JPEG files into a "share" folder under the app cache (external if
 * available, internal otherwise) and queues each saved path in MessageQueue. Call prepare before a
 * batch so images from an earlier share do not linger next to the new ones.
 */
package com.ixvenex.distributor.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvenex.distributor.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存本次分享的图片，保存后的路径放入 MessageQueue
 */
public class FileSaver {

    private static final String SHARE_DIR = "share";

    /**
     * 准备本次分享图片的文件夹：不存在则创建，已存在则清空
     */
    public static void prepare() {
        File dir = getShareDir(MyApplication.getInstance());
        // listFiles returns null if the folder cannot be read; only entries directly inside the
        // folder are removed.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 将图片以JPEG保存为 name.jpg，并把文件路径加入 MessageQueue；图片为空时不保存
     */
    public static void save(Context context, Bitmap bitmap, String name) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        File file = new File(getShareDir(context), name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 keeps maximum JPEG quality. The path is queued only after compress and
            // flush finish without an IOException, so a failed write never reaches the queue. A
            // repeated name overwrites the earlier file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            MessageQueue.getInstance().addMessage(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static File getShareDir(Context context) {
        // getExternalCacheDir returns null when shared storage is unavailable, hence the internal
        // fallback.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, SHARE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
