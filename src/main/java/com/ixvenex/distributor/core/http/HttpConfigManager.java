/*
 * Sets up the shared RxEasyHttp client and builds requests that carry the user's token. A lazily
 * created singleton holds an HttpConfigInfo with the API, upload and download base URLs, filled
 * with defaults in the constructor. init must run once before any request and passes the API URL,
 * timeouts, cache settings and a User-Agent header to EasyHttp. The static get and post factories
 * return the HttpResult-aware request classes and attach the logged-in user's token header when
 * one is present.
 */
package com.ixvenex.distributor.core.http;

import android.text.TextUtils;

import com.android.module.base.util.UserAgentUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvenex.distributor.MyApplication;
import com.ixvenex.distributor.constant.Constants;
import com.ixvenex.distributor.core.login.LoginUserDataSource;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.converter.SerializableDiskConverter;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.model.HttpParams;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;
import com.zhouyou.http.utils.HttpLog;

import java.io.InputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class HttpConfigManager {
    public static int type=0;
    public static String DEFAULT_DOMAIN_URL = "http://192.168.1.118:8087";

    /**
     * Bundle of the three base URLs; toString renders its fields as JSON through Gson.
     */
    public static class HttpConfigInfo {
        public String mRequestHttpUrl;
        public String mDownloadHttpUrl;
        public String mUploadHttpUrl;

        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }


    public class UnSafeHostnameVerifier implements HostnameVerifier {
        private String host;

        public UnSafeHostnameVerifier(String host) {
            this.host = host;
            HttpLog.i("###############　UnSafeHostnameVerifier " + host);
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            HttpLog.i("###############" + " verify " + hostname + " " + host);
            return (host != null && !"".equals(host) && host.contains(hostname));
        }
    }

    private static HttpConfigManager sInstance;

    /**
     * Locks on the class for every call, so the first caller creates the instance and all later
     * callers get the same one.
     */
    public static HttpConfigManager getInstance() {
        synchronized (HttpConfigManager.class) {
            if (sInstance == null) {
                sInstance = new HttpConfigManager();
            }
            return sInstance;
        }
    }


    private Gson gson = new GsonBuilder().create();
    private HttpConfigInfo mInfo;

    private HttpConfigManager() {
        mInfo = constructDefaultHttpConfigInfo();
    }

    /**
     * Static and free of other state, so the constructor can call it; all three URLs start out the
     * same.
     */
    private static HttpConfigInfo constructDefaultHttpConfigInfo() {
        HttpConfigInfo info = new HttpConfigInfo();
            info.mRequestHttpUrl = "http://api-test.example/";
            info.mUploadHttpUrl = "http://api-test.example/";
            info.mDownloadHttpUrl = "http://api-test.example/";


        return info;
    }

    //公用的Get请求
    public static GetRequest get(String url) {
        CustomGetRequest getRequest = new CustomGetRequest(url);
        String token = LoginUserDataSource.getInstance().getUser().token;
        if (!TextUtils.isEmpty(token) ){
            getRequest.headers("token",token);
        }
        return getRequest;
    }

    //公用的Post请求
    public static PostRequest post(String url) {
        CustomPostRequest postRequest = new CustomPostRequest(url);
        String token = LoginUserDataSource.getInstance().getUser().token;
        if (!TextUtils.isEmpty(token) ){
            postRequest.headers("token",token);
        }
        return postRequest;
    }

    /**
     * Call once before any request; the token header here is captured at this moment, while get
     * and post add the current token to each request.
     */
    public void init() {
        MyApplication app = MyApplication.getInstance();
        EasyHttp.init(app);
        //全局的请求头信息
        HttpHeaders headers = new HttpHeaders();
        headers.put("User-Agent", UserAgentUtils.getUserAgent(app, Constants.APP_ID));
        String token = LoginUserDataSource.getInstance().getUser().token;
        if (!TextUtils.isEmpty(token) ){
            headers.put("token",token);
        }

        //全局的请求参数
        HttpParams params = new HttpParams();
        // Timeouts are in milliseconds, so 60000 is one minute.
        EasyHttp.getInstance().setBaseUrl(getApiUrl())                               //设置域名
                .debug("RxEasyHttp", true)     //设置是否打印log日志
                .setReadTimeOut(60000L)                     //全局的读取超时时间
                .setWriteTimeOut(60000L)                    //全局的写入超时时间
                .setConnectTimeout(60000L)                    //全局的连接超时时间
                .setRetryCount(0)                    //失败后最大的重试次数
                .setRetryDelay(500)                   //失败后重试间隔最小时间
                .setRetryIncreaseDelay(500)                   //失败后重试间隔最大时间
                .setCacheMode(CacheMode.NO_CACHE)         //缓存模式
                .setCacheTime(-1L)                   //缓存过期时间
                .setCacheVersion(1)                    //缓存版本号
                .setCacheDiskConverter(new SerializableDiskConverter())                  //设置缓存
                .setCacheMaxSize(50 * 1024 * 1024L)   //缓存大小50M
                .setCertificates(new InputStream[]{})  //设置信任证书
                .addCommonHeaders(headers)                 //设置全局公共头
                .addCommonParams(params);                   //设置全局公共参数
    }

    /**
     * Returns the static mCommonUrl declared below; being static, it is set when the class loads,
     * before any instance exists.
     */
    public synchronized String getCommonUrl() {
        return mCommonUrl;
    }

    /**
     * 获取Api的url地址
     */
    public synchronized String getApiUrl() {
        return mInfo.mRequestHttpUrl;
    }
    /**
     * 获取上传的url地址
     */
    public synchronized String getUploadHttpUrl() {
        return mInfo.mUploadHttpUrl;
    }
    /**
     * 获取下载的url地址
     */
    public synchronized String getDownloadHttpUrl() {
        return mInfo.mDownloadHttpUrl;
    }
    /**
     * 公用的url地址
     */
    private static String mCommonUrl =
            "http://api-test.example/";

    /**
     * Returns the live object rather than a copy, so changing its fields changes what the URL
     * getters return.
     */
    public synchronized HttpConfigInfo httpConfigInfo() {
        return mInfo;
    }

}
