package com.ap.android.trunk.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.APSDK;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.core.track.APTrack;
import com.ap.android.trunk.sdk.core.utils.APSDKListener;
import com.ap.android.trunk.sdk.standin.StandInServer;
import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.DownloadManager;
import com.ap.x.t.android.cache.model.DownloadStatusCache;
import com.ap.x.t.android.download.cache.DownloadStore;
import com.ap.x.t.android.downloader.db.DownloadDatabase;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the SDK against the stand-in server, for tests (Robolectric).
 * - {@code serve()}: starts a StandInServer, points the SDK's config request at it (application
 *   meta-data LOCAL_CONFIG_HOST) and resets the SDK's static state left by an earlier test.
 * - {@code start()}: serve(), then APSDK.init(app, "appId-channelId", listener) and wait for
 *   onSDKInitializeSuccess (fails the test on onSDKInitializeFail or after 20 s); returns the server.
 * - {@code init(appInfo)}: APSDK.init on the application with a new Recorder, returned.
 * - {@code await(condition)}: runs the main looper (advancing its clock, so delayed retries run)
 *   until the condition holds; fails after 20 s.
 * - {@code Recorder}: an APSDKListener that keeps what came back.
 */
public final class StandInSdk {
    public static final String LOCAL_CONFIG_HOST = "com.ap.android.trunk.android.LOCAL_CONFIG_HOST";

    public static final class Recorder implements APSDKListener {
        public volatile boolean success;
        public volatile APAdError fail;

        @Override
        public void onSDKInitializeSuccess() {
            success = true;
        }

        @Override
        public void onSDKInitializeFail(APAdError adError) {
            fail = adError;
        }
    }

    private StandInSdk() {
    }

    public static StandInServer serve() {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo ai = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (ai.metaData == null) {
            ai.metaData = new Bundle();
        }
        ai.metaData.putString(LOCAL_CONFIG_HOST, server.baseUrl());
        reset();
        return server;
    }

    public static StandInServer start() {
        StandInServer server = serve();
        final Recorder recorder = init("appId-channelId");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (recorder.fail != null) {
                    throw new AssertionError("init failed: " + recorder.fail);
                }
                return recorder.success;
            }
        });
        return server;
    }

    public static Recorder init(String appInfo) {
        Recorder recorder = new Recorder();
        APSDK.init(RuntimeEnvironment.getApplication(), appInfo, recorder);
        return recorder;
    }

    public static void await(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(5);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Static state an earlier test leaves: the init flag, the stored application context and
     * listener, and APTrack's guard against a second start within a second (the request queue is
     * dropped by StandInServer.stop()).
     */
    private static void reset() {
        try {
            set(APCore.class, "sdkInitialized", false);
            set(APCore.class, "appContext", null);
            set(APCore.class, "sdkListener", null);
            set(APTrack.class, "lastInitTime", 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        resetDownloads();
    }

    /**
     * The embedded network's download library's parts, bound to the application that made them:
     * made again on their next use.
     */
    private static void resetDownloads() {
        try {
            for (String name : new String[]{"context", "config", "taskStore", "taskDispatcher", "serviceBinder"}) {
                set(AppUtils.class, name, null);
            }
            set(DownloadStore.class, "local", null);
            set(DownloadManager.class, "instance", null);
            set(DownloadStatusCache.class, "instance", null);
            DownloadDatabase.database = null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A new process for the download library: its parts are made again and it loads its stored
     * tasks (awaited).
     */
    public static void restartDownloads() {
        resetDownloads();
        DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppUtils.getTaskStore().isReady();
            }
        });
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
