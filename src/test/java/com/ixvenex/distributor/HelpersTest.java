/*
 * Checks the app's small helpers under Robolectric: network type and connectivity as CommonUtils
 * and NetworkUtils report them, the listener calls of the network-change receiver, text and number
 * checks, unit and colour conversion, resource and manifest lookups, reading the channel from the
 * installed package file, toasts, hybrid method lookup and tab margins. Network cases go through
 * network(), which installs the active network and delivers the change broadcast before any
 * assertion reads the state. Each test runs between TestSupport.freshProcess() and
 * TestSupport.endProcess().
 */
package com.ixvenex.distributor;

import static com.ixvenex.distributor.util.CommonUtils.*;
import static android.net.ConnectivityManager.*;
import static android.net.NetworkInfo.State.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;

import com.ixvenex.distributor.constant.Constants;
import com.ixvenex.distributor.core.upgrade.rely.*;
import com.ixvenex.distributor.hybrid.HybridMethod;
import com.ixvenex.distributor.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.*;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        // networkTypeIsWifiMobileProxyOrNone sets this property and never clears it. Without this
        // line, every later test in the same JVM would see a proxy host.
        System.clearProperty("http.proxyHost");
        TestSupport.endProcess();
    }

    /** Active network (none for type -1), then the change broadcast. */
    private void network(int type, boolean available, NetworkInfo.State state) {
        // Only the type, availability and state vary. For type -1 the info is still built but
        // never installed, so the manager reports no active network.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, available, state);
        // The type name is WIFI for Wi-Fi and MOBILE for every other type, including -1.
        ReflectionHelpers.setField(info, "mTypeName", type == TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null : info);
        // The receiver runs on the main looper, so the broadcast is handled only when the next
        // line idles that looper.
        app.sendBroadcast(new Intent(CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both helper classes must agree, on the type and on whether a network counts as connected.
     */
    private void expectType(int type, boolean connected) {
        assertEquals(type, getNetworkType(app));
        assertEquals(type, NetworkUtils.getNetworkType(app));
        assertEquals(connected, isNetworkConnected());
        assertEquals(connected, NetworkUtils.isNetworkConnected(app));
    }

    @Test
    public void networkTypeIsWifiMobileProxyOrNone() {
        network(TYPE_WIFI, true, CONNECTED);
        expectType(NETWORK_WIFI, true);
        network(TYPE_MOBILE, true, CONNECTED);
        expectType(NETWORK_MOBILE, true);
        // The mobile network is still active. Setting a proxy host alone turns the type into
        // NETWORK_PROXY and the connected check into false.
        System.setProperty("http.proxyHost", "10.0.0.172");
        expectType(NETWORK_PROXY, false);
        // A mobile network that is neither available nor connected counts as none, just as no
        // active network does below.
        network(TYPE_MOBILE, false, DISCONNECTED);
        expectType(NETWORK_NONE, false);
        network(-1, false, null);
        expectType(NETWORK_NONE, false);
    }

    @Test
    public void receiverRegisteredByTheAppTellsListenersTheNetworkType() {
        List<Integer> types = new ArrayList<>();
        NetworkMonitorReceiver.NetworkListener listener = types::add;
        NetworkMonitorReceiver.addListener(listener);
        NetworkMonitorReceiver.register(app); // registered by MyApplication already: no second receiver
        network(TYPE_WIFI, true, CONNECTED);
        // A mobile network that is still connecting reports -1, like no network at all. The three
        // broadcasts therefore give one Wi-Fi type and two -1 values.
        network(TYPE_MOBILE, true, CONNECTING);
        network(-1, false, null);
        assertEquals(Arrays.asList(TYPE_WIFI, -1, -1), types);
        NetworkMonitorReceiver.removeListener(listener);
        // After removeListener this broadcast adds nothing, so the list stays at three entries.
        network(-1, false, null);
        assertEquals(3, types.size());
    }

    @Test
    public void textAndNumberRules() {
        assertTrue(isAllDigits("0123") && !isAllDigits("12a3") && !isAllDigits(null));
        assertTrue(isPhoneNumber("17012345678"));
        // A 128 prefix is refused, and so is a ten-digit number, while the 170 prefix above is
        // accepted.
        assertFalse(isPhoneNumber("12812345678") || isPhoneNumber("1381234567"));
        assertTrue(isInteger("-12") && !isInteger("1.5") && !isInteger(null));
        // Neither exponent notation nor a plain integer counts as a decimal here; only the form
        // with a point passes.
        assertTrue(isDecimal("1.5") && !isDecimal("1e3") && !isDecimal("12"));
        assertEquals("abc", removeWhitespace(" a\tb\r\nc "));
        // The emoji is a surrogate pair and counts as four-byte; the single CJK character does
        // not.
        assertTrue(startsWithFourByteChar("\uD83D\uDE00x") && !startsWithFourByteChar("中"));
        assertTrue(startsWithMultiByteChar("中") && startsWithMultiByteChar("\uD83D\uDE00"));
        // é and ASCII letters are not counted as multi-byte, while the CJK character and the emoji
        // above both are.
        assertFalse(startsWithMultiByteChar("é") || startsWithMultiByteChar("a"));
        assertFalse(startsWithFourByteChar("<") || startsWithFourByteChar("x") || startsWithMultiByteChar("8") || startsWithMultiByteChar("p"));
        // 0.1 + 0.2 differs from 0.3 only by floating-point error and counts as equal, while a gap
        // of 0.00001 is already too large.
        assertTrue(isDoubleEqual(0.1 + 0.2, 0.3) && !isDoubleEqual(1, 1.00001));
    }

    @Test
    public void unitsColoursResourcesAndManifestValues() throws Exception {
        RuntimeEnvironment.setQualifiers("hdpi");
        // hdpi means density 1.5. So 3 dp is 4.5 px, which rounds to 5, and back the other way 5 /
        // 1.5 is about 3.33, which gives 3.
        assertEquals(5, dp2px(app, 3));
        assertEquals(3, px2dp(app, 5));
        // An opaque colour loses its alpha byte. The 0x0A alpha is kept, but without its leading
        // zero.
        assertEquals("336699", colorToHex(0xFF336699));
        assertEquals("a336699", colorToHex(0x0A336699));
        assertEquals(Color.RED, parseColor("ff0000", 5));
        // Text that is not a colour yields the default passed in, here 5.
        assertEquals(5, parseColor("zz", 5));
        assertEquals("再按一次退出程序", getString(app, R.string.app_exit_msg));
        assertEquals(0xFFFF6A00, getColor(R.color.c_2));
        // Resource id 0 falls back to white.
        assertEquals(Color.WHITE, getColor(app, 0));
        assertEquals("1.0.0", getVersionName());
        assertEquals(1, getGuidePageVersionCode());

        assertEquals(Constants.CHANNEL, getChannel());
        // a package file whose signing block carries a walle channel
        byte[] value = "{\"channel\":\"store_a\"}".getBytes("UTF-8");
        // size counts every byte of the block after its own first 8-byte length field: 8 + 4 +
        // value + 8 + 16, that is 36 + value.length.
        int size = 36 + value.length;
        // The buffer holds that 8-byte prefix, then size bytes, then a 22-byte trailer, hence size
        // + 30. All numbers are written little-endian.
        ByteBuffer apk = ByteBuffer.allocate(size + 30).order(ByteOrder.LITTLE_ENDIAN);
        // The entry length is 4 + value.length because it includes the 4-byte int before the
        // value. size is written again after the value, and the trailer's int size + 8 equals the
        // number of bytes written before the trailer.
        apk.putLong(size).putLong(4 + value.length).putInt(0x71777777).put(value).putLong(size)
                .putLong(0x20676953204b5041L).putLong(0x3234206b636f6c42L)
                .putInt(0x06054b50).putLong(0).putInt(0).putInt(size + 8).putShort((short) 0);
        File file = new File(app.getCacheDir(), "base.apk");
        Files.write(file.toPath(), apk.array());
        // Pointing sourceDir at the written file makes getChannel read it. Before this line it
        // returned Constants.CHANNEL.
        app.getApplicationInfo().sourceDir = file.getPath();
        assertEquals("store_a", getChannel());
    }

    @Test
    public void toastsAndHybridMethodNames() {
        ToastUtil.show("已保存");
        // An empty text shows no toast, so the count stays at one.
        ToastUtil.showText("");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(HybridMethod.SHARE, HybridMethod.getHybridMethod("callShare"));
        // Method names are matched case-sensitively.
        assertNull(HybridMethod.getHybridMethod("callshare"));
    }

    @Test
    public void tabMarginsApplyToEveryTab() {
        TabLayout tabs = new TabLayout(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        tabs.addTab(tabs.newTab().setText("a"));
        tabs.addTab(tabs.newTab().setText("b"));
        // Margins are given in dp: left 4, right 6, bottom 2.
        TabLayoutHelper.setTabMargins(tabs, 4, 6, 2);
        // The expected pixel values use the system density and are truncated by the int cast, as
        // the assertions below require.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // The tab strip is the TabLayout's first child, and each child of the strip is one tab
        // view.
        LinearLayout strip = (LinearLayout) tabs.getChildAt(0);
        for (int i = 0; i < 2; i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) strip.getChildAt(i).getLayoutParams();
            assertEquals(1f, params.weight, 0);
            assertEquals((int) (4 * density), params.leftMargin);
            assertEquals((int) (6 * density), params.rightMargin);
            assertEquals((int) (2 * density), params.bottomMargin);
            assertEquals(0, strip.getChildAt(i).getPaddingLeft());
        }
    }
}
