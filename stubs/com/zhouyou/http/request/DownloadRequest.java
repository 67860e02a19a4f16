// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): a download into a file, with HttpURLConnection.
package com.zhouyou.http.request;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download streams over HttpURLConnection in this stub, unlike RxEasyHttp, which fetches the
 * file through Retrofit and OkHttp.
 */
public class DownloadRequest {
    private final String url;
    private String dir;
    private String name;

    public DownloadRequest(String url) {
        this.url = url;
    }

    /** Sets the folder the file is saved in (default: the app's cache folder). */
    public DownloadRequest savePath(String dir) {
        this.dir = dir;
        return this;
    }

    /** Sets the name the file is saved under (default: the URL's last path segment). */
    public DownloadRequest saveName(String name) {
        this.name = name;
        return this;
    }

    /** Starts the download; disposing the result stops it (and deletes the part saved). */
    public <T> Disposable execute(final DownloadProgressCallBack<T> callBack) {
        final BaseRequest.Call call = new BaseRequest.Call();
        call.deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    URL target = EasyHttp.getInstance().url(url);
                    String folder = dir != null ? dir : EasyHttp.getContext().getCacheDir().getPath();
                    String fileName = name;
                    if (fileName == null || fileName.length() == 0) {
                        String path = target.getPath();
                        fileName = path.substring(path.lastIndexOf('/') + 1);
                    }
                    file = new File(folder, fileName);
                    download(target, file, call, callBack);
                    final String savedPath = file.getPath();
                    call.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onComplete(savedPath);
                        }
                    });
                } catch (Exception e) {
                    if (file != null) {
                        file.delete();
                    }
                    final ApiException error = e instanceof ApiException ? (ApiException) e
                            : new ApiException(e instanceof IOException ? ApiException.NETWORK_ERROR : ApiException.UNKNOWN, e);
                    call.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(error);
                        }
                    });
                }
            }
        });
        return call;
    }

    private static <T> void download(URL target, File file, BaseRequest.Call call,
                                     final DownloadProgressCallBack<T> callBack) throws IOException, ApiException {
        HttpURLConnection connection = EasyHttp.getInstance().open(target);
        call.connection = connection;
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new ApiException(ApiException.HTTP_ERROR, "HTTP " + status + " " + connection.getResponseMessage());
            }
            final long total = connection.getContentLengthLong();
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long read = 0;
                long lastReport = System.nanoTime() / 1000000 - 100;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (call.isDisposed()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    long now = System.nanoTime() / 1000000;
                    if (total > 0 && read < total && now - lastReport >= 100) {
                        lastReport = now;
                        report(call, callBack, read, total, false);
                    }
                }
                if (total > 0 && read != total) {
                    throw new IOException("got " + read + " of " + total + " bytes");
                }
                if (read > 0) {
                    report(call, callBack, read, read, true);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static <T> void report(BaseRequest.Call call, final DownloadProgressCallBack<T> callBack,
                                   final long read, final long total, final boolean done) {
        call.deliver(new Runnable() {
            @Override
            public void run() {
                callBack.update(read, total, done);
            }
        });
    }
}
