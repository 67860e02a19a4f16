// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): a callback with the reply's result class.
package com.zhouyou.http.callback;

import com.zhouyou.http.model.ApiResult;

/** Subclassed anonymously: the first type argument's class (e.g. HttpResult) is what the reply is parsed as. */
public abstract class CallBackProxy<T extends ApiResult<R>, R> {
    private final CallBack<R> callBack;

    public CallBackProxy(CallBack<R> callBack) {
        this.callBack = callBack;
    }

    public CallBack<R> getCallBack() {
        return callBack;
    }
}
