/*
 * Keeps one cached upgrade description in shared preferences and decides from it whether an
 * upgrade is available. requestVersionInfo posts to the upgrade endpoint, parses the response's
 * "data" field and passes the result to onParamsFetched. onParamsFetched validates it, compares it
 * with the cached copy, writes or clears the cache, and then always calls checkLocalUpgrade.
 * checkLocalUpgrade rejects an invalid, no-upgrade or not-newer entry by clearing the cache and
 * calling onUpgradeInvalid, and otherwise calls onUpgradeAvailable. The singleton shares the
 * listener, the last loaded params and the last check time across all callers.
 */
package com.ixvenex.distributor.core.upgrade;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.module.base.util.FileUtil;
import com.android.module.base.util.TimeUtil;
import com.google.gson.Gson;
import com.ixvenex.distributor.MyApplication;
import com.ixvenex.distributor.core.cache.PrefKeys;
import com.ixvenex.distributor.core.cache.SharedPrefs;
import com.ixvenex.distributor.core.http.Api;
import com.ixvenex.distributor.core.http.HttpConfigManager;
import com.ixvenex.distributor.core.http.SimpleCallBack;
import com.ixvenex.distributor.core.upgrade.rely.CachePath;
import com.zhouyou.http.exception.ApiException;

import org.json.JSONObject;

public class UpgradeManager2 {

    /**
     * Static because the static helpers below log with it too.
     */
    private static String TAG = UpgradeManager2.class.getSimpleName();
    private Context context;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static UpgradeManager2 instance;

    /**
     * Only one listener is held, so a later setListener replaces the earlier one; while it is
     * null, both notify methods do nothing.
     */
    private UpgradeCallback listener;

    /**
     * Set only by checkLocalUpgrade and read by notifyUpgradeAvailable, so it reflects the last
     * local check.
     */
    private UpgradeOutputParams cachedParams;

    /**
     * Held only in memory and starting at 0, so the first checkForUpdate after a process start
     * always sends a request.
     */
    private long lastCheckTime = 0;

