/*
 * Base for the app's activities that fixes the startup order: a pre-create hook, then the layout
 * from getLayoutId, ButterKnife binding, optional RegisterHelper registration, and the four init
 * hooks in turn. Each lifecycle step is logged under logTag with the subclass name, and resume and
 * pause are reported to Umeng's MobclickAgent. Registration made in onCreate is undone in
 * onDestroy under the same canRegister test. isFastClick keeps the last clicked view id and time
 * so subclasses can drop repeated taps.
 */
package com.ixvenex.distributor.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;

import com.android.module.base.register.helper.RegisterHelper;
import com.android.module.base.util.ActivityUtils;
import com.ixvenex.distributor.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity的基类
 */

public abstract class BaseActivity extends FragmentActivity {
    protected Activity activity;
    /**
     * 两次连续点击时间间隔
     */
    private long clickInterval = 500;
    /**
     * 上次点击的Viewid
     */
    private int lastClickViewId;
    /**
     * 上次点击的时间
     */
    private long lastClickTime;
    /**
     * getClass returns the runtime subclass, so the logs name the concrete activity, for example
     * LoginActivity.
     */
    private String className = this.getClass().getSimpleName();
    protected String logTag = "JieXiao";

    protected abstract int getLayoutId();

    /**
     * 初始化视图控件
     */
    protected void initViews() {
    }

    /**
     * 在onCreate方法前调用，做一些在调用{@link #setContentView(int)}方法之前的操作。
     */
    protected void initBeforeCreate() {
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 初始化监听器
     */
    protected void initListeners() {
    }

    /**
     * 初始化额外信息
     */
    protected void initExtra() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before setContentView, which is where window features
        // have to be requested.
        initBeforeCreate();
        super.onCreate(savedInstanceState);
        Log.d(logTag, className + ".onCreate...[savedInstanceState " + (savedInstanceState == null ? " == null]" : " != null]"));
        setContentView(getLayoutId());
        activity = this;
        // Binding must follow setContentView, because the annotated views do not exist until the
        // layout is inflated.
        ButterKnife.bind(this);

        // onDestroy repeats this same test, so a class that is registered here is always
        // unregistered there.
        if (RegisterHelper.canRegister(getClass())) {
            RegisterHelper.getInstance().register(this);
        }
        // The hooks run in a fixed order, so initListeners can rely on views and data prepared by
        // initViews and initData.
        initViews();
        initData();
        initListeners();
        initExtra();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(logTag, className + ".onStart...");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, className + ".onResume...");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, className + ".onPause...");
        MobclickAgent.onPause(this);
        ActivityUtils.onActivityPause(activity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(logTag, className + ".onStop...");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(logTag, className + ".onSaveInstanceState...");
    }

    @Override
    protected void onDestroy() {
        if (RegisterHelper.canRegister(getClass())) {
            RegisterHelper.getInstance().unregister(this);
        }
        super.onDestroy();
        Log.d(logTag, className + ".onDestroy...");
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 gives the screen underneath no enter animation, while this one slides out to
        // the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }


    /**
     * 判断是否快速点击
     *
     * @return boolean
     */
    protected boolean isFastClick(View view) {
        boolean isFast = false;
        if (view != null) {
            // The very first click only records the view and time, so it is never reported as
            // fast.
            if (lastClickViewId == 0) {
                lastClickViewId = view.getId();
                lastClickTime = System.currentTimeMillis();
            } else {
                int currentViewId = view.getId();
                long currentClickTime = System.currentTimeMillis();

                // On the same view a tap is fast when it comes within clickInterval. Taps at 1000
                // ms and 1400 ms give 400 ≤ 500, so the second is dropped. The time is updated
                // even for dropped taps, so a burst of taps 300 ms apart keeps being dropped.
                if (currentViewId == lastClickViewId) {
                    if (currentClickTime - lastClickTime > clickInterval) {
                        isFast = false;
                    } else {
                        isFast = true;
                    }
                    lastClickTime = currentClickTime;
                    return isFast;
                }

                // A different view uses the same 500 ms window, so tapping a second control right
                // after the first also counts as fast. Both the id and the time then move to the
                // new view.
                if (currentClickTime - lastClickTime > clickInterval) {
                    isFast = false;
                } else {
                    isFast = true;
                }
                lastClickTime = currentClickTime;
                lastClickViewId = currentViewId;
            }
        }
        return isFast;
    }
}
