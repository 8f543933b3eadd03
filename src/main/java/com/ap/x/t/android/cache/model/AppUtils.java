/*
 * Keeps the downloader's shared objects as static state, so every caller in the process gets the
 * same ones. A DownloadConfig given to initConfig may supply executors, a task store, a service
 * binder, an id rule, a listener and a thread factory. Each getter returns the configured value
 * when it is set; otherwise it builds its own default once, under the class lock, and keeps it.
 * Config is read again on every call, so a config set later overrides defaults that were already
 * built. initConfig or initContext should run first, because getContext returns null until then.
 */
package com.ap.x.t.android.cache.model;

import android.content.Context;

import com.ap.x.t.android.c.b.depend.DownloadCallback;
import com.ap.x.t.android.download.cache.AsyncDownloadCache;
import com.ap.x.t.android.download.cache.DefaultDownloadCache;
import com.ap.x.t.android.download.cache.DownloadServiceStarter;
import com.ap.x.t.android.download.cache.SeparateServiceStarter;
import com.ap.x.t.android.download.cache.TaskDispatcher;
import com.ap.x.t.android.download.core.constants.InitPhase;
import com.ap.x.t.android.download.core.service.StatusRecorder;
import com.ap.x.t.components.DownloadService;
import com.ap.x.t.components.SeprateDownloadService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.OkHttpClient;

/**
 * The downloader's process-wide parts: the context, the DownloadConfig values (with defaults for
 * those left unset), the executors, the HTTP client, the task store, the dispatcher and the two
 * service binders, each built on first use.
 */
public final class AppUtils {
    /**
     * Volatile, because getContext and the unsynchronized getters read these two fields without
     * the class lock.
     */
    private static volatile Context context;
    private static volatile DownloadConfig config;
    /**
     * These defaults are read and written only inside synchronized getters, so each one is built
     * at most once.
     */
    private static ExecutorService executor;
    private static ExecutorService dbExecutor;
    private static ExecutorService cacheExecutor;
    private static OkHttpClient httpClient;
    private static TaskStore taskStore;
    private static TaskDispatcher taskDispatcher;
    private static ServiceBinder<DownloadService> serviceBinder;
    private static ServiceBinder<SeprateDownloadService> separateServiceBinder;
    private static volatile InitPhase phase;
    /**
     * Copy-on-write, so a callback can be added while another thread iterates the list; duplicates
     * are kept.
     */
    private static final List<DownloadCallback> processCallbacks = new CopyOnWriteArrayList<>();

    /** Tasks are keyed by their URL and save directory unless the config names another rule. */
    private static final com.ap.x.t.android.cache.model.DownloadCallback ID_RESOLVER =
            new com.ap.x.t.android.cache.model.DownloadCallback() {
                @Override
                public int resolveTaskId(String url, String savePath) {
                    return generateTaskId(url, savePath);
                }
            };

    public static synchronized void initConfig(DownloadConfig downloadConfig) {
        // A null config is ignored, and any earlier config and context stay in place.
        if (downloadConfig == null) {
            return;
        }
        config = downloadConfig;
        // A config whose context is null keeps the previous context, because initContext skips
        // null.
        initContext(downloadConfig.context);
    }

    /** With a context the store can open its database: the stored tasks start loading. */
    public static void initContext(Context ctx) {
        if (ctx != null) {
            // The application context is stored so this static field does not hold an activity;
            // the given context is used only when it has none.
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            // The result is discarded; the call makes sure the store exists now rather than on
            // first use.
            getTaskStore();
        }
    }

    public static Context getContext() {
        return context;
    }

