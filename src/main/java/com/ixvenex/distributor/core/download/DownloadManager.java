/*
 * Downloads remote resources into a directory chosen by resource type and reports start, progress,
 * completion and failure as DownloadEntity objects posted on EventDispatcher. A download is
 * written under a temporary name and renamed to its final path when it completes, so a file
 * already at the final path is treated as finished. Running downloads are kept in a map from URL
 * to the Disposable the HTTP library returns, and every access to that map is synchronized on it.
 * cancel and isCancelled work on that map, and dispatchEntity removes a URL's entry once a
 * Finished or Failed event has been posted.
 */
package com.ixvenex.distributor.core.download;

import com.android.module.base.event.bus.EventDispatcher;
import com.android.module.base.util.FileUtils;
import com.ixvenex.distributor.constant.Constants;
import com.ixvenex.distributor.core.cache.ResourceDirectory;
import com.ixvenex.distributor.core.http.entity.DownloadEntity;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.Map;
import java.util.WeakHashMap;

public class DownloadManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static DownloadManager instance = new DownloadManager();
    //使用WeakHashMap,清理没有用键(key)的条目
    private Map<String, Disposable> tasks = new WeakHashMap<>();
    /**
     * Marks a file that is still being downloaded; onComplete renames only paths that end with it.
     */
    private String tempSuffix = "._temp";

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    public void download(String url, Constants.DownloadResourceType downloadResourceType) {
        synchronized (tasks) {
            String dir = ResourceDirectory.getTypeDir(downloadResourceType);
            String fileName = ResourceDirectory.uniqueFileName(url);
            // Plain concatenation, so the type directory is expected to end with a path separator;
            // e.g. dir "a/" and name "b" give final path "a/b" and temp name "b._temp".
            String filePath = dir + fileName;
            String tempName = fileName + tempSuffix;
            if (FileUtils.isFileExists(filePath)) {
                // No network request is made here; the Finished event also clears any leftover map
                // entry for this URL.
                dispatchEntity(buildEntity(downloadResourceType, url, filePath, 100, DownloadEntity.DownloadState.Finished));
            } else {
                // A live entry means this URL is already downloading, so a second call is ignored;
                // a cancelled entry falls through and is replaced below.
                if (tasks.containsKey(url) && !isCancelled(url)) return;
                FileUtils.deleteFile(dir + tempName);//先删除上一次的temp文件
                Disposable d = EasyHttp.downLoad(url).savePath(dir).saveName(tempName).execute(new DownloadProgressCallBack<String>() {
                    @Override
                    public void onStart() {
                        dispatchEntity(buildEntity(downloadResourceType, url, null, 0, DownloadEntity.DownloadState.Progress));
                    }

                    @Override
                    public void onComplete(String s) {
                        //如果是temp结尾,就重命名
                        if (s.endsWith(tempSuffix)) {
                            FileUtils.renameFile(s, filePath);
                        }
                        dispatchEntity(buildEntity(downloadResourceType, url, filePath, 100, DownloadEntity.DownloadState.Finished));
                    }

                    @Override
                    public void update(long progress, long total, boolean done) {
                        // Multiplied in long before dividing so large byte counts don't overflow;
                        // e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                        int percent = (int) (progress * 100 / total);
                        dispatchEntity(buildEntity(downloadResourceType, url, null, percent, DownloadEntity.DownloadState.Progress));
                    }

                    @Override
                    public void onError(ApiException e) {
                        dispatchEntity(buildEntity(downloadResourceType, url, null, 0, DownloadEntity.DownloadState.Failed));
                    }
                });
                // Stored under the URL so cancel, isCancelled and the duplicate check above can
                // find the task.
                tasks.put(url, d);
            }
        }
    }

    /**
     * Disposes the task but leaves its entry in the map, so isCancelled reports true until a new
     * download for the URL replaces it.
     */
    public void cancel(String url) {
        synchronized (tasks) {
            if (tasks.containsKey(url)) {
                Disposable disposable = tasks.get(url);
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
    }

    /**
     * False when there is no entry, which covers URLs never started and ones already removed after
     * Finished or Failed.
     */
    public boolean isCancelled(String url) {
        synchronized (tasks) {
            boolean isCancelled = false;
            if (tasks.containsKey(url)) {
                Disposable disposable = tasks.get(url);
                isCancelled = disposable.isDisposed();
            }
            return isCancelled;
        }
    }

    /**
     * Posts first, then removes the entry for terminal states; Progress events leave the task
     * registered.
     */
    private void dispatchEntity(DownloadEntity entity) {
        EventDispatcher.getInstance().post(entity);
        synchronized (tasks) {
            switch (entity.getDownloadState()) {
                case Failed:
                case Finished:
                    tasks.remove(entity.getRemoteUrl());
                    break;
            }
        }
    }

    /**
     * localPath is passed as null for Progress and Failed events, and progress is a percentage
     * from 0 to 100.
     */
    public static DownloadEntity buildEntity(Constants.DownloadResourceType downloadResourceType, String remoteUrl, String localPath, int progress, DownloadEntity.DownloadState state) {
        DownloadEntity entity = new DownloadEntity();
        entity.setRemoteUrl(remoteUrl);
        entity.setLocalPath(localPath);
        entity.setProgress(progress);
        entity.setDownloadState(state);
        entity.setDownloadResourceType(downloadResourceType);
        return entity;
    }

}
