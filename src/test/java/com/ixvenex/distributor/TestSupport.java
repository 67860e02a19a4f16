package com.ixvenex.distributor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.ixvenex.distributor.core.cache.ResourceDirectory;
import com.ixvenex.distributor.core.cache.SharedPrefs;
import com.ixvenex.distributor.core.http.HttpConfigManager;
import com.ixvenex.distributor.core.login.LoginUserDataSource;
import com.ixvenex.distributor.core.upgrade.UpgradeManager;
import com.ixvenex.distributor.core.upgrade.UpgradeManager2;
import com.ixvenex.distributor.core.upgrade.rely.CachePath;
import com.ixvenex.distributor.core.upgrade.rely.NetworkMonitorReceiver;

import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Robolectric keeps one class loader, and so the app's process-wide singletons, across tests while
 * it makes a new Application for each: these helpers give every test the state of a fresh process.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Points the caches at this test's Application; call first in @Before. */
    public static void freshProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CachePath.cacheDir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        ResourceDirectory.baseDir = CachePath.cacheDir;
    }

    /** Drops the singletons and subscribers this test made; call in @After. */
    public static void endProcess() throws Exception {
        // the next test's user starts logged out: empty this test's preferences before reloading
        SharedPrefs.getInstance().clear();
        Constructor<LoginUserDataSource> constructor = LoginUserDataSource.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        set(LoginUserDataSource.class, "instance", constructor.newInstance());
        set(SharedPrefs.class, "instance", null);
        set(HttpConfigManager.class, "sInstance", null);
        set(UpgradeManager2.class, "instance", null);
        set(UpgradeManager.class, "instance", null);
        set(NetworkMonitorReceiver.class, "registered", false);
        set(NetworkMonitorReceiver.class, "instance", null);
        set(EventBus.class, "defaultInstance", null);
        // FileProvider keeps each authority's roots, built from the folders of the test that asked first
        set(FileProvider.class, "sCache", new HashMap<>());
        UMShareAPI.clearAnswers();
    }

    /** Points the app's HTTP layer at a running server stand-in, as a run would through its config. */
    public static void useServer(ApiServer server) {
        HttpConfigManager.getInstance().httpConfigInfo().mRequestHttpUrl = server.baseUrl();
        HttpConfigManager.getInstance().init();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
