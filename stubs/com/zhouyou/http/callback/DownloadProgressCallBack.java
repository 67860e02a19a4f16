// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): a download's callback, called on the main thread.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class DownloadProgressCallBack<T> {
    public abstract void onStart();

    /** Bytes saved so far, of total (only reported when the size is known), and whether all has come. */
    public abstract void update(long progress, long total, boolean done);

    /** The download is complete: path is the saved file. */
    public abstract void onComplete(String path);

    public abstract void onError(ApiException e);
}
