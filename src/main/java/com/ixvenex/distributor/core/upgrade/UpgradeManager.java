/*
 * Downloads the full upgrade package into a cache file, resuming where possible, verifies its MD5
 * and reports each stage through one status-bar notification and an optional listener.
 * startDownload creates or reuses a DownloadThread. The thread picks resume or restart from the
 * local file length, sends a ranged GET and reports whole-percent progress. Reaching 100 runs the
 * MD5 check, which either records the path and offers installation or deletes the file and reports
 * failure. After the last retry fails, a flag makes the next Wi-Fi change start over.
 */
package com.ixvenex.distributor.core.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.module.base.util.FileUtils;
import com.android.module.base.util.Md5Utils;
import com.ixvenex.distributor.MyApplication;
import com.ixvenex.distributor.R;
import com.ixvenex.distributor.core.upgrade.rely.CachePath;
import com.ixvenex.distributor.core.upgrade.rely.NetworkMonitorReceiver;
import com.ixvenex.distributor.core.upgrade.rely.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 升级管理
 */
public class UpgradeManager {
    private static final String TAG = UpgradeManager.class.getSimpleName();
    /**
     * A single fixed id, so every notify call replaces the same status-bar entry instead of adding
     * another; it also serves as the PendingIntent request code.
     */
    private static final int NOTIFICATION_ID = "JIEXIAO_UPGRADE".hashCode();
    private static UpgradeManager instance;

    private Context context;
    private int iconRes = 0;

    private DownloadThread downloadThread;                  // 下载线程
    private String filePrefix = "jiajia";                   // 升级文件前缀
    private String title;                           // 在状态栏显示的app名字
    private String appName = "价价";                // app名字

    private UpgradeOutputParams params;                     // 升级参数信息
    private NotificationManager notificationManager;        // 系统状态栏通知类
    private Notification notification;                      // 状态栏通知Bar
    private UpgradeListener listener;                       // 升级更新的监听器
    private Bitmap largeIcon = null;
    // 下载失败后等待网络恢复重试
    private AtomicBoolean retryPending = new AtomicBoolean(false);

    /**
     * Other network types leave a pending retry waiting, so a failed download restarts only when
     * Wi-Fi comes back.
     */
    private NetworkMonitorReceiver.NetworkListener networkListener = new NetworkMonitorReceiver.NetworkListener() {
        @Override
        public void onNetworkChanged(int networkType) {
            if (retryPending.get() && networkType == ConnectivityManager.TYPE_WIFI) {
                retryPending.set(false);
                startDownload();
            }
        }
    };

    /**
     * Uses the application context, so the manager does not depend on the service or screen that
     * first asked for it.
     */
    private UpgradeManager(UpgradeOutputParams params) {
        this.params = params;
        context = MyApplication.getInstance();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        iconRes = R.mipmap.ic_launcher;
        largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NetworkMonitorReceiver.addListener(networkListener);
    }

    /**
     * singleton 单列实例
     * 注意每次单例模式,都会跟新新的参数
     */
    public static UpgradeManager getInstance(UpgradeOutputParams params) {
        if (instance == null) {
            synchronized (UpgradeManager2.class) {
                if (instance == null) {
                    instance = new UpgradeManager(params);
                    return instance;
                }
            }
        }
        instance.params = params;
        instance.title = null;

        return instance;
    }

    /**
     * 设置回调方法
     */
    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * 开始下载新版本
     */
    public void startDownload() {
        if (NetworkUtils.isNetworkConnected(MyApplication.getInstance())) {
            if (downloadThread == null || downloadThread.getState() == Thread.State.TERMINATED) {
                downloadThread = new DownloadThread(params.getFullPackageUrl());
            }
            downloadThread.retryCount = 0;
            if (downloadThread.getState() == Thread.State.NEW) {
                downloadThread.start();
            } else {
                downloadThread.notifyProgress();
            }
        }
    }

    /**
     * Returns the current thread, creating one when none exists but not starting it.
     */
    public DownloadThread getDownloadThread() {
        synchronized (this) {
            if (downloadThread == null) {
                downloadThread = new DownloadThread(params.getFullPackageUrl());
            }
            return downloadThread;
        }
    }

