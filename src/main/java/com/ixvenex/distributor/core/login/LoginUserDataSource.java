/*
 * Process-wide holder of the current LoginUser: it loads from storage when created, and each
 * update saves, reloads, notifies listeners on a new thread, then sends a local broadcast. Readers
 * get clones, and the user and listener map are accessed under this instance's lock.
 */
package com.ixvenex.distributor.core.login;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixvenex.distributor.MyApplication;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 描述：<p> 保存用户信息
 * </p>
 */
public class LoginUserDataSource {
    /**
     * Action of the local broadcast sent by every updateUser call; registerReceiver and
     * LoginReceiver both filter on it.
     */
    public static final String ACTION_USER_INFO_CHANGED = "com.dream.lottery.userinfochange";

    /**
     * 监听器
     */
    public interface LoginStateListener {
        void onUserChanged(LoginUser user);
    }

    private static final String TAG = "LoginUserDataSource";
    /**
     * 单实例
     */
    private static LoginUserDataSource instance = new LoginUserDataSource();
    /**
     * user数据
     */
    private LoginUser user;
    /**
     * 数据放弃弱引用，由每个监听器持有强引用而得以保活，在方法用毕后自动释放，无需手动释放
     */
    private WeakHashMap<LoginStateListener, Integer> listeners;

    public static LoginUserDataSource getInstance() {
        return instance;
    }

    private LoginUserDataSource() {
        listeners = new WeakHashMap<LoginStateListener, Integer>();
        loadUser();
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginUserDataSource.ACTION_USER_INFO_CHANGED);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(receiver);
    }

    /**
     * 添加listener监听回调，
     *
     * @param listener
     */
    public synchronized void addListener(LoginStateListener listener) {
        if (listener != null) {
            listeners.put(listener, 0);
        }
    }

    /**
     * 移除listener回调
     *
     * @param listener
     */
    public synchronized void removeListener(LoginStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * 判断是否已经登陆
     *
     * @return
     */
    public synchronized boolean isLoggedIn() {
        // Both token and userId must be non-empty; a user with only one of them counts as logged
        // out.
        return user != null && !TextUtils.isEmpty(user.token) && !TextUtils.isEmpty(user.userId);
    }

    /**
     * 返回user
     * 隔离外部对内部类的操作，防止外部多线程，面对多种修改
     *
     * @return
     */
    public synchronized LoginUser getUser() {
        if (user != null) {
            return user.clone();
        }
        return null;
    }

    public synchronized String getPlatformId() {
        return "1";
    }

    /**
     * 当user发生变化的时候，将会立即通知界面
     *
     * @param user
     */
    public synchronized void updateUser(LoginUser user) {
        LoginUserStorage.save(user);
        loadUser();
        Intent intent = new Intent();
        intent.setAction(ACTION_USER_INFO_CHANGED);
        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * 加载数据
     */
    private synchronized void loadUser() {
        user = LoginUserStorage.load();
        // 仅记录userId，避免token写入日志
        Log.d(TAG, "userId = " + user.userId);
        notifyListeners();
    }

    /**
     * 通知监听器状态变化情况
     */
    private synchronized void notifyListeners() {
        // Each call starts a new thread, so callbacks run after this returns and may overlap later
        // notices; the user and listener set are copied under the lock, and callbacks then run
        // without holding it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginUser user = null;
                Set<LoginStateListener> listeners = null;
                synchronized (LoginUserDataSource.this) {
                    if (LoginUserDataSource.this.user != null) {
                        user = LoginUserDataSource.this.user.clone();
                        listeners = new HashSet<LoginStateListener>(LoginUserDataSource.this.listeners.keySet());
                    }
                }

                if (user != null && listeners != null && listeners.size() > 0) {
                    for (LoginStateListener listener : listeners) {
                        try {
                            // Each listener gets its own clone, and an exception from one listener
                            // is logged without stopping the rest.
                            listener.onUserChanged(user.clone());
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                }
            }
        }).start();
    }
}
