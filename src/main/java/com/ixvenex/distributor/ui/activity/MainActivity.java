/*
 * Hosts the app's H5 page in an AgentWeb WebView and serves as the native side of its JavaScript
 * bridge. At launch a splash layout stays up for four seconds, and a startup request may fade a
 * remote image onto it. On a first visit the page waits behind a privacy dialog, and the
 * acceptance is saved. The page calls hybrid.callNative with JSON that names a public method here
 * taking a JSONObject; HybridNativeApi checks the page origin and invokes that method by
 * reflection. Location, WeChat login, share and QR results go back through callJs as named DOM
 * events, and each resume runs an update check that drives an UpgradeDialog.
 */
package com.ixvenex.distributor.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gyf.barlibrary.ImmersionBar;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.ixvenex.distributor.R;
import com.ixvenex.distributor.constant.Constants;
import com.ixvenex.distributor.core.cache.SharedPrefs;
import com.ixvenex.distributor.core.http.Api;
import com.ixvenex.distributor.core.http.HttpConfigManager;
import com.ixvenex.distributor.core.http.SimpleCallBack;
import com.ixvenex.distributor.core.http.entity.ShareEntity;
import com.ixvenex.distributor.core.http.entity.StartUpEntity;
import com.ixvenex.distributor.core.upgrade.UpgradeManager;
import com.ixvenex.distributor.core.upgrade.UpgradeManager2;
import com.ixvenex.distributor.core.upgrade.UpgradeOutputParams;
import com.ixvenex.distributor.hybrid.HybridKeys;
import com.ixvenex.distributor.notify.CouponEntity;
import com.ixvenex.distributor.notify.QrCodeResultEntity;
import com.ixvenex.distributor.ui.view.dialog.UpgradeDialog;
import com.ixvenex.distributor.util.CommonUtils;
import com.ixvenex.distributor.util.ShareHelper;
import com.ixvenex.distributor.util.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhouyou.http.exception.ApiException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /** The app's H5 page; the bridge answers pages of its origin only. */
    private static final String H5_URL = "https://h5.example/";

    /**
     * Null until loadWebPage runs, which happens only after the privacy dialog is accepted or on a
     * later launch. The bridge, key handling and callJs all reach the WebView through it.
     */
    AgentWeb agentWeb;

    @BindView(R.id.webview_container)
    ViewGroup webViewLayout;

    @BindView(R.id.startup_layout)
    View startupLayout;

    @BindView(R.id.startup_back)
    ImageView startupBackView;

    @BindView(R.id.startup_front)
    ImageView startupFrontView;

    /**
     * Runs the splash timeout and the back-press reset; onBackPressed clears both pending tasks
     * before exiting.
     */
    Handler handler = new Handler();

    /**
     * Serializes the map payloads passed to callJs and parses the poster arguments in callPoster.
     */
    Gson gson = new GsonBuilder().create();

    boolean exitPending;// 1.5秒内再次点击返回键退出程序

    ShareHelper.ShareCallback shareListener;

    private boolean privacyRequired;// 第一次进入app显示隐私政策对话框

    /**
     * Created in getLayoutId and configured again once the splash closes.
     */
    ImmersionBar immersionBar;

    @Override
    protected int getLayoutId() {
        // Light status-bar text suits the splash shown first; the delayed runnable in initData
        // switches to a white bar with dark text.
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false).init();
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Defaults to true when the flag was never stored, so a fresh install sees the dialog;
        // initExtra reads this value to choose between the dialog and the page.
        privacyRequired = SharedPrefs.getInstance().getBoolean(Constants.IS_FIRST_VISIT, true);
    }

    @Override
    protected void initData() {
        super.initData();

        // The bundled splash goes on the back view; requestStartUp may later cross-fade a remote
        // image onto the front view above it.
        Glide.with(activity).load(R.drawable.startup).into(startupBackView);
        requestStartUp();

        // The splash hides after 4000 ms whatever the startup request returns; the status bar then
        // fits system windows with a white background, dark text and keyboard adjustment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startupLayout.setVisibility(View.GONE);
                immersionBar.fitsSystemWindows(true)
                        .statusBarColor(R.color.white)
                        .statusBarDarkFont(true, 0.2f)
                        .keyboardEnable(true).init();
            }
        }, 4000);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initExtra() {
        super.initExtra();

        // A first visit defers the page until the user accepts; declining finishes the activity.
        if (privacyRequired) {
            showPrivacyDialog();
        } else {
            loadWebPage();
        }

        // Each share phase sends its own page event (handleShareStart, handleShareSuccess,
        // handleShareError or handleShareCancle), spelled exactly as the page must listen for
        // them, with a JSON payload holding only the platform.
        shareListener = new ShareHelper.ShareCallback() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onStart(SHARE_MEDIA platform) {
                Map<String, String> data = new HashMap<>();
                data.put("platform", platform.toString());
                callJs("handleShareStart", gson.toJson(data));
            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Map<String, String> data = new HashMap<>();
                data.put("platform", platform.toString());
                callJs("handleShareSuccess", gson.toJson(data));
            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Map<String, String> data = new HashMap<>();
                data.put("platform", platform.toString());
                callJs("handleShareError", gson.toJson(data));
            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Map<String, String> data = new HashMap<>();
                data.put("platform", platform.toString());
                callJs("handleShareCancle", gson.toJson(data));
            }
        };

        // The location client is prepared here but not started; callLocation starts it when the
        // page asks.
        initLocation();
    }

    /**
     * Builds a dialog that cannot be cancelled from dialog_privacy, with body text that mixes
     * plain text and two tappable links. Cancel finishes the activity; confirm stores the visit
     * and loads the page.
     */
    private void showPrivacyDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy, null);
        dialog.setView(view);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width leaves 130dp of total margin: on a 1080px-wide screen where 130dp is 390px,
        // the dialog is 690px wide.
        int width = getResources().getDisplayMetrics().widthPixels - CommonUtils.dp2px(this, 130);
        alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setDimAmount(0.4f);
        // Neither an outside tap nor back dismisses it, so the user must pick a button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        TextView content = view.findViewById(R.id.tv_content);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        TextView ok = view.findViewById(R.id.tv_confirm);

        String s1 = "请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供优惠服务、到店服务，我们需要收集你的设备信息、位置等个人信息。\n你可阅读";
        SpannableString ss1 = new SpannableString(s1);

        // 服务协议
        String s2 = "《服务协议》";
        SpannableString ss2 = new SpannableString(s2);
        // Opens AgreementAndPrivacyActivity with type "0" for the service agreement, drawn in
        // R.color.c_2.
        ss2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(activity, AgreementAndPrivacyActivity.class).putExtra("type", "0"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.c_2));
            }
        }, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 和
        String s3 = "和";
        SpannableString ss3 = new SpannableString(s3);

        // 隐私政策
        String s4 = "《隐私政策》";
        SpannableString ss4 = new SpannableString(s4);
        // Same link styling as above, with type "1" selecting the privacy policy.
        ss4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                startActivity(new Intent(activity, AgreementAndPrivacyActivity.class).putExtra("type", "1"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.c_2));
            }
        }, 0, ss4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String s5 = "了解详细信息。如你同意，请点击“同意”开始接受我们的服务。";

        // The append order builds the sentence: intro, agreement link, joining word, policy link,
        // closing line.
        content.append(ss1);
        content.append(ss2);
        content.append(ss3);
        content.append(ss4);
        content.append(s5);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The flag is saved only on acceptance, so a user who declines sees the dialog
                // again on the next launch.
                if (privacyRequired) {
                    SharedPrefs.getInstance().put(Constants.IS_FIRST_VISIT, false);
                }
                loadWebPage();
            }
        });
    }

    private void initLocation() {
        // 创建定位客户端
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // With once-location set, each startLocation produces a single fix.
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Set to null in onDestroy; callLocation rebuilds it through initLocation when it finds null.
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * Stops the client on each result. The result's toStr(1) text is logged and sent to the page
     * as the handleLocation event.
     */
    public AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            mLocationClient.stopLocation();
            Log.d("MainActivity", amapLocation.toStr(1));
            callJs("handleLocation", amapLocation.toStr(1));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so authorization and share flows started from this
        // activity can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only one upgrade dialog is kept; each new notice dismisses the previous one before deciding
     * whether to show another.
     */
    private UpgradeDialog upgradeDialog;

    private UpgradeManager2.UpgradeCallback upgradeListener = new UpgradeManager2.UpgradeCallback() {
        @Override
        public void onUpgradeAvailable(UpgradeOutputParams params) {
            // Dialog work is posted with runOnUiThread so it runs on the main thread whatever
            // thread delivers the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (upgradeDialog != null && upgradeDialog.isShowing()) {
                        upgradeDialog.dismiss();
                    }

                    if (params == null) {
                        return;
                    }

                    // Versions that UpgradeManager2 reports as ignored produce no dialog.
                    if (UpgradeManager2.getInstance().isVersionIgnored(params)) {
                        return;
                    }
                    upgradeDialog = new UpgradeDialog(activity, params);
                    UpgradeManager upgradeManager = UpgradeManager.getInstance(params);
                    // The decision depends on the shared download thread. An optional upgrade with
                    // a download running shows nothing. A mandatory one with a download running
                    // shows the dialog and clicks its upgrade button. Otherwise a finished
                    // download relabels the button as install.
                    UpgradeManager.DownloadThread downloadThread = upgradeManager.getDownloadThread();
                    // 下载线程运行中且升级策略为1时不弹出弹窗
                    if (downloadThread.isAlive() && params.getUpgradePolicy() == UpgradeOutputParams.UPGRADE_POLICY_OPTIONAL) {
                        return;
                    }
                    upgradeDialog.show();
                    if (downloadThread.isAlive() && params.getUpgradePolicy() == UpgradeOutputParams.UPGRADE_POLICY_MUST) {
                        if (upgradeDialog.getUpgradeButton() != null) {
                            upgradeDialog.getUpgradeButton().performClick();
                        }
                    } else if (upgradeManager.isDownloadComplete()) {
                        if (upgradeDialog.getUpgradeButton() != null) {
                            upgradeDialog.getUpgradeButton().setText(R.string.upgrade_install);
                        }
                    }
                }
            });
        }

        @Override
        public void onUpgradeInvalid(UpgradeOutputParams params) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set before the check starts, and every resume, including a return from
        // another screen, triggers a new check.
        UpgradeManager2.getInstance().setListener(upgradeListener);
        UpgradeManager2.getInstance().checkForUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        // After this, callLocation has to rebuild the client before it can start.
        mLocationClient.onDestroy();
        mLocationClient = null;
    }

    private void loadWebPage() {
        // The disk cache is cleared on each load, so the page is not served from the WebView's
        // disk cache.
        AgentWebConfig.clearDiskCache(activity);
        agentWeb = AgentWeb.with(activity)//传入Activity or Fragment
                .setAgentWebParent(webViewLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .closeIndicator()// 屏蔽进度条
                .createAgentWeb()
                .ready()
                .go(H5_URL);
        // Registers HybridNativeApi under the name hybrid, the object the page calls callNative
        // on.
        agentWeb.getJsInterfaceHolder().addJavaObject("hybrid", new HybridNativeApi());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb sees the key first, so back can move through web history before onBackPressed's
        // exit logic runs.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // 两次点击退出app
        if (exitPending) {// 指定时间内再次点击返回键，关闭当前activity
            // Clears the pending reset and any queued splash timeout before leaving; System.exit
            // then ends the process.
            handler.removeCallbacksAndMessages(null);
            finish();
            System.exit(0);
            return;
        } else {
            exitPending = true;// 启动一个定时器，在指定时间后exitPending变为false
            ToastUtil.show(CommonUtils.getText(R.string.app_exit_msg));
            // Example: a second press 1.2 s after the first still finds exitPending true and
            // exits; a press at 1.6 s finds it reset and starts a new window.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 1500);
        }
    }


    class HybridNativeApi {
        @JavascriptInterface
        public void callNative(final String params) {
            // 页面地址只能在主线程读取
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Re-enters itself on the main thread, so the origin check and the reflective call
                // both run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callNative(params);
                    }
                });
                return;
            }
            Uri home = Uri.parse(H5_URL);
            Uri page = Uri.parse(String.valueOf(agentWeb.getWebCreator().getWebView().getUrl()));
            if (!home.getScheme().equals(page.getScheme()) || !home.getAuthority().equals(page.getAuthority())) {
                return;
            }
            try {
                Log.d("MainActivity", "Hybrid.callNative--params:" + params);
                JSONObject paramsObject = new JSONObject(params);
                // KEY_METHOD must name a public MainActivity method taking exactly one JSONObject,
                // such as callShare, and the whole params object is its argument. A missing name,
                // malformed JSON or an exception thrown inside the target ends in the catch and is
                // only logged.
                Method method = MainActivity.class.getMethod(paramsObject.optString(HybridKeys.KEY_METHOD), JSONObject.class);
                method.invoke(activity, paramsObject);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MainActivity", "Hybrid.callNative--error:" + e.getMessage());
            }
        }
    }

    public void callLocation(JSONObject args) {
        // Rebuilds the client if onDestroy cleared it. The fix returns as the handleLocation
        // event, not through a callback named in args.
        if (null == mLocationClient) {
            initLocation();
        }

        //启动定位
        mLocationClient.startLocation();
    }

    public void callWxLogin(final JSONObject args) {
        // Fetches WeChat user info through UMShareAPI; the result map is serialized and sent to
        // the callback named by KEY_CALLBACK.
        if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
            ToastUtil.show("未安装微信客户端");
            return;
        }

        UMAuthListener umAuthListener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, final Map<String, String> map) {
                // Posting to the WebView runs the JS call on the main thread wherever the SDK
                // delivers the result.
                agentWeb.getWebCreator().getWebView().post(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void run() {
                        String data = gson.toJson(map);
                        Log.d("MainActivity", "Hybrid.callWxLogin.onComplete--data:" + data);
                        String callback = args.optString(HybridKeys.KEY_CALLBACK);
                        if (!TextUtils.isEmpty(callback)){
                            callJs(callback, data);
                        }
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Errors only show a toast; the page gets no callback for failure or cancel.
                ToastUtil.show("登录失败：" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
            }
        };
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    public void callQRcode(JSONObject args) {
        // Hands the callback name to the scanner; the scan text comes back later through
        // receiveQRcode.
        String callback = args.optString(HybridKeys.KEY_CALLBACK);
        QrCodeActivity.start(activity, callback);
    }

    public void callShare(JSONObject args) {
        String title = args.optString(HybridKeys.KEY_SHARE_TITLE);
        String desc = args.optString(HybridKeys.KEY_SHARE_DESC);
        String img = args.optString(HybridKeys.KEY_SHARE_IMG);
        String link = args.optString(HybridKeys.KEY_SHARE_URL);

        // All four fields are required; any empty one aborts with a toast and no share events
        // reach the page.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc) || TextUtils.isEmpty(img)
                || TextUtils.isEmpty(link)) {
            ToastUtil.show("分享参数不全");
            return;
        }

        ShareEntity shareEntity = new ShareEntity();
        shareEntity.setTitle(title);
        shareEntity.setShareDesc(desc);
        shareEntity.setShareImgUrl(img);
        shareEntity.setShareLink(link);
        ShareHelper.share(activity, shareEntity, shareListener);
    }

    // 打开优惠券海报分享页
    public void callPoster(JSONObject args) {
        // Gson maps the whole argument object onto CouponEntity by field name, so the page sends
        // coupon fields at the top level.
        CouponEntity couponEntity = gson.fromJson(args.toString(), CouponEntity.class);
        ShareActivity.start(activity, couponEntity);
    }

    /**
     * Receives QrCodeActivity's result on the main thread. An empty callback name, as when the
     * scanner was opened without one, sends nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void receiveQRcode(final QrCodeResultEntity entity) {
        agentWeb.getWebCreator().getWebView().post(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                String callback = entity.getCallback();
                if (!TextUtils.isEmpty(callback)) {
                    callJs(callback, entity.getQrCode());
                }
            }
        });
    }

    /**
     * Delivers data as a DOM event rather than a function call: window listeners for funcName read
     * event.data. Example: callJs("handleLocation", "x\"y") runs var e=new
     * Event("handleLocation"); e.data="x\"y"; window.dispatchEvent(e);.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void callJs(String funcName, String data) {
        if (TextUtils.isEmpty(funcName)) {
            return;
        }

        // Null data becomes an empty string, so the event still fires with an empty e.data.
        if (TextUtils.isEmpty(data)) {
            data = "";
        }

        // 以转义后的JS字符串字面量传入，避免数据中的引号破坏脚本
        agentWeb.getWebCreator().getWebView().evaluateJavascript("var e=new Event(" + JSONObject.quote(funcName) + "); e.data=" + JSONObject.quote(data) + "; window.dispatchEvent(e);", null);
    }

    /**
     * Inserts a centered caption at index 0 of the layout, beneath later children, and paints the
     * layout dark. The top margin turns 15dp into pixels with rounding: at density 2.75,
     * 15*2.75+0.5 = 41.75, truncated to 41.
     */
    protected void addPoweredByView(FrameLayout layout) {
        TextView poweredByText = new TextView(layout.getContext());
        poweredByText.setText("由示例平台提供技术支持");
        poweredByText.setTextSize(16);
        poweredByText.setTextColor(Color.parseColor("#727779"));
        layout.setBackgroundColor(Color.parseColor("#272b2d"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = (int) (15 * layout.getContext().getResources().getDisplayMetrics().density + 0.5f);
        layout.addView(poweredByText, 0, params);
    }

    /**
     * If the response has a non-empty imgSrc, the image at the fixed host plus that path fades in
     * over 300 ms on the front view. A failed request or an empty path leaves the bundled splash
     * showing.
     */
    private void requestStartUp() {
        try {
            HttpConfigManager.post(Api.REQUEST_STARTUP)
                    .execute(new SimpleCallBack<StartUpEntity>() {
                        @Override
                        public void onSuccess(StartUpEntity startUpEntity) {
                            showStartupImage(startUpEntity);
                        }

                        @Override
                        public void onSubError(ApiException e) {
                            e.printStackTrace();
                        }

                        public void showStartupImage(StartUpEntity startUpEntity) {
                            if (null == startUpEntity || TextUtils.isEmpty(startUpEntity.getImgSrc())) {
                                return;
                            }
                            Glide.with(activity)
                                    .load("https://img.example" + startUpEntity.getImgSrc())
                                    .transition(DrawableTransitionOptions.withCrossFade(300))
                                    .into(startupFrontView);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
