// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): what GET and POST requests share.
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.callback.CallClazzProxy;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.ApiResult;
import com.zhouyou.http.utils.HttpLog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Requests go out over HttpURLConnection on RxJava's io scheduler and are never cached in this
 * stub, unlike RxEasyHttp, which sends them through Retrofit and OkHttp and can keep replies in
 * its cache.
 */
public abstract class BaseRequest<R extends BaseRequest<R>> {
    private final String url;
    private final boolean post;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();

    BaseRequest(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    /** Adds a header to this request (over a common one of the same name). */
    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    /** Adds a param to this request: in the form body of a POST, in the query of a GET. */
    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /** The reply's data, parsed as type, from an ApiResult. */
    public <T> Observable<T> execute(Type type) {
        return execute(new CallClazzProxy<ApiResult<T>, T>(type) {
        });
    }

    /** The reply's data, parsed as clazz, from an ApiResult. */
    public <T> Observable<T> execute(Class<T> clazz) {
        return execute(new CallClazzProxy<ApiResult<T>, T>(clazz) {
        });
    }

    /** Sends the request and hands the reply's data, parsed from an ApiResult, to callBack. */
    public <T> Disposable execute(CallBack<T> callBack) {
        return execute(new CallBackProxy<ApiResult<T>, T>(callBack) {
        });
    }

    /** The reply's data, parsed as the proxy's type, from the proxy's result class. */
    public <T> Observable<T> execute(final CallClazzProxy<? extends ApiResult<T>, T> proxy) {
        final Class<?> resultClass = resultClass(proxy);
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return BaseRequest.<T>parse(fetch(null), resultClass, proxy.getType());
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Sends the request and hands the reply's data, parsed from the proxy's result class, to its callback. */
    public <T> Disposable execute(CallBackProxy<? extends ApiResult<T>, T> proxy) {
        final CallBack<T> callBack = proxy.getCallBack();
        final Class<?> resultClass = resultClass(proxy);
        final Type dataType = dataType(callBack);
        final Call call = new Call();
        call.deliver(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    final T data = BaseRequest.<T>parse(fetch(call), resultClass, dataType);
                    call.deliver(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(data);
                            callBack.onCompleted();
                        }
                    });
                } catch (Exception e) {
                    final ApiException error = e instanceof ApiException ? (ApiException) e
                            : new ApiException(ApiException.UNKNOWN, e);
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

    /** Sends the request (trying again as often as set when it cannot connect) and returns the reply's body. */
    private String fetch(Call call) throws ApiException {
        Map<String, String> allParams = EasyHttp.getInstance().commonParams();
        allParams.putAll(params);
        String form = formEncode(allParams);
        URL target;
        try {
            target = EasyHttp.getInstance().url(url);
            if (!post && form.length() > 0) {
                target = new URL(target + (target.getQuery() == null ? "?" : "&") + form);
            }
        } catch (IOException e) {
            throw new ApiException(ApiException.UNKNOWN, e);
        }
        int retries = EasyHttp.getInstance().retryCount();
        for (int attempt = 0; ; attempt++) {
            try {
                return fetchOnce(target, form, call);
            } catch (IOException e) {
                if (attempt >= retries || (call != null && call.isDisposed())) {
                    throw new ApiException(ApiException.NETWORK_ERROR, e);
                }
                try {
                    Thread.sleep(EasyHttp.getInstance().retryWait(attempt + 1));
                } catch (InterruptedException ie) {
                    throw new ApiException(ApiException.NETWORK_ERROR, e);
                }
            }
        }
    }

    private String fetchOnce(URL target, String form, Call call) throws IOException, ApiException {
        HttpURLConnection connection = EasyHttp.getInstance().open(target);
        if (call != null) {
            call.connection = connection;
        }
        try {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                byte[] body = form.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            HttpLog.i((post ? "POST " : "GET ") + target + " -> " + status);
            if (status < 200 || status >= 300) {
                throw new ApiException(ApiException.HTTP_ERROR, "HTTP " + status + " " + connection.getResponseMessage());
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    /** The body as it came when dataType is String, else the data of the body parsed as resultClass of dataType. */
    @SuppressWarnings("unchecked")
    private static <T> T parse(String body, Class<?> resultClass, Type dataType) throws ApiException {
        if (dataType == String.class) {
            return (T) body;
        }
        Type type = resultClass.getTypeParameters().length == 1
                ? TypeToken.getParameterized(resultClass, dataType).getType() : resultClass;
        ApiResult<T> result;
        try {
            result = new Gson().fromJson(body, type);
        } catch (RuntimeException e) {
            throw new ApiException(ApiException.PARSE_ERROR, e);
        }
        if (result == null) {
            throw new ApiException(ApiException.PARSE_ERROR, "empty reply");
        }
        if (!result.isOk()) {
            throw new ApiException(result.getCode(), result.getMsg());
        }
        return result.getData();
    }

    /** The raw class of a proxy's first type argument (e.g. HttpResult), ApiResult if it has none. */
    private static Class<?> resultClass(Object proxy) {
        Type superType = proxy.getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type first = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (first instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) first).getRawType();
            }
            if (first instanceof Class) {
                return (Class<?>) first;
            }
        }
        return ApiResult.class;
    }

    /** CallBack's type argument as the callback's class fills it in (Object when it is left open). */
    private static Type dataType(CallBack<?> callBack) {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Class<?> c = callBack.getClass();
        while (c != CallBack.class) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Class<?> raw = (Class<?>) ((ParameterizedType) superType).getRawType();
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = raw.getTypeParameters();
                for (int i = 0; i < args.length; i++) {
                    Type arg = args[i];
                    bound.put(vars[i], arg instanceof TypeVariable && bound.containsKey(arg) ? bound.get(arg) : arg);
                }
                c = raw;
            } else {
                c = (Class<?>) superType;
            }
        }
        Type type = bound.get(CallBack.class.getTypeParameters()[0]);
        return type == null || type instanceof TypeVariable ? Object.class : type;
    }

    private static String formEncode(Map<String, String> values) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** A running request or download: disposing it stops it and drops what it has not yet delivered. */
    static final class Call implements Disposable {
        private volatile boolean disposed;
        volatile HttpURLConnection connection;

        /** Runs r on the main thread unless disposed (at once when already there). */
        void deliver(final Runnable r) {
            if (disposed) {
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            r.run();
                        }
                    }
                });
            }
        }

        @Override
        public void dispose() {
            disposed = true;
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
