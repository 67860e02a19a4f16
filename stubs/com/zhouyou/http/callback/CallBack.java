// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): a request's callback, called on the main thread.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

/** T, read from the subclass's type argument, is the type the reply's data is parsed into (String: the whole body). */
public abstract class CallBack<T> {
    public abstract void onStart();

    public abstract void onCompleted();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
