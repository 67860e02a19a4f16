// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): its entry point and global settings,
// doing the work with HttpURLConnection.
package com.zhouyou.http;

import android.app.Application;

import com.zhouyou.http.cache.converter.SerializableDiskConverter;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.model.HttpParams;
import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.PostRequest;
import com.zhouyou.http.utils.HttpLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class EasyHttp {
    private static final EasyHttp INSTANCE = new EasyHttp();
    private static Application context;

    private String baseUrl;
    private int readTimeout = 60000;
    private int connectTimeout = 60000;
    private int retryCount;
    private int retryDelay;
    private int retryMaxDelay;
    private SSLSocketFactory sslSocketFactory;
    private Map<String, String> commonHeaders = new LinkedHashMap<>();
    private Map<String, String> commonParams = new LinkedHashMap<>();

    private EasyHttp() {
    }

    /** Initialises the client with the application. */
    public static void init(Application app) {
        context = app;
    }

    /** The client's single instance, holding the global settings. */
    public static EasyHttp getInstance() {
        return INSTANCE;
    }

    public static Application getContext() {
        return context;
    }

    /** A POST request to url (joined with the base URL). */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** A download of url (joined with the base URL). */
    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }

    /** Sets the base URL that request paths are joined with. */
    public synchronized EasyHttp setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    /** Sets the log tag and whether requests are logged. */
    public EasyHttp debug(String tag, boolean log) {
        HttpLog.configure(tag, log);
        return this;
    }

    /** Sets the read timeout in milliseconds. */
    public synchronized EasyHttp setReadTimeOut(long millis) {
        readTimeout = (int) millis;
        return this;
    }

    /** Sets the write timeout in milliseconds; HttpURLConnection has none, its read timeout covers the reply. */
    public EasyHttp setWriteTimeOut(long millis) {
        return this;
    }

    /** Sets the connect timeout in milliseconds. */
    public synchronized EasyHttp setConnectTimeout(long millis) {
        connectTimeout = (int) millis;
        return this;
    }

    /** Sets how many times a request that could not connect is tried again. */
    public synchronized EasyHttp setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    /** Sets the first wait before a retry, in milliseconds. */
    public synchronized EasyHttp setRetryDelay(int millis) {
        retryDelay = millis;
        return this;
    }

    /** Sets the longest wait before a retry, in milliseconds. */
    public synchronized EasyHttp setRetryIncreaseDelay(int millis) {
        retryMaxDelay = millis;
        return this;
    }

    /** Sets the cache mode; NO_CACHE, the only one, keeps nothing. */
    public EasyHttp setCacheMode(CacheMode mode) {
        return this;
    }

    /** Sets the cache time: unused, no cache being kept. */
    public EasyHttp setCacheTime(long millis) {
        return this;
    }

    /** Sets the cache version: unused, no cache being kept. */
    public EasyHttp setCacheVersion(int version) {
        return this;
    }

    /** Sets the cache's disk converter: unused, no cache being kept. */
    public EasyHttp setCacheDiskConverter(SerializableDiskConverter converter) {
        return this;
    }

    /** Sets the cache size: unused, no cache being kept. */
    public EasyHttp setCacheMaxSize(long bytes) {
        return this;
    }

    /** Sets the certificates HTTPS servers are trusted by; none keeps the system's. */
    public synchronized EasyHttp setCertificates(InputStream... certificates) {
        if (certificates == null || certificates.length == 0) {
            sslSocketFactory = null;
            return this;
        }
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            for (int i = 0; i < certificates.length; i++) {
                keyStore.setCertificateEntry("cert" + i, factory.generateCertificate(certificates[i]));
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalArgumentException("bad certificate", e);
        }
        return this;
    }

    /** Sets the common headers of every request (replacing those set before). */
    public synchronized EasyHttp addCommonHeaders(HttpHeaders headers) {
        commonHeaders = new LinkedHashMap<>(headers.headersMap);
        return this;
    }

    /** Sets the common params of every request (replacing those set before). */
    public synchronized EasyHttp addCommonParams(HttpParams params) {
        commonParams = new LinkedHashMap<>(params.urlParamsMap);
        return this;
    }

    /** The URL of path: an absolute URL as is, else joined with the base URL. */
    public synchronized URL url(String path) throws MalformedURLException {
        String base = baseUrl;
        if (base != null && !base.endsWith("/")) {
            base = base + "/";
        }
        return base == null ? new URL(path) : new URL(new URL(base), path);
    }

    public synchronized Map<String, String> commonParams() {
        return new LinkedHashMap<>(commonParams);
    }

    public synchronized int retryCount() {
        return retryCount;
    }

    /** How long to wait before retry number attempt (from 1). */
    public synchronized long retryWait(int attempt) {
        return Math.max(retryDelay, Math.min((long) retryDelay * attempt, retryMaxDelay));
    }

    /** Opens a connection to url with the timeouts, the trusted certificates and the common headers. */
    public synchronized HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
        for (Map.Entry<String, String> header : commonHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
