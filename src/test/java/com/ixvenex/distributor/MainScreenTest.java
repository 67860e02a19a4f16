/*
 * Exercises MainActivity and the screens it opens. It covers the first-visit consent dialog and
 * the agreement pages, and the startup image overlay with its timer. It also covers the bridge
 * methods the page calls through the JavaScript interface named hybrid (QR scanning, sharing,
 * WeChat sign-in and location) and the back key. Tests reach the bridge through call(), which
 * invokes callNative by reflection. They read the app's answer through js(), the last script the
 * WebView evaluated, which event() rebuilds in the exact form the app dispatches. Most tests start
 * through open(), so the page loads without the dialog.
 */
package com.ixvenex.distributor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvenex.distributor.core.cache.SharedPrefs;
import com.ixvenex.distributor.ui.activity.AgreementAndPrivacyActivity;
import com.ixvenex.distributor.ui.activity.MainActivity;
import com.ixvenex.distributor.ui.activity.QrCodeActivity;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;

import apiserver.ApiServer;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

/** The main screen: privacy dialog, startup overlay, and the jobs the page asks for through hybrid.callNative. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A fresh server per test; useServer in setUp points the app's requests at it.
     */
    private final ApiServer server = new ApiServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        server.start();
        TestSupport.useServer(server);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.endProcess();
    }

    private static WebView webView(Activity main) {
        ViewGroup container = main.findViewById(R.id.webview_container);
        // Returns null while the container is empty, which it is until consent lets the page be
        // created.
        return container.getChildCount() == 0 ? null : (WebView) container.getChildAt(0);
    }

    private static String js(Activity main) {
        // Only the last evaluated script is kept, so a test can see only the newest event.
        return shadowOf(webView(main)).getLastEvaluatedJavascript();
    }

    private static String event(String name, String data) {
        // Builds the exact script the app evaluates for an event. Where the event carries an
        // object, data is JSON with its quotes already escaped.
        return "var e=new Event(\"" + name + "\"); e.data=\"" + data + "\"; window.dispatchEvent(e);";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A later visit: the page loads at once. */
    private static MainActivity open() {
        // Storing false skips the consent dialog, which a first visit shows before any WebView
        // exists.
        SharedPrefs.getInstance().put("is_first_visit", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The page's JavaScript calling hybrid.callNative(json). */
    private static void call(Activity main, String json) throws Exception {
        // The object registered under the name hybrid, as the page's JavaScript would see it.
        Object bridge = shadowOf(webView(main)).getJavascriptInterface("hybrid");
        Method callNative = bridge.getClass().getMethod("callNative", String.class);
        // callNative is public, but the call can still be refused when the bridge's class is not;
        // setAccessible lets it through.
        callNative.setAccessible(true);
        callNative.invoke(bridge, json);
    }

    private static void back(Activity main) {
        // Both key events are sent, since a real key press gives down and then up.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void firstVisitAsksPrivacyConsentAndLaterVisitLoadsPageAtOnce() throws Exception {
        // With no stored flag, the consent dialog shows and no WebView exists yet.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(webView(first));

        TextView content = dialog.findViewById(R.id.tv_content);
        // The dialog text holds two links: the service agreement first and the privacy policy
        // second.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        int[][] texts = {{R.string.agreement_title_service, R.string.agreement_content_service},
                {R.string.agreement_title_privacy, R.string.agreement_content_privacy}};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(content);
            Intent intent = shadowOf(first).getNextStartedActivity();
            assertEquals(AgreementAndPrivacyActivity.class.getName(), intent.getComponent().getClassName());
            // The link index travels as the type extra, 0 for the service agreement and 1 for
            // privacy, and it picks the title and text checked below.
            assertEquals(String.valueOf(i), intent.getStringExtra("type"));
            Activity page = Robolectric.buildActivity(AgreementAndPrivacyActivity.class, intent).setup().get();
            assertEquals(app.getString(texts[i][0]), ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals(app.getString(texts[i][1]), ((TextView) page.findViewById(R.id.tv_content)).getText().toString());
            // The back image finishes the agreement page.
            page.findViewById(R.id.image_back).performClick();
            assertTrue(page.isFinishing());
        }

        // Cancelling finishes the activity and stores nothing, so the flag still reads as its
        // default, true.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(first.isFinishing());
        assertTrue(SharedPrefs.getInstance().getBoolean("is_first_visit", true));

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming hides the dialog, stores the flag as false, and only then loads the page with
        // the bridge.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(SharedPrefs.getInstance().getBoolean("is_first_visit", true));
        assertEquals("https://h5.example/", shadowOf(webView(second)).getLastLoadedUrl());
        assertTrue(shadowOf(webView(second)).getJavascriptInterface("hybrid") != null);

        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No new dialog was created; the latest one is still the dialog confirmed above.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("https://h5.example/", shadowOf(webView(later)).getLastLoadedUrl());
        assertTrue(shadowOf(webView(later)).getJavascriptInterface("hybrid") != null);
    }

    @Test
    public void startupOverlayShowsLocalAndServerImagesThenHidesAfterFourSeconds() throws Exception {
        // The server's startup reply will name this image path.
        server.setStartupImage("/img/a.png");
        MainActivity main = open();
        View overlay = main.findViewById(R.id.startup_layout);
        View front = main.findViewById(R.id.startup_front);
        // The back image is the local startup drawable, set before any reply arrives.
        assertEquals(R.drawable.startup, model(main.findViewById(R.id.startup_back)));
        // The front image gets its Glide request as its tag only after the startup request
        // returns.
        TestSupport.waitFor(() -> front.getTag() != null);
        assertTrue(server.requests().contains("POST /api/sys/app/start"));
        // The image path from the reply is joined to the image host.
        assertEquals("https://img.example/img/a.png", model(front));

        assertEquals(View.VISIBLE, overlay.getVisibility());
        // At 3900 ms the overlay is still visible. 100 ms more reaches 4000 ms, which hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    /** What Glide was asked to load into the view (its Request is the view's tag). */
    private static Object model(View view) throws Exception {
        // The request object behind the tag keeps what it loads in a private field named model.
        Field model = view.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    @Test
    public void qrCodeScanReachesPageUnderCallback() throws Exception {
        MainActivity main = open();
        // The bridge ignores a call from a page on another host.
        webView(main).loadUrl("https://other.example/");
        call(main, "{\"method\":\"callQRcode\",\"callback\":\"onScan\"}");
        assertNull(shadowOf(main).getNextStartedActivity()); // only the app's own pages reach the bridge
        // A page under the app's own host gets its call through.
        webView(main).loadUrl("https://h5.example/coupons");
        call(main, "{\"method\":\"callQRcode\",\"callback\":\"onScan\"}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), intent.getComponent().getClassName());

        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class, intent).setup().get();
        QRCodeView camera = scanner.findViewById(R.id.zxingview);
        // The scanner is already spotting after setup, and the flashlight button turns the flash
        // on.
        assertTrue(camera.isSpotting());
        scanner.findViewById(R.id.flashlight).performClick();
        assertTrue(camera.isFlashOn());

        // Decoding a generated code yields its text, finishes the scanner and hands the result
        // back to MainActivity.
        assertTrue(camera.decodeFrame(QRCodeEncoder.syncEncodeQRCode("CODE-42", 300, Color.BLACK, null)));
        assertTrue(scanner.isFinishing());
        // Idling delivers the result, which the page gets as an event named after the callback.
        idle();
        assertEquals(event("onScan", "CODE-42"), js(main));
    }

    @Test
    public void shareNeedsAllFourFieldsThenSharesThroughBoardPick() throws Exception {
        MainActivity main = open();
        // shareImg is missing, so a toast follows and no board opens.
        call(main, "{\"method\":\"callShare\",\"shareTitle\":\"T\",\"shareDesc\":\"D\",\"shareUrl\":\"https://u.example\"}");
        assertEquals("分享参数不全", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AlertDialog board = openBoard(main);
        // The board offers three platforms in this order, and the index clicked selects the
        // platform.
        assertArrayEquals(new CharSequence[]{"WEIXIN", "WEIXIN_CIRCLE", "WEIXIN_FAVORITE"}, shadowOf(board).getItems());
        // Makes a WEIXIN share succeed with an empty result.
        UMShareAPI.setAnswer(SHARE_MEDIA.WEIXIN, Collections.emptyMap());
        shadowOf(board).clickOnItem(0);
        // Runs main-looper tasks one at a time, at most ten, so the start event can be caught
        // before the success event replaces it in js().
        for (int i = 0; i < 10 && js(main) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(event("handleShareStart", "{\\\"platform\\\":\\\"WEIXIN\\\"}"), js(main));
        // Running the remaining tasks delivers the success event and its toast.
        idle();
        assertEquals(event("handleShareSuccess", "{\\\"platform\\\":\\\"WEIXIN\\\"}"), js(main));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    private static AlertDialog openBoard(Activity main) throws Exception {
        // All four fields are present, so a board opens, and the latest alert dialog is that
        // board.
        call(main, "{\"method\":\"callShare\",\"shareTitle\":\"T\",\"shareDesc\":\"D\",\"shareImg\":\"https://i.example/a.png\",\"shareUrl\":\"https://u.example\"}");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void shareErrorCancelAndFavoriteReachPageWithTheirToasts() throws Exception {
        MainActivity main = open();
        // Picking WEIXIN_CIRCLE ends in the error event and the failure toast.
        shadowOf(openBoard(main)).clickOnItem(1);
        idle();
        assertEquals(event("handleShareError", "{\\\"platform\\\":\\\"WEIXIN_CIRCLE\\\"}"), js(main));
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // Cleared so the cancel case below can show that a cancel makes no toast.
        ShadowToast.reset();
        UMShareAPI.setCancelled(SHARE_MEDIA.WEIXIN);
        shadowOf(openBoard(main)).clickOnItem(0);
        idle();
        assertEquals(event("handleShareCancle", "{\\\"platform\\\":\\\"WEIXIN\\\"}"), js(main));
        assertNull(ShadowToast.getTextOfLatestToast());

        // A success on favourites has its own toast text, different from the one for a share.
        UMShareAPI.setAnswer(SHARE_MEDIA.WEIXIN_FAVORITE, Collections.emptyMap());
        shadowOf(openBoard(main)).clickOnItem(2);
        idle();
        assertEquals(event("handleShareSuccess", "{\\\"platform\\\":\\\"WEIXIN_FAVORITE\\\"}"), js(main));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxLoginNeedsWeChatAndHandsSignInToPage() throws Exception {
        MainActivity main = open();
        String login = "{\"method\":\"callWxLogin\",\"callback\":\"onLogin\"}";
        // Without the com.tencent.mm package installed, the call stops at a toast.
        call(main, login);
        idle();
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // With WeChat installed and an answer set, the sign-in data reaches the page under the
        // callback name.
        UMShareAPI.setAnswer(SHARE_MEDIA.WEIXIN, Collections.singletonMap("nickname", "Ann"));
        call(main, login);
        idle();
        assertEquals(event("onLogin", "{\\\"nickname\\\":\\\"Ann\\\"}"), js(main));

        // With no answer left the sign-in fails, and the toast carries the error message after a
        // fixed prefix.
        UMShareAPI.clearAnswers();
        call(main, login);
        idle();
        assertEquals("登录失败：sign-in service not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationSendsOneGpsFixToPage() throws Exception {
        // Location needs both permissions and an enabled GPS provider before the page asks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = open();
        // AMap passes a GPS fix on only an interval (2 s) after its last one, counted from boot (the clock starts at 0 here)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // callLocation carries no callback; the result arrives as a handleLocation event.
        call(main, "{\"method\":\"callLocation\"}");
        // AMap's thread registers for GPS and also tries a network fix, which fails here (no cell or Wi-Fi):
        // the main thread, which hands results on, stays still until AMap has the GPS fix and prefers it
        for (int i = 0; i < 500 && shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            Thread.sleep(10);
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAltitude(35);
        fix.setAccuracy(5);
        // The current time gives the fix a fresh timestamp.
        fix.setTime(System.currentTimeMillis());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8); // AMap takes a fix without satellites for a mock one
        fix.setExtras(extras);
        shadowOf(manager).simulateLocation(fix);
        // Idles the looper of AMap's own thread so that it handles the simulated fix now.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("amapLocManagerThread")) { // this sandbox's
                shadowOf(((HandlerThread) thread).getLooper()).idle();
            }
        }
        TestSupport.waitFor(() -> js(main) != null);
        String sent = js(main);
        assertTrue(sent, sent.startsWith("var e=new Event(\"handleLocation\");"));
        // The coordinates come back converted to GCJ02, so the latitude of 31.23 is sent as a
        // value starting with 31.22.
        assertTrue(sent, sent.contains("\\\"errorCode\\\":0,") && sent.contains("\\\"coordType\\\":\\\"GCJ02\\\"")
                && sent.contains("\\\"lat\\\":31.22"));
        // After the one fix AMap removes its GPS listener, so the page gets a single result.
        TestSupport.waitFor(() -> shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void unknownMethodOnlyLogsAndBackGoesBackInPageThenAsksTwice() throws Exception {
        MainActivity main = open();
        // An unknown method and a text that is not JSON are both only logged: no toast, no screen
        // and no script.
        call(main, "{\"method\":\"callNothing\",\"callback\":\"x\"}");
        call(main, "not json");
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(js(main));

        // While the page can go back, back goes back inside the WebView and shows no exit toast.
        shadowOf(webView(main)).setCanGoBack(true);
        back(main);
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(webView(main)).setCanGoBack(false);
        // Without page history, back shows the exit toast and keeps the activity open.
        back(main);
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertEquals(app.getString(R.string.app_exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 1400 ms after the toast, a second press would still count as the confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        Field pending = MainActivity.class.getDeclaredField("exitPending");
        pending.setAccessible(true);
        assertTrue(pending.getBoolean(main)); // a second back now would close the app (System.exit)
        // By 1500 ms the confirmation window has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowToast.reset();
        back(main); // the window is over: asks again instead of closing
        assertEquals(app.getString(R.string.app_exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
