/*
 * Classifies the active network into one of four int codes and offers an MD5 hex helper.
 * getNetworkType does the classification and stores the result in a volatile field.
 * isNetworkConnected builds on it and counts only wifi and mobile as connected.
 */
package com.ixvenex.distributor.core.upgrade.rely;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetworkUtils {
    
    /**
     * 无网络连接
     */
    public static final int NETWORK_NONE = 0x0;
    /**
     * wifi网络连接
     */
    public static final int NETWORK_WIFI = 0x1;
    /**
     * 代理
     */
    public static final int NETWORK_PROXY = NETWORK_WIFI << 1;
    /**
     * 2G/3G/4G
     */
    public static final int NETWORK_MOBILE = NETWORK_WIFI << 1 | NETWORK_WIFI;
    
    /**
     * WIFI网络类型名
     */
    private static final String TYPE_WIFI_NAME = "WIFI";
    /**
     * Holds the last result of getNetworkType. The codes are NONE 0, WIFI 1, PROXY 1<<1 = 2 and
     * MOBILE (1<<1)|1 = 3, because << binds tighter than |.
     */
    private static volatile int networkType = NETWORK_NONE;
    
    /**
     * 判断当前是否有网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        int curNetworkType = getNetworkType(context);
        // A proxy result counts as not connected, so a non-wifi network with a default proxy host
        // returns false here.
        if (curNetworkType != NETWORK_NONE && curNetworkType != NETWORK_PROXY) {
            return true;
        }
        return false;
    }
    
    public synchronized static int getNetworkType(Context context) {
        ConnectivityManager mConnectivity = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        if (null == info || !info.isAvailable()) {
            networkType = NETWORK_NONE;
        } else {
            // Checks run in order: wifi by type name first, so wifi wins even when a proxy is set;
            // then any default proxy host; everything else is mobile.
            if (TYPE_WIFI_NAME.equals(info.getTypeName())) {
                networkType = NETWORK_WIFI;
            } else if (Proxy.getDefaultHost() != null) {
                networkType = NETWORK_PROXY;
            } else {
                networkType = NETWORK_MOBILE;
            }
        }
        return networkType;
    }
    
    /**
     * Returns null for null input or when MD5 is unavailable; the input bytes come from the
     * platform default charset.
     */
    public static String md5(String string) {
        if (string == null) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return null;
        }
        md5.update(string.getBytes());
        byte[] byteArray = md5.digest();
        
        StringBuffer md5StrBuff = new StringBuffer();
        int num;
        for (int i = 0; i < byteArray.length; i++) {
            num = byteArray[i];
            // Digest bytes are signed, so -1 becomes 255 ("ff"). Values under 16 get a leading
            // zero, so 10 gives "0a", and the 16-byte digest always yields 32 characters.
            if (num < 0) {
                num += 256;
            }
            if (num < 16) {
                md5StrBuff.append("0");
            }
            md5StrBuff.append(Integer.toHexString(num));
        }
        return md5StrBuff.toString();
        
    }
}
