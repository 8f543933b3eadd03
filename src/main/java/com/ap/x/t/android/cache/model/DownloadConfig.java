/*
 * Holds the settings that DownloadManager's config constructor passes to AppUtils.initConfig. The
 * constructor sets only the context. Every other field stays null, zero or false until code
 * assigns it, and all fields except threadFactory can be set only from this package.
 */
package com.ap.x.t.android.cache.model;

import android.content.Context;

import com.ap.x.t.android.sdk.downloader.extension.StorageConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public final class DownloadConfig {
    final Context context;
    TaskStore taskStore;
    DownloadCallback scheduler;
    int maxThreads;
    TaskListener listener;
    public ThreadFactory threadFactory;
    StorageConfig storage;
    ServiceBinder serviceHolder;
    ExecutorService infoExecutor;
    ExecutorService downloadExecutor;
    ExecutorService notifyExecutor;
    int retryCount;
    LogConfig logConfig;
    boolean debugEnabled;
    CounterSource notifier;

    public DownloadConfig(Context context) {
        this.context = context;
    }
}
