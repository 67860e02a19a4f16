/*
 * Keeps at most one process-wide receiver for connectivity broadcasts. Each change is passed to
 * the registered listeners as a network type, or as -1 when no active network is connected.
 * register and unregister toggle a static flag, so repeat calls do nothing. Listeners are held
 * weakly and managed apart from registration, so they can be added before or after it.
 */
package com.ixvenex.distributor.core.upgrade.rely;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

public class NetworkMonitorReceiver extends BroadcastReceiver {
    
    private static final String TAG = NetworkMonitorReceiver.class.getSimpleName();
    private static boolean registered;
    private static NetworkMonitorReceiver instance;
    /**
     * Weak keys: a listener nothing else references drops out without removeListener. Only the
     * keys matter; the Integer is a fixed placeholder, so adding the same listener twice keeps one
     * entry.
     */
    private static Map<NetworkListener, Integer> listeners = new WeakHashMap<>();
    
    /**
     * 注册网络变化广播
     * 
     * @param context 上下文
     */
    public static void register(Context context) {
        if (!registered) {
            instance = new NetworkMonitorReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // 注册广播
            context.registerReceiver(instance, filter);
            registered = true;
        }
    }
    
    /**
     * 取消网络变化的广播
     * 
     * @param context 上下文
     */
    public static void unregister(Context context) {
        if (registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.unregisterReceiver(instance);
            instance = null;
            registered = false;
        }
    }
    
    // 添加网络变化监听器
    public static void addListener(NetworkListener listener) {
        synchronized (listeners) {
            listeners.put(listener, 0);
        }
    }
    
    // 删除一个网络变化监听器
    public static void removeListener(NetworkListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
    
    // 广播事件通知，将网络类型通知出去
    public void notifyListeners(int networkType) {
        // Calls each live listener while holding the map's lock, so add and remove calls from
        // other threads wait until notification ends.
        synchronized (listeners) {
            if (listeners.size() > 0) {
                for (NetworkListener listener : listeners.keySet()) {
                    if (listener != null) {
                        listener.onNetworkChanged(networkType);
                    }
                }
            }
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting or is disconnecting counts as not connected; only
        // State.CONNECTED passes.
        boolean isConnected = netInfo != null && NetworkInfo.State.CONNECTED == netInfo.getState();
        if (isConnected) {
            Log.d(TAG, "network connected!");
        } else {
            Log.d(TAG, "network not connected!");
        }
        // A connected network reports NetworkInfo.getType(), such as
        // ConnectivityManager.TYPE_WIFI; every other case reports -1.
        if(isConnected){
            notifyListeners(netInfo.getType());
        }else {
            notifyListeners(-1);
        }
    }
    
    public interface NetworkListener {
        
        /**
         * 网络变化通知
         *
         * @param networkType {@link ConnectivityManager#TYPE_MOBILE}、{@link ConnectivityManager#TYPE_WIFI}，-1 表示无网络连接
         */
        void onNetworkChanged(int networkType);
    }
}
