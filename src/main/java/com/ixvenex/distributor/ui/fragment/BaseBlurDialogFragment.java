/*
 * Abstract base for dialog fragments built on SupportBlurDialogFragment that runs subclass hooks
 * in a fixed order. onCreate calls setupStyle and then initData. onCreateView configures the
 * dialog, inflates getLayoutId(), binds views with ButterKnife and joins the event bus when the
 * class qualifies, then calls initView, bindEvents and loadData. The dialog ignores outside
 * touches and swallows the back key, sending a full back press to onBackPressed and dismissal to
 * onDismissed. isFastClick keeps one shared timestamp to debounce clicks.
 */
package com.ixvenex.distributor.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.android.module.base.event.bus.EventBusHelper;

import fr.tvbarthel.lib.blurdialogfragment.SupportBlurDialogFragment;

/**
 * Description: 基类Fragment
 */

public abstract class BaseBlurDialogFragment extends SupportBlurDialogFragment {

    /**
     * Set in onAttach and reset to null in onDetach, so it can be used only while the fragment is
     * attached.
     */
    protected Activity activity;
    protected View rootView;
    protected LayoutInflater layoutInflater;

    //当前Fragment TAG
    private String tag = this.getClass().getSimpleName();

    /**
     * Stays true through initData, initView, bindEvents and loadData, and turns false once
     * onCreateView has run them, so hooks can tell first setup from later calls.
     */
    protected boolean isCreating = true;

    //防止重复点击
    private long lastClickTime = 0;
    private int lastClickId = 0;
    private long clickInterval = 500;

    /**
     * Set by a back DOWN that reached this dialog and cleared on the UP, so an UP whose DOWN went
     * elsewhere does not call onBackPressed.
     */
    private boolean keyDownPending = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("BaseBlurDialogFragment", tag + ".onAttach...");
        activity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BaseBlurDialogFragment", tag + ".onCreate...");
        // setStyle has to run before the dialog is created, which happens after onCreate, so the
        // style hook sits here.
        setupStyle();
        isCreating = true;
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("BaseBlurDialogFragment", tag + ".onCreateView...");
        // Uses getDialog(), so the fragment must be shown as a dialog for one to exist when the
        // view is created.
        setupDialog();
        this.layoutInflater = inflater;
        rootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, rootView);
        // onDestroyView repeats this same check to unregister, which keeps registration paired
        // with each created view.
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
        Log.d("BaseBlurDialogFragment", tag + ".onStart...");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("BaseBlurDialogFragment", tag + ".onResume...");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("BaseBlurDialogFragment", tag + ".onPause...");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("BaseBlurDialogFragment", tag + ".onStop...");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("BaseBlurDialogFragment", tag + ".onDestroyView...");
        if (EventBusHelper.isSubscriber(this.getClass())) {
            EventBusHelper.getInstance().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        Log.d("BaseBlurDialogFragment", tag + ".onDetach...");
        activity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("BaseBlurDialogFragment", tag + ".onDestroy...");
    }

    /**
     * 初始化数据
     */
    protected void initData(){}

    /**
     * 初始化视图
     */
    protected void initView(){}

    /**
     * 绑定事件
     */
    protected void bindEvents(){}

    /**
     * 加载数据
     */
    protected void loadData(){}

    /**
     * 监听手机返回
     */
    protected void onBackPressed(){}

    /**
     * dialog消失
     */
    protected void onDismissed(){}

    /**
     * 设置Dialog的样式
     */
    protected void setupStyle(){
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * 防止快速点击
     */
    protected boolean isFastClick(View v){
        // A null view is never fast and leaves the stored id and time unchanged; the very first
        // click only records its id and time.
        if (v != null) {
            if (lastClickId == 0) {
                lastClickId = v.getId();
                lastClickTime = System.currentTimeMillis();
                return false;
            } else {
                int clickId = v.getId();
                long currentTime = System.currentTimeMillis();
                boolean isFast;
                // Both branches test the same gap, so the view id does not change the result: view
                // A at 1000 ms and then view B at 1300 ms gives 300 <= 500, which is fast. The
                // time is renewed even on a fast click, so taps every 400 ms stay fast
                // indefinitely.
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
     * 设置Dialog相关参数
     */
    protected void setupDialog() {
        // Neither an outside touch nor back cancels the dialog; the key listener decides what back
        // does.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        keyDownPending = true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyDownPending) {
                            onBackPressed();
                        }
                        keyDownPending = false;
                    }
                    Log.d("BaseBlurDialogFragment", tag + ".OnKeyListener:keycode=" + keyCode + " | action=" + event.getAction());
                    // Back events of any action are consumed so the dialog never acts on them;
                    // other keys return false and are handled normally.
                    return true;
                }
                return false;
            }
        });
    }

    // DialogFragment makes itself the dialog's dismiss listener in onActivityCreated, after
    // setupDialog, so a listener set there never runs: hook its onDismiss instead.
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The hook runs after super, once the fragment's own dismiss handling is done.
        super.onDismiss(dialog);
        onDismissed();
    }

    @LayoutRes
    protected abstract int getLayoutId();
}
