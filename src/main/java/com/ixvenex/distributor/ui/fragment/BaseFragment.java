/*
 * Abstract base for ordinary support fragments that runs subclass hooks in a fixed order. onCreate
 * calls initData. onCreateView inflates getLayoutId(), binds views with ButterKnife and keeps the
 * Unbinder, registers with the event bus when the class qualifies, then calls initView, bindEvents
 * and loadData. onDestroyView reverses both the bus registration and the binding. isFastClick
 * debounces clicks with one shared timestamp, and findView looks up views under rootView or a
 * given parent.
 */
package com.ixvenex.distributor.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.module.base.event.bus.EventBusHelper;

/**
 * Description: 基类Fragment
 */

public abstract class BaseFragment extends Fragment {

    protected Activity activity;
    protected View rootView;
    protected LayoutInflater layoutInflater;
    /**
     * Held from onCreateView so onDestroyView can release the ButterKnife bindings to the old
     * view.
     */
    private Unbinder unbinder;

    //当前Fragment TAG
    private String tag = this.getClass().getSimpleName();

    /**
     * True while the creation hooks run and false once onCreateView has finished them.
     */
    protected boolean isCreating = true;

    //防止重复点击
    private long lastClickTime = 0;
    private int lastClickId = 0;
    private long clickInterval = 500;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("BaseFragment", tag + ".onAttach...");
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BaseFragment", tag + ".onCreate...");
        isCreating = true;
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("BaseFragment", tag + ".onCreateView...");
        this.layoutInflater = inflater;
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The binding and bus registration set up here are both undone in onDestroyView, so they
        // follow the view's life, not the fragment's.
        unbinder = ButterKnife.bind(this, rootView);
        if (EventBusHelper.isSubscriber(this.getClass())) {
            EventBusHelper.getInstance().register(this);
        }
        initView();
        bindEvents();
        loadData();
        isCreating = false;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("BaseFragment", tag + ".onStart...");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("BaseFragment", tag + ".onResume...");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("BaseFragment", tag + ".onPause...");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("BaseFragment", tag + ".onStop...");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("BaseFragment", tag + ".onDestroyView...");
        if (EventBusHelper.isSubscriber(this.getClass())) {
            EventBusHelper.getInstance().unregister(this);
        }
        // Skipped when no binding was made, so teardown without a bound view does not fail.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onDetach() {
        Log.d("BaseFragment", tag + ".onDetach...");
        // From here on, activity is null for any hook that still runs.
        activity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("BaseFragment", tag + ".onDestroy...");
    }

    /**
     * 初始化数据
     */
    protected void initData() {

    }

    /**
     * 初始化视图
     */
    protected void initView() {

    }

    /**
     * 绑定事件
     */
    protected void bindEvents() {

    }

    /**
     * 加载数据
     */
    protected void loadData() {
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 防止快速点击
     */
    protected boolean isFastClick(View v) {
        // Null views are ignored, and the first click only records its id and time. After that the
        // view id does not affect the answer: any click within 500 ms of the previous one, on any
        // view, is fast. For example, a click at 1200 ms after one at 1000 ms gives 200 <= 500,
        // true.
        if (v != null) {
            if (lastClickId == 0) {
                lastClickId = v.getId();
                lastClickTime = System.currentTimeMillis();
                return false;
            } else {
                int clickId = v.getId();
                long currentTime = System.currentTimeMillis();
                boolean isFast;
                if (clickId == lastClickId) {
                    isFast = currentTime - lastClickTime <= clickInterval;
                    lastClickTime = currentTime;
                    return isFast;
                } else {
                    isFast = currentTime - lastClickTime <= clickInterval;
                    lastClickTime = currentTime;
                    lastClickId = clickId;
                    return isFast;
                }
            }
        }
        return false;
    }

    /**
     * 监听手机返回
     *
     * @return 是否已拦截返回事件
     */
    public boolean onBackPressed() {
        // Default is false, meaning not intercepted; subclasses return true once they have
        // consumed the back press.
        return false;
    }

    /**
     * Dialog消失回调
     */
    public void onDismissed() {

    }

    /**
     * 支持嵌套查找
     */
    protected View findView(View v, int id) {
        // With a parent it searches only inside that parent; without one it falls back to
        // rootView; before onCreateView, with no parent, it returns null.
        if (v == null && rootView != null) {
            return rootView.findViewById(id);
        } else if (v != null) {
            return v.findViewById(id);
        } else {
            return null;
        }
    }

    /**
     * Returns null until onCreateView has set rootView.
     */
    protected View findView(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        } else {
            return null;
        }
    }
}
