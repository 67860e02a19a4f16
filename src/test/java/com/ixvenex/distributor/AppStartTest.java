/*
 * Robolectric tests that start the app through the manifest's launcher Intent, each in a fresh
 * process wired to a local ApiServer, and follow it to MainActivity. One case has no stored guide
 * version and walks the guide pages. The other stores guide version 1 and a non-first visit, and
 * expects a timed splash before the main screen.
 */
package com.ixvenex.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixvenex.distributor.constant.Constants;
import com.ixvenex.distributor.core.cache.SharedPrefs;
import com.ixvenex.distributor.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apiserver.ApiServer;

/**
 * Starts the app as Android does: MyApplication, then the manifest's launcher activity, pointed at
 * the API server stand-in, and follows it to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final ApiServer server = new ApiServer();

    @Before
    public void setUp() throws Exception {
        // The process is reset first, then the server is started and the app pointed at it, so no
        // state from an earlier test carries over.
        TestSupport.freshProcess();
        server.start();
        TestSupport.useServer(server);
    }

    @After
    public void tearDown() throws Exception {
        // Stopped before endProcess, the reverse of setUp.
        server.stop();
        TestSupport.endProcess();
    }

    private Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // Resolving the launcher from the package manager means the test follows whichever
        // activity the manifest marks as launcher; setup drives it through create, start and
        // resume to a visible state.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Creates the main screen from the Intent that the launcher activity started, as Android would. */
    private static MainActivity followToMain(Activity launcher) {
        // The next started Intent is reused as is, so extras the launcher put on it reach
        // MainActivity.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void newGuideVersionShowsGuidePagesAndEnterOpensMain() throws Exception {
        Activity activity = launch();

        ViewPager pager = activity.findViewById(R.id.guide_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        LinearLayout dots = activity.findViewById(R.id.guide_dot);
        assertEquals(4, dots.getChildCount());
        // A disabled dot marks the current page: dot 0 at start, and after jumping to page 3, dot
        // 3 turns disabled while dot 0 is enabled again.
        assertFalse(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dots.getChildAt(3).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        // Showing the guide stores guide version 1 under this key; the second test sets that value
        // up front to skip the guide.
        assertEquals(1, SharedPrefs.getInstance().getInt("key_guidepage_versioncode", 0));

        // the guide waits for a click, not for the splash delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        activity.findViewById(R.id.guide_enter).performClick();
        MainActivity main = followToMain(activity);
        // After the guide, MainActivity opens with a dialog showing and an empty webview
        // container.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.webview_container)).getChildCount());
    }

    @Test
    public void storedGuideVersionShowsSplashThenMainAfterTwoSeconds() throws Exception {
        SharedPrefs.getInstance().put("key_guidepage_versioncode", 1);
        SharedPrefs.getInstance().put(Constants.IS_FIRST_VISIT, false);
        Activity activity = launch();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.logoslogan_logo).getVisibility());
        assertNull(activity.findViewById(R.id.guide_viewpager));
        // After 1900 ms nothing has started, and after 2100 ms in total MainActivity has started,
        // so the splash delay lies between those two values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        MainActivity main = followToMain(activity);
        WebView page = (WebView) ((ViewGroup) main.findViewById(R.id.webview_container)).getChildAt(0);
        assertEquals("https://h5.example/", shadowOf(page).getLastLoadedUrl());
        // The start and version requests are awaited with waitFor because they may reach the
        // server after the UI checks have passed.
        TestSupport.waitFor(() -> server.requests().contains("POST /api/sys/app/start")
                && server.requests().contains("POST /api/sys/app/version"));
    }
}