    private static ThreadFactory threadFactory() {
        DownloadConfig c = config;
        if (c != null && c.threadFactory != null) {
            return c.threadFactory;
        }
        // A new factory is made on each call; its threads are daemons named "downloader", so they
        // do not keep the VM running.
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "downloader");
                t.setDaemon(true);
                return t;
            }
        };
    }

    /** One thread, so store writes run in the order they were queued. */
    public static synchronized ExecutorService getExecutor() {
        DownloadConfig c = config;
        // A configured notifyExecutor is returned as given; the single-thread default is built
        // only while none is set.
        if (c != null && c.notifyExecutor != null) {
            return c.notifyExecutor;
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(threadFactory());
        }
        return executor;
    }

    /** Null unless configured; tasks then run on TaskPool.defaultExecutor. */
    public static ExecutorService getDownloadExecutor() {
        DownloadConfig c = config;
        return c != null ? c.downloadExecutor : null;
    }

    public static synchronized ExecutorService getDbExecutor() {
        DownloadConfig c = config;
        if (c != null && c.infoExecutor != null) {
            return c.infoExecutor;
        }
        if (dbExecutor == null) {
            dbExecutor = Executors.newSingleThreadExecutor(threadFactory());
        }
        return dbExecutor;
    }

    /**
     * No config value applies here: this is always the one cached pool, which adds threads on
     * demand and reuses idle ones.
     */
    public static synchronized ExecutorService getCacheExecutor() {
        if (cacheExecutor == null) {
            cacheExecutor = Executors.newCachedThreadPool(threadFactory());
        }
        return cacheExecutor;
    }

    /**
     * One client for the process, so every download shares its connection pool.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    public static synchronized TaskStore getTaskStore() {
        DownloadConfig c = config;
        if (c != null && c.taskStore != null) {
            return c.taskStore;
        }
        // A default store built here is kept, but once a config names its own store, that store is
        // returned instead.
        if (taskStore == null) {
            taskStore = new DefaultDownloadCache();
        }
        return taskStore;
    }

    public static synchronized TaskDispatcher getTaskDispatcher() {
        if (taskDispatcher == null) {
            taskDispatcher = new AsyncDownloadCache();
        }
        return taskDispatcher;
    }

    public static TaskListener getTaskListener() {
        DownloadConfig c = config;
        return c != null ? c.listener : null;
    }

    public static com.ap.x.t.android.cache.model.DownloadCallback getCallback() {
        DownloadConfig c = config;
        // Without a configured scheduler, ID_RESOLVER applies, and ids equal generateTaskId's
        // value.
        return c != null && c.scheduler != null ? c.scheduler : ID_RESOLVER;
    }

    /** No fallback recorder is configured. */
    public static StatusRecorder getFallbackStore() {
        return null;
    }

    @SuppressWarnings("unchecked")
    public static synchronized ServiceBinder<DownloadService> getServiceBinder() {
        DownloadConfig c = config;
        if (c != null && c.serviceHolder != null) {
            return c.serviceHolder;
        }
        if (serviceBinder == null) {
            serviceBinder = new DownloadServiceStarter();
        }
        return serviceBinder;
    }

    /**
     * Unlike getServiceBinder, no config value can replace this binder.
     */
    public static synchronized ServiceBinder<SeprateDownloadService> getSeparateServiceBinder() {
        if (separateServiceBinder == null) {
            separateServiceBinder = new SeparateServiceStarter();
        }
        return separateServiceBinder;
    }

    public static void addProcessCallback(DownloadCallback callback) {
        if (callback != null) {
            processCallbacks.add(callback);
        }
    }

    /**
     * Returns the live list rather than a copy, so adding to it directly skips the null check.
     */
    public static List<DownloadCallback> getProcessCallbacks() {
        return processCallbacks;
    }

    public static int generateTaskId(String url, String savePath) {
        // String.valueOf turns null into "null", so a null URL still yields an id. Example: url
        // "a" and savePath "b" hash "a|b", giving 97*31*31 + 124*31 + 98 = 97159.
        return (String.valueOf(url) + "|" + String.valueOf(savePath)).hashCode();
    }

    /** True while no task runs in this process. */
    public static boolean isDownloadIdle() {
        return getTaskDispatcher().getTaskIds().isEmpty();
    }

    /** Process-status notices go out only while a process callback is registered. */
    public static boolean isNotifyDisabled() {
        return processCallbacks.isEmpty();
    }

    public static void setPhase(InitPhase initPhase) {
        phase = initPhase;
    }
}
