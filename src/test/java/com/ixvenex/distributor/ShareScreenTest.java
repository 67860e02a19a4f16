/*
 * Drives the share screen end to end under Robolectric. Each test starts MainActivity, sends a
 * callPoster message into the page's "hybrid" JavaScript bridge, and builds ShareActivity from the
 * Intent that MainActivity started. Images come from a local ApiServer serving PNGs drawn here in
 * one colour each, so a row's loaded bitmap and the files queued for sharing can be checked by
 * pixel colour. setUp and tearDown bracket every test with TestSupport.freshProcess and
 * endProcess, and register a com.tencent.mm package so the share buttons find it installed. Rows
 * are read only through row(), which scrolls the one-row pager and lays the row out first.
 */
package com.ixvenex.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenex.distributor.core.cache.SharedPrefs;
import com.ixvenex.distributor.ui.activity.MainActivity;
import com.ixvenex.distributor.ui.activity.ShareActivity;
import com.ixvenex.distributor.util.MessageQueue;
import com.ixvenex.distributor.constant.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** The coupon poster share screen, opened from the page's callPoster as the app does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreenTest {

    /**
     * Started in setUp and stopped in tearDown; open's JSON and image() both depend on it serving
     * the generated images.
     */
    private ApiServer server;
    /**
     * Kept by open so a test can drive the ShareActivity's later lifecycle steps itself, as the
     * destroy check does with pause, stop and destroy.
     */
    private ActivityController<ShareActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Runs before anything touches the caches, so their directories belong to this test's
        // Application and not to an earlier one.
        TestSupport.freshProcess();
        // The server must be running before useServer copies its base URL into the HTTP
        // configuration.
        server = new ApiServer().start();
        TestSupport.useServer(server);
        // A package named com.tencent.mm installed on the shadow package manager makes the share
        // buttons treat it as present; the second test removes it to reach the other branch.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.endProcess();
    }

    /**
     * Draws a 40x30 bitmap filled with one colour, encodes it as PNG and serves it under
     * /img/<name>.png, returning the URL from serveFile; because every pixel is the same,
     * getPixel(0, 0) of the loaded image equals the colour passed in, e.g. Color.RED.
     */
    private static String image(ApiServer server, String name, int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return server.serveFile("/img/" + name + ".png", out.toByteArray());
    }

    /**
     * Serves from this test's server; the static overload lets a test serve some images from a
     * second, slower server instead.
     */
    private String image(String name, int color) {
        return image(server, name, color);
    }

    /** Starts MainActivity, calls callPoster through the page's bridge and opens the started screen. */
    private ShareActivity open(String images, boolean timeLimit) throws Exception {
        // IS_FIRST_VISIT is stored as false before MainActivity is built, so it starts from the
        // not-first-visit state.
        SharedPrefs.getInstance().put(Constants.IS_FIRST_VISIT, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView is taken as the first child of webview_container, so this helper depends on
        // MainActivity placing it there.
        WebView webView = (WebView) ((ViewGroup) main.findViewById(R.id.webview_container)).getChildAt(0);
        // The object registered under "hybrid" is what the page calls; fetching it from the shadow
        // lets the test invoke it directly without running any JavaScript.
        Object bridge = shadowOf(webView).getJavascriptInterface("hybrid");
        // callNative is looked up on the bridge's runtime class, and setAccessible lets the call
        // go through even if that class is not public.
        Method callNative = bridge.getClass().getMethod("callNative", String.class);
        callNative.setAccessible(true);
        // The JSON carries the coupon fields the poster row displays and an imageList supplied by
        // the caller; isTimeLimit decides the timeLimit view's visibility, visible for true here
        // and GONE for false in the second test.
        callNative.invoke(bridge, "{\"method\":\"callPoster\",\"name\":\"Coffee\",\"priceMoney\":\"9.9\","
                + "\"denominationMoney\":\"20\",\"rule\":\"over 50\",\"slogan\":\"Good deal\","
                + "\"shareUrl\":\"http://s.example/c/1\",\"shotUrl\":\"http://t.example/1\","
                + "\"isTimeLimit\":" + timeLimit + ",\"imageList\":[" + images + "]}");
        // callPoster only starts an Intent; the test checks it targets ShareActivity and then
        // builds that activity from the same Intent, extras included.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        // Idling runs the work posted during setup, such as the list's first layout, before any
        // row is read.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The list is a pager showing one row at a time: brings the row in and lays it out. */
    private static View row(ShareActivity share, int position) {
        RecyclerView list = share.findViewById(R.id.imageList);
        // scrollToPosition only requests a layout; idling the looper for 50 ms lets it run, after
        // which the holder for that position is bound. A row not laid out gives a null holder and
        // this call throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A row counts as loaded once its image view holds a BitmapDrawable, that is a decoded bitmap,
     * not another drawable or none.
     */
    private static boolean loaded(View row) {
        ImageView image = row.findViewById(R.id.share_image);
        return image.getDrawable() instanceof BitmapDrawable;
    }

    /**
     * Reads the top-left pixel of the row's bitmap; valid only after loaded() is true, otherwise
     * the cast fails.
     */
    private static int pixel(View row) {
        ImageView image = row.findViewById(R.id.share_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Returns the resource id the selection mark was created from, so selected and unselected rows
     * compare as R.mipmap.select and R.mipmap.unselect.
     */
    private static int mark(View row) {
        ImageView sel = row.findViewById(R.id.share_sel);
        return shadowOf(sel.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void posterRowsToggleCopyAndShareSelectedImagesToFriend() throws Exception {
        // Three entries: a selected type 1 poster in red, an unselected type 2 image in green and
        // a selected type 2 image in blue; the red reappears later in the shared poster file.
        String poster = image("poster", Color.RED);
        ShareActivity share = open("{\"type\":1,\"select\":true,\"url\":\"" + poster + "\",\"scaleType\":2},"
                + "{\"type\":2,\"select\":false,\"url\":\"" + image("a", Color.GREEN) + "\",\"scaleType\":0},"
                + "{\"type\":2,\"select\":true,\"url\":\"" + image("b", Color.BLUE) + "\",\"scaleType\":1}", true);

        assertEquals("Good deal", ((TextView) share.findViewById(R.id.copySlogan)).getText().toString());
        // The on-screen link is built from shotUrl, not shareUrl, behind a label prefix.
        assertEquals("抢购链接：http://t.example/1", ((TextView) share.findViewById(R.id.copyUrl)).getText().toString());
        RecyclerView list = share.findViewById(R.id.imageList);
        assertEquals(3, list.getAdapter().getItemCount());
        View posterRow = row(share, 0);
        TextView denomination = posterRow.findViewById(R.id.denominationMoney);
        assertEquals("Coffee", ((TextView) posterRow.findViewById(R.id.name)).getText().toString());
        assertEquals("9.9", ((TextView) posterRow.findViewById(R.id.priceMoney)).getText().toString());
        assertEquals("20", denomination.getText().toString());
        // The denomination is drawn struck through, checked as the STRIKE_THRU_TEXT_FLAG bit of
        // the paint flags.
        assertTrue((denomination.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("over 50", ((TextView) posterRow.findViewById(R.id.rule)).getText().toString());
        assertEquals(View.VISIBLE, posterRow.findViewById(R.id.timeLimit).getVisibility());
        assertNotNull(((ImageView) posterRow.findViewById(R.id.qrcode)).getDrawable());
        // Each row's mark follows its entry's select flag: true, false, true.
        assertEquals(R.mipmap.select, mark(posterRow));
        assertEquals(R.mipmap.unselect, mark(row(share, 1)));
        assertEquals(R.mipmap.select, mark(row(share, 2)));
        // All three rows must hold their bitmaps before any click, since the shared poster is
        // drawn from its row with its loaded image.
        TestSupport.waitFor(() -> loaded(row(share, 0)) && loaded(row(share, 1)) && loaded(row(share, 2)));

        // a tap toggles an image row; the first poster stays selected
        row(share, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 started unselected, so one tap turns it to select.
        assertEquals(R.mipmap.select, mark(row(share, 1)));
        row(share, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the type 1 poster row leaves its mark at select.
        assertEquals(R.mipmap.select, mark(row(share, 0)));

        share.findViewById(R.id.copyHandler).performClick();
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text joins slogan and link with a newline and uses a different label from the
        // one shown on screen.
        assertEquals("Good deal\n购买链接：http://t.example/1", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功，快去粘贴吧~", ShadowToast.getTextOfLatestToast());

        // After the toggle all three rows are selected, so all three streams go out in one
        // ACTION_SEND_MULTIPLE Intent.
        share.findViewById(R.id.share_weixin).performClick();
        // The Intent is started only after work that reaches the main looper, so waitFor idles it
        // until the Intent appears.
        TestSupport.waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<?> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, uris.size());
        // the poster went out as drawn from its row, its loaded image included
        Bitmap drawn = BitmapFactory.decodeFile(MessageQueue.getInstance().getMessages().get(0));
        // MessageQueue holds the written file paths in order, the poster's first; its drawing is
        // 250 pixels wide, and the sample at (125, 70) is near pure red, the colour of the poster
        // image.
        assertEquals(250, drawn.getWidth());
        assertTrue(Color.red(drawn.getPixel(125, 70)) > 200 && Color.green(drawn.getPixel(125, 70)) < 50);
    }

    @Test
    public void singlePosterGoesToTimelineOnlyWithWechatAndIsRecycledOnDestroy() throws Exception {
        // One selected poster with isTimeLimit false, so the timeLimit view is GONE.
        ShareActivity share = open("{\"type\":1,\"select\":true,\"url\":\"" + image("p", Color.RED) + "\"}", false);
        View posterRow = row(share, 0);
        assertEquals(View.GONE, posterRow.findViewById(R.id.timeLimit).getVisibility());
        TestSupport.waitFor(() -> loaded(row(share, 0)));

        // A single image to the timeline uses ACTION_SEND with one EXTRA_STREAM, not the multiple
        // form.
        share.findViewById(R.id.share_weixin_circle).performClick();
        TestSupport.waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // without WeChat nothing is started
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.tencent.mm");
        share.findViewById(R.id.share_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // A toast but no started Intent shows the missing package stops the share before any
        // Intent is built.
        assertNull(shadowOf(share).getNextStartedActivity());

        // bitmapCache is private and read by reflection; its first value is taken as the poster
        // bitmap, checked for recycling after destroy.
        Field cache = ShareActivity.class.getDeclaredField("bitmapCache");
        cache.setAccessible(true);
        Bitmap poster = ((Map<String, Bitmap>) cache.get(share)).values().iterator().next();
        // The back button only finishes the activity; the controller then runs pause, stop and
        // destroy, after which the cached bitmap must be recycled.
        share.findViewById(R.id.back).performClick();
        assertTrue(share.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(poster.isRecycled());
    }

    @Test
    public void lateImagesOfReusedRowsDoNotReplaceTheirNewOnes() throws Exception {
        // A second server holds the late images; while a test holds its monitor it answers
        // nothing, so those loads stay pending.
        ApiServer slow = new ApiServer().start();
        try {
            String poster = image("poster", Color.BLUE), plain = image("plain", Color.GREEN);
            // Six entries alternate poster and image rows: positions 2 and 3 point at the slow
            // server, while 4 and 5 reuse the fast blue and green URLs.
            ShareActivity share = open("{\"type\":1,\"select\":true,\"url\":\"" + poster + "\"},{\"type\":2,\"url\":\"" + plain + "\"},"
                    + "{\"type\":1,\"url\":\"" + image(slow, "late1", Color.RED) + "\"},{\"type\":2,\"url\":\"" + image(slow, "late2", Color.RED) + "\"},"
                    + "{\"type\":1,\"url\":\"" + poster + "\"},{\"type\":2,\"url\":\"" + plain + "\"}", false);
            ((RecyclerView) share.findViewById(R.id.imageList)).setItemViewCacheSize(0); // rows scrolled away are reused at once
            // With a zero view cache only these two views exist, so posterRow is bound in turn to
            // positions 0, 2 and 4 and imageRow to 1, 3 and 5, as the assertSame checks prove.
            View posterRow = row(share, 0), imageRow = row(share, 1);
            TestSupport.waitFor(() -> loaded(posterRow) && loaded(imageRow));
            synchronized (slow) { // the late images are still on their way while their rows are reused
                // Binding positions 2 and 3 starts loads that cannot finish yet; positions 4 and 5
                // then rebind the same views to the fast images.
                assertSame(posterRow, row(share, 2));
                assertSame(imageRow, row(share, 3));
                assertSame(posterRow, row(share, 4));
                assertSame(imageRow, row(share, 5));
            }
            Thread.sleep(1000); // the late images arrive now, unless their loads were dropped
            shadowOf(Looper.getMainLooper()).idle();
            // A late red image landing in a reused view would show here; blue and green prove each
            // view keeps the image of its latest binding.
            assertEquals(Color.BLUE, pixel(posterRow));
            assertEquals(Color.GREEN, pixel(imageRow));
        } finally {
            slow.stop();
        }
    }

    @Test
    public void eachPosterIsSharedAsDrawnAfterItsRowIsReused() throws Exception {
        // Two selected posters, red then blue, with an unselected image row between; the blue URL
        // is served once and used by both.
        String red = image("red", Color.RED), blue = image("blue", Color.BLUE);
        ShareActivity share = open("{\"type\":1,\"select\":true,\"url\":\"" + red + "\"},{\"type\":2,\"url\":\"" + blue + "\"},"
                + "{\"type\":1,\"select\":true,\"url\":\"" + blue + "\"}", false);
        ((RecyclerView) share.findViewById(R.id.imageList)).setItemViewCacheSize(0);
        View posterRow = row(share, 0);
        TestSupport.waitFor(() -> loaded(posterRow));
        row(share, 1);
        assertSame(posterRow, row(share, 2));
        // Waits until the reused view shows the second poster's blue image, so only the second
        // poster's image is now on screen.
        TestSupport.waitFor(() -> pixel(posterRow) == Color.BLUE);

        share.findViewById(R.id.share_weixin).performClick();
        TestSupport.waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        List<String> files = MessageQueue.getInstance().getMessages();
        // Only the two selected entries give files, one per poster, in list order.
        assertEquals(2, files.size());
        // Both files are sampled at the same point: the first must still be red although its view
        // now shows blue, so each poster is drawn from its own image and not from the view's
        // current content.
        int first = BitmapFactory.decodeFile(files.get(0)).getPixel(125, 70);
        int second = BitmapFactory.decodeFile(files.get(1)).getPixel(125, 70);
        assertTrue(Color.red(first) > 200 && Color.blue(first) < 50);
        assertTrue(Color.blue(second) > 200 && Color.red(second) < 50);
    }
}
