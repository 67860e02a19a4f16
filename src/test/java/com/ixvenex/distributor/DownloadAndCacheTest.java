/*
 * Robolectric tests for DownloadManager, which reports each download as DownloadEntity events on
 * the event bus, plus the cache helpers: resource paths and digests, the object cache, SharedPrefs
 * and SD-card storage. Each test runs in a fresh process against a local ApiServer, and this test
 * object subscribes to collect the events.
 */
package com.ixvenex.distributor;

import static com.ixvenex.distributor.constant.Constants.DownloadResourceType.*;
import static com.ixvenex.distributor.core.http.entity.DownloadEntity.DownloadState.*;
import static com.ixvenex.distributor.core.cache.ResourceDirectory.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.module.base.event.bus.EventBusHelper;
import com.ixvenex.distributor.core.cache.*;
import com.ixvenex.distributor.core.download.DownloadManager;
import com.ixvenex.distributor.core.http.entity.DownloadEntity;
import com.ixvenex.distributor.core.upgrade.rely.*;
import com.ixvenex.distributor.security.*;

import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndCacheTest {
    private final ApiServer server = new ApiServer();
    private final List<DownloadEntity> events = new ArrayList<>();
    private final DownloadManager downloads = DownloadManager.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        TestSupport.useServer(server.start());
        EventBusHelper.getInstance().register(this);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestSupport.endProcess();
    }

    @Subscribe
    public void onDownload(DownloadEntity entity) {
        events.add(entity);
    }

    /**
     * Latest event for a URL, or null when none has arrived yet; events are kept in posting order.
     */
    private DownloadEntity last(String url) {
        DownloadEntity found = null;
        for (DownloadEntity e : events) if (url.equals(e.getRemoteUrl())) found = e;
        return found;
    }

    private DownloadEntity.DownloadState end(String url) throws Exception {
        // Waits until the latest event for the URL is something other than Progress.
        TestSupport.waitFor(() -> last(url) != null && last(url).getDownloadState() != Progress);
        return last(url).getDownloadState();
    }

    @Test
    public void downloadPostsProgressThenFinishedAndLaterCallsFindTheFile() throws Exception {
        byte[] content = new byte[300000];
        new Random(7).nextBytes(content);
        String url = server.serveFile("/files/poster.png", content);
        downloads.download(url, IMAGE);
        // A second call while the first is running must not start another download; the loop below
        // finds exactly one progress event at 0.
        downloads.download(url, IMAGE); // runs already: no-op
        assertEquals(Finished, end(url));

        String path = getResourcePath(IMAGE, url);
        assertEquals(path, last(url).getLocalPath());
        int starts = 0, previous = -1;
        // All events before the last are Progress with non-decreasing percentages; exactly one
        // starts at 0 and the last Progress reaches 100.
        for (DownloadEntity e : events.subList(0, events.size() - 1)) {
            assertEquals(Progress, e.getDownloadState());
            assertTrue(e.getProgress() >= previous);
            previous = e.getProgress();
            if (previous == 0) starts++;
        }
        assertEquals(1, starts);
        assertEquals(100, previous);
        assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
        // The folder holds only the final file, so no partial or temporary file remains beside it.
        assertEquals(1, new File(path).getParentFile().list().length); // no temp file left

        events.clear();
        // A request for a file already on disk answers at once with a single Finished event and no
        // network call; the server log shows just the first GET.
        downloads.download(url, IMAGE);
        assertEquals(1, events.size());
        assertEquals(path, last(url).getLocalPath());
        assertEquals(Finished, last(url).getDownloadState());
        assertEquals(Collections.singletonList("GET /files/poster.png"), server.requests());
    }

    @Test
    public void failedAndCancelledDownloadsLeaveNoFile() throws Exception {
        String missing = server.baseUrl() + "files/none.mp4";
        downloads.download(missing, VIDEO);
        assertEquals(Failed, end(missing));
        assertNull(last(missing).getLocalPath());
        assertFalse(new File(getResourcePath(VIDEO, missing)).exists());

        String url = server.serveFile("/files/tool.zip", new byte[200000]);
        String path = getResourcePath(TOOLS, url);
        downloads.download(url, TOOLS);
        assertFalse(downloads.isCancelled(url));
        downloads.cancel(url);
        assertTrue(downloads.isCancelled(url));
        // After cancel, isCancelled turns true at once. The wait and looper idle give the worker
        // time, yet no Finished or Failed event follows and no file exists at the target path.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Progress, last(url).getDownloadState());
        assertFalse(new File(path).exists());

        // Cancelling does not block the URL: calling download again starts over and writes all
        // 200000 bytes.
        downloads.download(url, TOOLS); // starts again
        assertEquals(Finished, end(url));
        assertEquals(200000, new File(path).length());
    }

    @Test
    public void pathsAndDigests() {
        String url = "http://example/v/clip.mp4", name = NetworkUtils.md5(url) + ".mp4";
        File base = baseDir;
        // Resource files live at baseDir/<type folder>/<md5 of URL>.<extension>; for example, a
        // VIDEO URL ending in clip.mp4 maps to base/video/<md5>.mp4, and TOOLS maps to
        // base/tools/.
        assertEquals(base + "/video/" + name, getResourcePath(VIDEO, url));
        assertEquals(base + "/tools/" + name, toolsFilePath(url));
        assertEquals(NetworkUtils.md5("http://x/y"), uniqueFileName("http://x/y"));
        // uniqueFileName is the MD5 of the whole URL, host and port included.
        assertEquals(NetworkUtils.md5("http://127.0.0.1:80/y"), uniqueFileName("http://127.0.0.1:80/y"));
        assertEquals(CachePath.cacheDir + "/upgrade", CachePath.getUpgradeDir());
        // The versioned folder path ends with a trailing slash, and the call creates the folder,
        // as the next line checks.
        assertEquals(CachePath.cacheDir + "/resource/2/5/", CachePath.getVersionedResourceDir(2, 5));
        assertTrue(new File(CachePath.cacheDir, "resource/2/5").isDirectory());
        // The hex form is the standard MD5 digest of "abc"; the next line pins md5Base64's output
        // for the same input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NetworkUtils.md5("abc"));
        assertEquals("kAFQmDzST7DWlj99KOF_cg", DigestUtils.md5Base64("abc"));
    }

    @Test
    public void dataCacheRoundTripsObjectsAndDropsUnreadableFiles() throws Exception {
        File dir = new File(DataCacheHelper.searchCacheDir());
        assertTrue(dir.isDirectory() && dir.getPath().endsWith("/1/search"));
        String path = new File(dir, "history").getPath();
        assertNull(DataCacheHelper.loadObject(path));
        DataCacheHelper.saveObject(path, new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), DataCacheHelper.loadObject(path));

        Files.write(new File(path).toPath(), "not an object".getBytes());
        // Unreadable content loads as null and the bad file is deleted, so the next load starts
        // clean.
        assertNull(DataCacheHelper.loadObject(path));
        assertFalse(new File(path).exists());
    }

    @Test
    public void sharedPrefsKeepEachTypeAndRemoveAndClear() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        Object[] values = {"text", 3, true, 1.5f, 9L, new StringBuilder("sb")};
        // Each value is stored under its simple class name, so put chooses the stored type from
        // the runtime class.
        for (Object v : values) prefs.put(v.getClass().getSimpleName(), v);
        assertEquals("text", prefs.getString("String", ""));
        assertEquals(3, prefs.getInt("Integer", 0));
        assertTrue(prefs.getBoolean("Boolean", false));
        assertEquals(1.5f, prefs.getFloat("Float", 0f), 0);
        assertEquals(Long.valueOf(9), prefs.getLong("Long", 0L));
        // A StringBuilder, which is not one of the primitive-like types, comes back as its text
        // through getString; getLong returns a Long object here.
        assertEquals("sb", prefs.getString("StringBuilder", ""));
        assertEquals(7, prefs.getInt("absent", 7));
        prefs.remove("String");
        assertFalse(prefs.contains("String"));
        assertTrue(prefs.contains("Integer"));
        prefs.clear();
        assertFalse(prefs.contains("Integer"));
    }

    @Test
    public void sdCardStorageWritesOnlyWhenMounted() {
        ShadowEnvironment.setExternalStorageState("mounted");
        String path = SdCardStorage.externalRoot + "/.jx/test.data";
        SdCardStorage.saveFile(path, "id-42");
        assertEquals("id-42", SdCardStorage.readFile(path));
        ShadowEnvironment.setExternalStorageState("unmounted");
        SdCardStorage.saveFile(path, "other");
        // With storage reported unmounted, readFile returns an empty string, so the second save
        // has no visible effect.
        assertEquals("", SdCardStorage.readFile(path));
    }
}