    /**
     * The second null check inside the lock stops a thread that waited on the lock from building
     * another instance.
     */
    public static UpgradeManager2 getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager2.class) {
                if (instance == null)
                    instance = new UpgradeManager2();
            }
        }
        return instance;
    }

    private UpgradeManager2() {
        context = MyApplication.getAppContext();
    }

    /**
     * onUpgradeInvalid can receive null, when nothing is cached or the cached JSON fails to parse.
     */
    public interface UpgradeCallback {

        void onUpgradeAvailable(UpgradeOutputParams params);
        void onUpgradeInvalid(UpgradeOutputParams params);

    }

    public void setListener(UpgradeCallback listener) {
        this.listener = listener;
    }

    /**
     * Checks run in a fixed order: validity, then the upgrade flag, then the version. Each
     * rejection goes through clearCache, which also drops the ignored version and the downloaded
     * upgrade files.
     */
    public void checkLocalUpgrade() {
        cachedParams = loadCachedParams();
        if (!isValid(cachedParams)) {
            Log.i(TAG, "升级输出参数不合法，尝试删除缓存数据");
            clearCache();
            //回调可能的信息
            notifyUpgradeInvalid(cachedParams);
            return;
        }

        int upgradeFlag = cachedParams.getUpgradeFlag();
        if (UpgradeOutputParams.UPGRADE_FLAG_NO == upgradeFlag) {
            //没有新版本，尝试删除缓存
            Log.i(TAG, "输出参数没有新版本，尝试删除缓存数据");
            clearCache();
            //回调可能的信息
            notifyUpgradeInvalid(cachedParams);
            return;
        }

        int versionCode = VersionUtils.getVersionCode(context.getApplicationContext());
        // An equal version counts as not newer. With installed 12, a cached 12 is cleared and a
        // cached 13 is reported as available.
        if (versionCode >= cachedParams.getVersionCode()) {
            //当前安装版本比缓存数据新
            Log.i(TAG, "用户当前安装版本比缓存数据新，尝试删除缓存数据");
            clearCache();
            //回调可能的信息
            notifyUpgradeInvalid(cachedParams);
            return;
        }

        // The ignored version is not consulted here, so a caller of onUpgradeAvailable must call
        // isVersionIgnored itself.
        notifyUpgradeAvailable();
    }

    /**
     * Exact match only: ignoring 13 does not hide 14. params must be non-null because its version
     * code is read directly.
     */
    public boolean isVersionIgnored(UpgradeOutputParams params) {
        int ignoredVersionCode = SharedPrefs.getInstance().getInt(PrefKeys.UPGRADE_IGNORE_VERSION_KEY, PrefKeys.DEFAULT_VERSION);
        if (ignoredVersionCode == params.getVersionCode()) {
            Log.i(TAG, "用户忽略了该版本升级");
            return true;
        }
        return false;
    }

    public void checkForUpdate() {
        //读取上次检查更新的时间戳，并与现在比较
        boolean check = false;
        long now = System.currentTimeMillis();
        // This is true whenever the clock has moved forward since the last request, so it only
        // blocks a call in the same millisecond or after the clock went backwards.
        if (now > lastCheckTime) {
            check = true;
        }

        if (!check) {
            Log.i(TAG, "上次检查版本更新的时间为：" + TimeUtil.formatTime(lastCheckTime));
            return;
        }

        Log.i(TAG, "启动版本更新检测...");

        requestVersionInfo();
        //记录检查更新时间
        lastCheckTime = System.currentTimeMillis();
    }

    /**
     * Removing the ignored version first lets a version the user skipped be reported again. This
     * path skips the lastCheckTime check.
     */
    public void recheckUpdate() {
        SharedPrefs.getInstance().remove(PrefKeys.UPGRADE_IGNORE_VERSION_KEY);
        requestVersionInfo();
    }

    private void notifyUpgradeAvailable() {
        Log.i(TAG, "有更新回调");
        if (listener != null) {
            listener.onUpgradeAvailable(cachedParams);
        }
    }

    /**
     * Returns null when the key is empty or the JSON cannot be parsed. parseParams already catches
     * Gson errors, so this catch covers the preferences read.
     */
    public UpgradeOutputParams loadCachedParams() {
        UpgradeOutputParams params = null;
        try {
            String json = SharedPrefs.getInstance().getString(PrefKeys.UPGRADE_INFO_KEY, "");
            if (json != null && !"".equals(json)) {
                params = parseParams(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Invalid network params clear the cache. Valid ones with flag YES are written to the cache;
     * those with no upgrade clear any existing cache. checkLocalUpgrade still runs after an
     * exception caught here.
     */
    public void onParamsFetched(UpgradeOutputParams params) {

        try {

            Log.i(TAG, "拉取网络升级参数成功，通知Manager进行处理");

            //拉取到升级参数
            if (!isValid(params)) {
                //输出参数不合法
                //删除本地缓存数据
                clearCache();
            } else {

                UpgradeOutputParams localCache = null;
                Log.i(TAG, "读取本地升级参数缓存数据");

                String cachedJson = SharedPrefs.getInstance().getString(PrefKeys.UPGRADE_INFO_KEY, "");
                if (!"".equals(cachedJson)) {
                    //读JSON反序列化线索不为空的情况下，尝试去反序列化
                    try {
                        // A malformed cache makes parseParams return null rather than throw, so it
                        // normally lands in the null branch below.
                        localCache = parseParams(cachedJson);
                    }catch (Exception e) {
                        Log.i(TAG, "本地升级参数缓存JSON数据解析失败，尝试删除本地缓存");
                        clearCache();
                    }
                }

                if (localCache == null) {
                    Log.i(TAG, "升级参数缓存对象为空");
                    //缓存对象为空，直接落地
                    if (UpgradeOutputParams.UPGRADE_FLAG_YES == params.getUpgradeFlag()) {
                        Log.i(TAG, "网络升级输出参数有新版本更新，写入缓存");
                        cacheParams(params);
                    } else {
                        Log.i(TAG, "网络升级输出参数没有新版本更新");
                    }
                } else {
                    Log.i(TAG, "升级参数缓存对象不为空");
                    //有本地缓存，尝试比较可疑版本
                    if (UpgradeOutputParams.UPGRADE_FLAG_YES == params.getUpgradeFlag()) {
                        Log.i(TAG, "网络升级输出参数有新版本更新");
                        // A different version clears first, so the ignored choice and files
                        // downloaded for the old version go with it.
                        if (params.getVersionCode() != localCache.getVersionCode()) {
                            Log.i(TAG, "网络升级输出参数版本信息和本地升级缓存参数版本信息不一致，清除旧的缓存数据，写入新数据");
                            clearCache();
                            cacheParams(params);
                        } else {
                            Log.i(TAG, "网络升级输出参数版本信息和本地升级缓存参数版本信息一致");
                            // The same version is only overwritten, which keeps the user's ignore
                            // choice and any downloaded files.
                            cacheParams(params);
                        }
                    } else {
                        //没有新版本，但是本地存储有结构参数，尝试删除
                        Log.i(TAG, "网络升级输出参数没有新版本更新，尝试删除本地缓存");
                        clearCache();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //处理可能的升级回调
        checkLocalUpgrade();

    }

    /**
     * Only the full-package fields are checked, and the first failing field ends the check. For
     * example, a versionCode of 0 fails before the URL is read.
     */
    private static boolean isValid(UpgradeOutputParams params) {
        Log.i(TAG, "开始升级参数对象效验");
        if (params == null) {
            Log.i(TAG, "升级参数对象为空");
            return false;
        }

        if (params.getVersionCode() < 1) {
            Log.i(TAG, "升级参数对象--版本号属性小于1");
            return false;
        }

        if (TextUtils.isEmpty(params.getFullPackageUrl())) {
            Log.i(TAG, "升级参数对象--全量升级包url属性为空");
            return false;
        }

        if (params.getFullPackageSize() < 1) {
            Log.i(TAG, "升级参数对象--全量升级包size属性小于1");
            return false;
        }

        if (TextUtils.isEmpty(params.getFullMd5())) {
            Log.i(TAG, "升级参数对象--全量升级包md5属性为空");
            return false;
        }

        Log.i(TAG, "升级参数对象效验合法");

        //当前只判断全量升级参数
        return true;

    }

    private static String toJson(UpgradeOutputParams params) {
        // The empty result makes cacheParams store "", which loadCachedParams treats as no cache.
        if (!isValid(params)) return "";
        return new Gson().toJson(params);
    }

    private static void cacheParams(UpgradeOutputParams params) {
        try {
            String json = toJson(params);
            SharedPrefs.getInstance().put(PrefKeys.UPGRADE_INFO_KEY, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes both preference keys and deletes the upgrade directory; a failure in any step is
     * only printed.
     */
    public static void clearCache() {
        try {
            Log.i(TAG, "清空升级相关的缓存数据");
            SharedPrefs.getInstance().remove(PrefKeys.UPGRADE_INFO_KEY);
            SharedPrefs.getInstance().remove(PrefKeys.UPGRADE_IGNORE_VERSION_KEY);
            FileUtil.deleteFile(CachePath.getUpgradeDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyUpgradeInvalid(UpgradeOutputParams params) {
        if (listener != null) {
            listener.onUpgradeInvalid(params);
        }
    }

    public static void startUpgradeService(UpgradeOutputParams params) {
        Intent intent = new Intent(MyApplication.getAppContext(),UpgradeService.class);
        // The params travel inside the Intent, so the service works from this copy rather than
        // from the cache.
        intent.putExtra(UpgradeService.EXTRA_UPGRADE_PARAMS, params);
        MyApplication.getAppContext().startService(intent);
    }

    public static void stopUpgradeService() {
        Intent intent = new Intent(MyApplication.getAppContext(), UpgradeService.class);
        MyApplication.getAppContext().stopService(intent);
    }

    /**
     * Returns null for empty input or when Gson fails, so callers must handle null rather than an
     * exception.
     */
    public static UpgradeOutputParams parseParams(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        UpgradeOutputParams result = null;
        try {
            result= new Gson().fromJson(json, UpgradeOutputParams.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void ignoreVersion(UpgradeOutputParams params) {
        // Stores only the version code. Any later clearCache or recheckUpdate forgets it.
        SharedPrefs.getInstance().put(PrefKeys.UPGRADE_IGNORE_VERSION_KEY, params.getVersionCode());
    }


    /**
     * Failures are only printed: the listener gets no callback and the cache is left as it was.
     */
    private void requestVersionInfo() {
        try {
            HttpConfigManager.post(Api.REQUEST_UPGRADE)
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onSuccess(String o) {
                            parseResponse(o);
                        }

                        @Override
                        public void onSubError(ApiException e) {
                            e.printStackTrace();

                        }

                        public void parseResponse(String resp) {
                            if(TextUtils.isEmpty(resp)) {
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(resp);
                                // optString gives "" when "data" is absent, so such a response
                                // changes nothing.
                                String data = jsonObject.optString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    UpgradeOutputParams params = UpgradeManager2.parseParams(data);
                                    // Goes through getInstance because this anonymous callback's
                                    // own parseResponse method is separate from the manager.
                                    UpgradeManager2.getInstance().onParamsFetched(params);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