    /**
     * 下载线程
     */
    public class DownloadThread extends Thread {
        private String url;                                     // 下载链接

        private long downloadedBytes;                                 // 已下载大小
        private String filePath;                                // 保存的全量包路径

        public AtomicBoolean running = new AtomicBoolean(false);
        /**
         * Number of retries taken so far; startDownload resets it before each request.
         */
        public int retryCount = 0;
        private int lastProgress = 0;

        public DownloadThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            HttpURLConnection con = null;
            InputStream bis = null;
            RandomAccessFile raf = null;
            byte[] buffer = new byte[1024];

            try {
                running.set(true);

                // 创建文件
                File file = getApkFile();
                filePath = file.getAbsolutePath();
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                        Log.e(TAG, "upgrade createNewFile is fail : " + e);
                    }
                }

                // 判断是否已经下载完成
                raf = new RandomAccessFile(file, "rw");
                // The local length decides the mode: equal to the expected size means complete,
                // shorter means resume from that offset, longer means delete and restart at 0. For
                // example, 4,000,000 of 10,000,000 bytes on disk sends Range bytes=4000000- and
                // starts progress at 40.
                long length = file.length();
                if (params.getFullPackageSize() == length) {
                    // 已下载完毕，直接安装
                    handleProgress(100);
                    // The early return still runs the finally block, which closes the file and
                    // clears the manager's thread reference.
                    return;
                } else if (params.getFullPackageSize() > length) {
                    // 断点续传
                    downloadedBytes = length;
                } else {
                    // 不能断点续传，干掉文件，从头开始下载
                    if (raf != null) {
                        raf.close();
                    }

                    // f > s 异常情况，干掉文件
                    FileUtils.deleteFile(filePath);
                    file = getApkFile();

                    // 创建文件
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (Exception e) {
                            Log.e(TAG, "upgrade createNewFile is fail : " + e);
                        }
                    }
                    // The restarted file is reopened in rwd mode, so every content write reaches
                    // storage synchronously, unlike the rw handle used when resuming.
                    raf = new RandomAccessFile(file, "rwd");
                    downloadedBytes = 0;
                }

                // 开始下载文件
                URL urlx = new URL(url);
                con = (HttpURLConnection) urlx.openConnection();
                con.setDoOutput(false);
                con.setDoInput(true);
                con.setRequestMethod("GET");
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);           //自动处理重定向
                con.setConnectTimeout(10 * 1000);
                con.setReadTimeout(5 * 1000);
                con.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                // Percent is measured against the expected full size, not the response length, so
                // a resumed download continues from its true position.
                lastProgress = (int) (downloadedBytes * 100L / params.getFullPackageSize());
                handleProgress(lastProgress);
                bis = con.getInputStream();
                // For a ranged reply this is only the remaining byte count; -1 means the length is
                // unknown and is treated as a failed attempt.
                contentLength = con.getContentLength();                          // 文件大小（增量）
                if (contentLength < 0) {
                    throw new RuntimeException("资源文件异常");
                }
                // When resuming, any status other than 206 Partial Content means the body holds
                // the whole file, so the file is truncated and writing starts at 0.
                if (downloadedBytes > 0 && con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // 服务器未按Range续传，返回的是整个文件，从头写入
                    downloadedBytes = 0;
                    raf.setLength(0);
                }

                raf.seek(downloadedBytes);
                int c;
                while ((c = bis.read(buffer)) != -1) {
                    raf.write(buffer, 0, c);
                    downloadedBytes += c;
                    int curProgress = (int) (downloadedBytes * 100L / params.getFullPackageSize());
                    Log.d(TAG, "curProgress:" + curProgress + " | progress:" + lastProgress);
                    // Only whole-percent increases are reported, so 1 KB reads do not each post a
                    // notification; reaching 100 starts verification from inside this loop.
                    if (curProgress > lastProgress) {
                        handleProgress(curProgress);
                        lastProgress = curProgress;
                    }
                }
            } catch (Exception e) {
                // With retryCount at 0, 1 and 2 the count rises and run is entered again, so there
                // are four attempts in all. On the fourth failure the failure notice is shown, the
                // Wi-Fi retry flag is set and the listener gets false.
                Log.e(TAG, "upgrade download is fail : " + e);
                if (retryCount > 2) {
                    showDownloadFailed();
                    retryPending.set(true);
                    if (listener != null) {
                        listener.onFinished(false);
                    }
                } else {
                    retryCount++;
                    run();
                }
            } finally {
                // 读取文件完成，关闭流
                running.set(false);
                // Clearing the field lets the next startDownload create a fresh thread; the
                // finally block of every nested retry clears it too.
                downloadThread = null;
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                    if (con != null) {
                        con.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Repaints the notification with the last reported percent without calling the listener.
         */
        public void notifyProgress() {
            showProgress(lastProgress);
        }
    }

    //  文件大小（增量）
    private long contentLength;

    /**
     * 进行的进度发生改变的时候，回调
     *
     * @param progress
     */
    private void handleProgress(int progress) {
        // 100 signals completion, whether from the already-complete check or from the final bytes
        // of the loop. It goes to MD5 verification rather than onProgress, so listeners never
        // receive 100 there.
        if (progress == 100) {
            verifyDownload();
            UpgradeManager2.stopUpgradeService();
        } else {
            showProgress(progress);
            if (listener != null) {
                listener.onProgress(progress);
            }
        }
    }

    /**
     * 校验文件
     */
    private void verifyDownload() {
        // 对下载的文件进行md5简单校验
        try {
            // On a match with the expected MD5, the path is recorded for installation and the
            // listener gets true; on a mismatch or an IOException while hashing, the file is
            // deleted and the listener gets false.
            String md5String = Md5Utils.getFileMd5(getApkFile());
            // 校验完成，保存路径供安装使用
            if (md5String.equals(params.getFullMd5())) {
                // md5校验一致, 提示用户安装
                showInstallReady();
                VersionUtils.recordApkPath(getApkFile().getAbsolutePath());

                if (listener != null) {
                    listener.onFinished(true);
                }
            } else {
                // 下载的文件不正确，重新下载
                discardAndRetry();

                if (listener != null) {
                    listener.onFinished(false);
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "upgrade md5 is fail : " + e);
            discardAndRetry();
            if (listener != null) {
                listener.onFinished(false);
            }
        }
    }

    /**
     * 校验失败后的重新抛弃
     */
    private void discardAndRetry() {
        // 删除文件
        FileUtils.deleteFile(getApkFile().getAbsolutePath());
        // 提示下载失败
        showVerifyFailed();
    }

    /**
     * 显示网络异常
     */
    private void showDownloadFailed() {
        // With no listener, as when UpgradeService starts the download, tapping the notice sends
        // the params back to UpgradeService to try again; with a listener, the tap intent is an
        // empty Intent.
        String title = getNotificationTitle();
        // 通知状态栏打开安装信息
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance());
        builder.setContentTitle(title);
        builder.setTicker(title).setWhen(System.currentTimeMillis()).setOngoing(false)
                .setSmallIcon(iconRes).setLargeIcon(largeIcon);
        builder.setAutoCancel(false);
        // A max of 0 with indeterminate false removes the progress bar left by earlier progress
        // notices.
        builder.setProgress(0, 0, false);
        builder.setDefaults(Notification.DEFAULT_VIBRATE); // 震动

        // 创建意图，点击一次可以重新尝试下载
        if (listener == null) {
            builder.setContentText("更新失败，点击可重新下载");
            Intent intent = new Intent(context, UpgradeService.class);
            intent.putExtra(UpgradeService.EXTRA_UPGRADE_PARAMS, params);
            builder.setContentIntent(PendingIntent.getService(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            builder.setContentText("更新失败");
            builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
        }
        notification = builder.build();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 显示进度信息
     *
     * @param progress
     */
    private void showProgress(int progress) {
        String title = getNotificationTitle();
        // 通知状态栏打开安装信息
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance());
        builder.setContentTitle(title);
        builder.setContentText(progress + "%");
        builder.setTicker(title).setWhen(System.currentTimeMillis()).setOngoing(false)
                .setSmallIcon(iconRes).setLargeIcon(largeIcon);
        builder.setAutoCancel(false);
        builder.setProgress(100, progress, false);
        // The field is null only before this manager's first notice, so only that first notice
        // vibrates and later progress updates replace it silently.
        if (notification == null) {  //避免多次震动
            builder.setDefaults(Notification.DEFAULT_VIBRATE); // 震动
        }
        notification = builder.build();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 显示安装的提示
     */
    private void showInstallReady() {
        String title = getNotificationTitle();
        // 通知状态栏打开安装信息
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance());
        builder.setContentTitle(title);
        builder.setContentText("下载完成，点击安装");
        builder.setTicker(title);
        builder.setWhen(System.currentTimeMillis()).setOngoing(false)
                .setSmallIcon(iconRes).setLargeIcon(largeIcon);
        // The notice is dismissed when tapped and opens the install intent for the downloaded
        // file; FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the
        // same request code.
        builder.setAutoCancel(true);
        builder.setProgress(100, 100, false);
        builder.setDefaults(Notification.DEFAULT_VIBRATE); // 震动
        builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, VersionUtils.getInstallIntent(getApkFile().getAbsolutePath()),
                PendingIntent.FLAG_UPDATE_CURRENT));
        notification = builder.build();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 显示验证失败
     */
    private void showVerifyFailed() {
        String title = getNotificationTitle();
        // 通知状态栏打开安装信息
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getInstance());
        builder.setContentTitle(title);
        builder.setTicker(title).setWhen(System.currentTimeMillis()).setOngoing(false)
                .setSmallIcon(iconRes).setLargeIcon(largeIcon);
        builder.setAutoCancel(true);
        builder.setProgress(0, 0, false);
        builder.setDefaults(Notification.DEFAULT_VIBRATE); // 震动

        // 创建意图，点击一次可以重新尝试下载
        if (listener == null) {
            builder.setContentText("文件效验失败，点击可重新下载");
            Intent intent = new Intent(context, UpgradeService.class);
            intent.putExtra(UpgradeService.EXTRA_UPGRADE_PARAMS, params);
            builder.setContentIntent(PendingIntent.getService(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            builder.setContentText("文件效验失败");
            builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
        }
        notification = builder.build();

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 通知栏Title
     *
     * @return
     */
    private String getNotificationTitle() {
        // The title is built once from appName plus a space plus the version name, then cached
        // until getInstance clears it.
        if (TextUtils.isEmpty(title)) {
            title = appName + " " + params.getVersionName();
        }
        return title;
    }

    /**
     * 获取存放apk文件对象
     *
     * @return
     */
    public File getApkFile() {
        // Name is prefix_versionName.apk, and getName keeps only the last path segment: a version
        // name of 1.2/3 gives 3.apk directly inside the upgrade directory.
        String fileName = filePrefix + "_" + params.getVersionName() + ".apk";
        return new File(CachePath.getUpgradeDir(), new File(fileName).getName());
    }

    /**
     * 监听回调
     */
    public interface UpgradeListener {
        /**
         * Called on the download thread with percents below 100 only; completion arrives through
         * onFinished.
         */
        public void onProgress(int progress);

        /**
         * true after a matching MD5; false after a mismatch, a hashing error or the final failed
         * retry.
         */
        public void onFinished(boolean success);
    }

    /**
     * Complete here means the file exists and its length equals the expected size; its MD5 is not
     * checked.
     */
    public boolean isDownloadComplete() {
        boolean isComplete = false;
        boolean fileExists = getApkFile().exists();
        if (fileExists) {
            long localFileSize = getApkFile().length();
            long packageSize = params.getFullPackageSize();
            if (packageSize == localFileSize) {
                isComplete = true;
            }
        }
        return isComplete;
    }
}
