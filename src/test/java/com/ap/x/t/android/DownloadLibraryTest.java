/*
 * Tests the download library end to end against files and routes of a StandInServer under
 * Robolectric. Each test starts a fresh server, grants storage permission and resets downloads. It
 * then queues a download through the ad controller or InstallManager.addDownloadTask. runService
 * builds the DownloadService the library asked for, and await pumps the main Looper until recorded
 * callbacks show the outcome. Listeners are proxies whose method names land in events and whose
 * last argument lands in lastArg. The tests check these together with file contents and stored
 * task status.
 */
package com.ap.x.t.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.standin.StandInServer;
import com.ap.x.t.android.ad.download.model.AppClickAd;
import com.ap.x.t.android.api.download.model.AdListener;
import com.ap.x.t.android.api.download.model.DefaultAdConfig;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.c.b.exception.CodedDownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.DownloadManager;
import com.ap.x.t.android.core.install.DownloadConfig;
import com.ap.x.t.android.core.manager.InstallManager;
import com.ap.x.t.android.download.cache.DefaultDownloadCache;
import com.ap.x.t.android.downloader.db.DownloadDatabase;
import com.ap.x.t.components.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The embedded network's download library against files of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks arrive from download threads while the test thread reads, hence the synchronized
     * list and the volatile lastArg.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private volatile Object lastArg;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInSdk.restartDownloads();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A listener of the given type that records the callbacks' names (and last argument). */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Keeps only the newest callback's last argument, such as the exception passed to
            // onFailed; returning null suits only methods that return void or an object.
            lastArg = a == null ? null : a[a.length - 1];
            events.add(m.getName());
            return null;
        }));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // Gives up after 20 seconds; each round advances the main Looper by 50 ms so posted
            // callbacks run, then sleeps 5 ms so background threads progress.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Plays the system: starts the DownloadService the library asked for. */
    private void runService() throws Exception {
        // A one-element array lets the lambda hand the intent out.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(DownloadService.class.getName(), started[0].getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        Robolectric.buildService(DownloadService.class, started[0]).create().startCommand(0, 1);
    }

    private int download(String path) {
        DownloadConfig config = new DownloadConfig(app, server.baseUrl() + path);
        config.downloadCallback = recorder(ProgressListener.class);
        return InstallManager.getInstance().addDownloadTask(config);
    }

    private static byte[] body() {
        byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            // The cast wraps, so bytes cycle through 0..255; i=256 gives 0, i=300 gives 44, which
            // makes a misplaced chunk show up in the comparison.
            body[i] = (byte) i;
        }
        return body;
    }

    /**
     * An app-install ad's download through its controller: the file lands in the app's download
     * directory, the listener hears it start and finish, and a fresh store (as at the next start)
     * loads it from the database as successful.
     */
    @Test
    public void adDownloadLandsInFileAndStore() throws Exception {
        server.file("m/game.apk", body(), "application/vnd.android.package-archive");
        AppClickAd ad = new AppClickAd();
        ad.id = 7;
        ad.adType = 1;
        ad.url = server.baseUrl() + "m/game.apk";
        ad.packageName = "com.example.game";
        com.ap.x.t.android.downloadlib.control.DownloadManager controller =
                new com.ap.x.t.android.downloadlib.control.DownloadManager();
        controller.addListener(1, recorder(AdListener.class)).addModel(ad).setHandler(new DefaultAdConfig());
        controller.start();
        await(() -> events.contains("onIdle"));
        // onDownloadStart is checked right after resume with no wait, so resume delivers it on the
        // calling thread.
        controller.resume();
        assertTrue(events.contains("onDownloadStart"));
        runService();
        await(() -> events.contains("onFinished"));
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        assertArrayEquals(body(), Files.readAllBytes(new File(dir, "game.apk").toPath()));

        // Waiting for a no-op on AppUtils' executor lets work queued there earlier, such as the
        // database write, go first.
        AppUtils.getExecutor().submit(() -> null).get(5, TimeUnit.SECONDS);
        // Clearing the static database makes the new DefaultDownloadCache open it again, as at the
        // next start.
        DownloadDatabase.database = null;
        DefaultDownloadCache store = new DefaultDownloadCache();
        await(() -> store.isReady());
        // The key comes from the same URL and directory the download used.
        DownloadInfo row = store.getTaskByKeyId(AppUtils.generateTaskId(ad.url, dir.getAbsolutePath()));
        assertEquals(-3, row.getStatus());
        assertEquals(20000, row.getCurBytes());
        assertEquals("game.apk", row.name);
    }

    /** A download the server answers with 404 fails with the HTTP code, and is stored as failed. */
    @Test
    public void httpFailureIsReportedAndStored() throws Exception {
        int id = download("missing.apk");
        runService();
        await(() -> events.contains("onFailed"));
        // lastArg holds onFailed's exception, carrying the server's 404.
        assertEquals(404, ((CodedDownloadException) lastArg).code);
        assertEquals(-1, DownloadManager.getTaskExtra(id).getStatus());
        // The in-memory status is -1 at once; the database row matches only after the executor's
        // queued write.
        AppUtils.getExecutor().submit(() -> null).get(5, TimeUnit.SECONDS);
        assertEquals(-1, new DownloadDatabase().getTaskByKeyId(id).getStatus());
    }

    /** A download paused while it waits for the server stays paused, and resumes to the file. */
    @Test
    public void pausedDownloadResumes() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // Holds the request for up to 10 seconds, until answer is counted down, so stopTask lands
        // while the library waits.
        server.route("slow.apk", request -> {
            answer.await(10, TimeUnit.SECONDS);
            return new org.json.JSONObject();
        });
        int id = download("slow.apk");
        runService();
        // Both conditions make sure the stop comes after the request reached the server.
        await(() -> events.contains("onStart") && server.received("slow.apk").size() == 1);
        DownloadManager.stopTask(id);
        // Released only after the stop, so the reply reaches a task that is already paused.
        answer.countDown();
        await(() -> events.contains("onPaused"));
        assertEquals(-2, DownloadManager.getTaskExtra(id).getStatus());

        // Registering the real body under the same path is what lets the resumed download finish
        // with the file.
        server.file("slow.apk", body(), "application/vnd.android.package-archive");
        DownloadManager.resumeTask(id);
        await(() -> events.contains("onSuccessful"));
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "slow.apk");
        assertArrayEquals(body(), Files.readAllBytes(file.toPath()));
    }
}
