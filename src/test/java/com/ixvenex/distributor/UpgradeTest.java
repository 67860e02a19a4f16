/*
 * Exercises the in-app upgrade against a local ApiServer that publishes a 4096-byte package filled
 * from a seeded Random, so its bytes and MD5 are the same on every run. Dialog tests start
 * MainActivity, whose resume fetches the package info, and read the dialog and its params through
 * shown(); service tests start UpgradeService directly with an Intent. Downloads run on
 * UpgradeManager.DownloadThread, so finish() waits until none is alive, and results are read from
 * the first notification's text, progress and tap Intent. Holding the server's monitor stalls its
 * replies, letting a test inspect state in the middle of a download.
 */
package com.ixvenex.distributor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvenex.distributor.constant.Constants;
import com.ixvenex.distributor.core.cache.SharedPrefs;
import com.ixvenex.distributor.core.upgrade.UpgradeManager;
import com.ixvenex.distributor.core.upgrade.UpgradeManager2;
import com.ixvenex.distributor.core.upgrade.UpgradeOutputParams;
import com.ixvenex.distributor.core.upgrade.UpgradeService;
import com.ixvenex.distributor.core.upgrade.VersionUtils;
import com.ixvenex.distributor.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import apiserver.ApiServer;

/** The in-app upgrade, from MainActivity's resume or UpgradeService's Intent, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Notification text expected once a download has finished and passed its check.
     */
    private static final String READY = "下载完成，点击安装";
    /**
     * Package bytes, filled in setUp with Random(7) so the content and its digest are stable
     * across runs.
     */
    private final byte[] apk = new byte[4096];
    private Application app;
    private ApiServer server;
    private ActivityController<MainActivity> main;
    /**
     * Params the latest dialog was made from, reloaded in shown(); file() needs it set first.
     */
    private UpgradeOutputParams p;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        new Random(7).nextBytes(apk);
        server = new ApiServer().start();
        TestSupport.useServer(server);
        // Set before any MainActivity is built, as in the share tests, so it starts from the
        // not-first-visit state.
        SharedPrefs.getInstance().put(Constants.IS_FIRST_VISIT, false);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.endProcess();
    }

    private Dialog open(int policy, String info) throws Exception {
        // Publishes version code 2, name 2.0, the given info text and policy; in these tests
        // policy 2 gives a dialog that cannot be dismissed and policy 1 one that can.
        server.servePackage(apk, 2, "2.0", info, policy);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return shown(1);
    }

    /** Waits for the n-th dialog; p becomes the params it was made from. */
    private Dialog shown(int n) throws Exception {
        // The count covers every dialog shown so far, so n is cumulative: the dialog after a later
        // resume is shown(2).
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() == n);
        p = UpgradeManager2.getInstance().loadCachedParams();
        return ShadowDialog.getLatestDialog();
    }

    private void resume() {
        // Pausing and resuming re-runs MainActivity's resume-time upgrade check.
        main.pause().resume();
    }

    /** Waits until no download thread runs: a retried download clears the manager's field before its thread ends. */
    private void finish() throws Exception {
        // Scans all live threads for DownloadThread instances; the extra idle then delivers what
        // they posted to the main looper before assertions read it.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof UpgradeManager.DownloadThread));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notes() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String text() {
        return String.valueOf(notes().get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Unwraps the notification's content PendingIntent into the Intent it would send, so a test
     * can compare it with an install or service Intent.
     */
    private Intent tap() {
        return shadowOf(notes().get(0).contentIntent).getSavedIntent();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private File file() {
        // The path comes from the manager built for p, so it follows the params last captured.
        return UpgradeManager.getInstance(p).getApkFile();
    }

    private void start(Intent intent) throws Exception {
        // Creates the service, delivers one start command with start id 1, then waits for the
        // download it starts.
        Robolectric.buildService(UpgradeService.class, intent).create().startCommand(0, 1);
        finish();
    }

    @Test
    public void newerVersionShowsDialogWhoseButtonResumesDownloadVerifiesAndInstalls() throws Exception {
        Dialog dialog = open(1, "修复若干问题");
        assertEquals("新版本 2.0", text(dialog, R.id.upgrade_title));
        assertEquals("修复若干问题", text(dialog, R.id.upgrade_info));
        // A 1024-byte prefix of the package is on disk before the click, so the download resumes
        // from byte 1024.
        Files.write(file().toPath(), Arrays.copyOf(apk, 1024));
        synchronized (server) { // the stand-in answers nothing while its lock is held
            dialog.findViewById(R.id.upgrade_button).performClick();
            TestSupport.waitFor(() -> !notes().isEmpty());
            // 1024 of 4096 bytes already present gives 25% while the server is still blocked.
            assertEquals("25%", text());
            assertEquals(25, notes().get(0).extras.getInt(Notification.EXTRA_PROGRESS));
        }
        finish();
        // The Range header bytes=1024- confirms the resume, and the joined file must equal the
        // whole package.
        assertEquals("bytes=1024-", server.lastHeader(new URL(p.getFullPackageUrl()).getPath(), "Range"));
        assertArrayEquals(apk, Files.readAllBytes(file().toPath()));
        assertEquals(READY, text());
        Intent install = VersionUtils.getInstallIntent(file().getPath());
        // filterEquals compares action, data, type, class and categories but not extras.
        assertTrue(install.filterEquals(tap()));
        assertEquals(app.getString(R.string.upgrade_install), text(dialog, R.id.upgrade_button));

        // A resume after the finished download shows a second dialog whose button reads install
        // and starts the install Intent directly.
        resume();
        dialog = shown(2);
        assertEquals(app.getString(R.string.upgrade_install), text(dialog, R.id.upgrade_button));
        dialog.findViewById(R.id.upgrade_button).performClick();
        assertTrue(install.filterEquals(shadowOf(main.get()).getNextStartedActivity()));
    }

    @Test
    public void doubleTapStartsOneDownloadAndAServerWithoutRangesGivesTheWholeFile() throws Exception {
        // The server ignores Range and sends the whole body, so the 1024-byte prefix must not stay
        // in front of it.
        server.ignoreRange();
        Dialog dialog = open(1, "info");
        Files.write(file().toPath(), Arrays.copyOf(apk, 1024));
        // Two quick taps must still lead to a single GET of the package path.
        dialog.findViewById(R.id.upgrade_button).performClick();
        dialog.findViewById(R.id.upgrade_button).performClick();
        finish();
        assertEquals(1, Collections.frequency(server.requests(), "GET " + new URL(p.getFullPackageUrl()).getPath()));
        assertArrayEquals(apk, Files.readAllBytes(file().toPath()));
        assertEquals(READY, text());
    }

    @Test
    public void serviceRetriesThriceRestartsOnWifiDiscardsMismatchAndRestartsFromNotification() throws Exception {
        // Params built by hand: /apk is not served yet, so every request fails; the MD5 is the
        // 32-digit lowercase hex of the package digest.
        p = new UpgradeOutputParams();
        p.setVersionCode(2);
        p.setVersionName("2.0");
        p.setFullPackageUrl(server.baseUrl() + "apk");
        p.setFullPackageSize(apk.length);
        p.setFullMd5(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));
        start(new Intent(app, UpgradeService.class).putExtra(UpgradeService.EXTRA_UPGRADE_PARAMS, p));
        // Four GETs: the first attempt plus three retries, after which the notification offers a
        // retry and its tap restarts UpgradeService.
        assertEquals(4, Collections.frequency(server.requests(), "GET /apk"));
        assertEquals("更新失败，点击可重新下载", text());
        assertEquals(UpgradeService.class.getName(), tap().getComponent().getClassName());

        // /apk is served now, and a 2048-byte file of zeros stands where a partial download would
        // be.
        server.serveFile("/apk", apk);
        Files.write(file().toPath(), new byte[2048]); // a partial file that is not the package's
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // mobile: waits on
        finish();
        // The count is unchanged, so the broadcast on a network that is not wifi restarted
        // nothing.
        assertEquals(4, Collections.frequency(server.requests(), "GET /apk"));
        // Making a connected TYPE_WIFI network active lets the next broadcast restart the
        // download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        finish();
        // It resumes from byte 2048; the zero prefix plus the rest fails the MD5 check, so the
        // file is deleted and the notification offers a retry.
        assertEquals("bytes=2048-", server.lastHeader("/apk", "Range"));
        assertEquals("文件效验失败，点击可重新下载", text());
        assertFalse(file().exists());

        // Starting the service with the notification's own Intent downloads from scratch, since
        // the file is gone.
        start(tap());
        assertArrayEquals(apk, Files.readAllBytes(file().toPath()));
        assertEquals(READY, text());
        assertTrue(VersionUtils.getInstallIntent(file().getPath()).filterEquals(tap()));
    }

    @Test
    public void requiredUpgradeCannotBeDismissedAndItsDialogCarriesOnARunningDownload() throws Exception {
        Dialog dialog = open(2, "must");
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.upgrade_ignore).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.upgrade_close).getVisibility());
        // Back is ignored: the required dialog keeps showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // A second server lets the test change the fetched package info while the first stays
        // blocked inside the download.
        ApiServer other = new ApiServer().start();
        try {
            synchronized (server) { // holds the download
                dialog.findViewById(R.id.upgrade_button).performClick();
                TestSupport.waitFor(() -> !notes().isEmpty());
                // The fetch now goes to the second server, whose optional reply for the same
                // version is cached but shows no new dialog.
                TestSupport.useServer(other);
                other.servePackage(apk, 2, "2.0", "optional", 1);
                resume();
                TestSupport.waitFor(() -> SharedPrefs.getInstance().getString("upgrade_info", "").contains("optional"));
                assertEquals(1, ShadowDialog.getShownDialogs().size());
                // A required reply then shows a second dialog whose button reports the running
                // download at 0 rather than starting another.
                other.servePackage(apk, 2, "2.0", "must", 2);
                resume();
                dialog = shown(2);
                assertEquals(app.getString(R.string.upgrade_downloading, 0), text(dialog, R.id.upgrade_button));
            }
            finish();
            assertEquals(READY, text());
            // Once the blocked download ends, the second dialog's button switches to install.
            assertEquals(app.getString(R.string.upgrade_install), text(dialog, R.id.upgrade_button));
        } finally {
            other.stop();
        }
    }

    @Test
    public void ignoredSameAndInvalidVersionsShowNoDialogAndClearTheCache() throws Exception {
        Dialog dialog = open(1, "info");
        // The cached reply, reused below as the base for each invalid reply.
        String json = SharedPrefs.getInstance().getString("upgrade_info", "");
        // Ignore dismisses the dialog, and the same params fetched again show nothing.
        dialog.findViewById(R.id.upgrade_ignore).performClick();
        assertFalse(dialog.isShowing());
        UpgradeManager2.getInstance().onParamsFetched(p); // the same reply again
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // recheckUpdate shows the dialog again; closing it leaves the version not marked ignored.
        UpgradeManager2.getInstance().recheckUpdate();
        dialog = shown(2);
        dialog.findViewById(R.id.upgrade_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(UpgradeManager2.getInstance().isVersionIgnored(p));

        // A cached package file and a reply with version code 1 make resume delete the file and
        // empty the cached info.
        Files.write(file().toPath(), apk);
        server.servePackage(apk, 1, "1.0", "info", 1); // the installed version code
        resume();
        TestSupport.waitFor(() -> !file().exists());
        assertEquals("", SharedPrefs.getInstance().getString("upgrade_info", ""));

        // Each pass re-caches the reply, marks it ignored, then feeds a copy with one field made
        // invalid: null URL, empty MD5, size 0 or version code 0; each must empty the cache and
        // lift the ignore.
        for (int i = 0; i < 4; i++) {
            SharedPrefs.getInstance().put("upgrade_info", json);
            UpgradeManager2.ignoreVersion(p);
            UpgradeOutputParams bad = UpgradeManager2.parseParams(json);
            if (i == 0) {
                bad.setFullPackageUrl(null);
            } else if (i == 1) {
                bad.setFullMd5("");
            } else if (i == 2) {
                bad.setFullPackageSize(0);
            } else {
                bad.setVersionCode(0);
            }
            UpgradeManager2.getInstance().onParamsFetched(bad);
            assertEquals("", SharedPrefs.getInstance().getString("upgrade_info", ""));
            assertFalse(UpgradeManager2.getInstance().isVersionIgnored(p));
        }
        // The two dialogs counted are the first one and the recheck's, so no invalid reply showed
        // one.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
