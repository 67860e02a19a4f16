/*
 * POST counterpart of CustomGetRequest: every execute overload wraps its Type, Class or CallBack
 * in a proxy typed as HttpResult<T>, so responses are decoded as that envelope and callers see
 * only the data of type T.
 */
package com.ixvenex.distributor.core.http;

import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.CallClazzProxy;
import com.zhouyou.http.request.PostRequest;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;

public class CustomPostRequest extends PostRequest {

    public CustomPostRequest(String url) {
        super(url);
    }

    @Override
    public <T> Observable<T> execute(Type type) {
        // The anonymous subclass keeps the generic arguments available at runtime for the proxy to
        // read.
        return super.execute(new CallClazzProxy<HttpResult<T>, T>(type) {
        });
    }

    @Override
    public <T> Observable<T> execute(Class<T> clazz) {
        return super.execute(new CallClazzProxy<HttpResult<T>, T>(clazz) {
        });
    }

    @Override
    public <T> Disposable execute(CallBack<T> callBack) {
        return super.execute(new CallBackProxy<HttpResult<T>, T>(callBack) {
        });
    }
}
