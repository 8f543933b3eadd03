/*
 * Provides static calls that forward task operations, keyed by task id, to a TaskController found
 * through DownloadStatusCache. Search calls instead ask the two controllers from
 * DownloadStore.getController and merge their lists. The singleton is used only for setup: each
 * constructor hands a config, or null, to AppUtils.initConfig. init always builds a new instance
 * from the given config, while getInstance builds a config-less one only when none exists, storing
 * the context first. Apart from init, only getInstance and newBuilder trigger that setup; the task
 * and search calls never call either.
 */
package com.ap.x.t.android.cache.model;

import android.content.Context;
import android.util.SparseArray;

import com.ap.x.t.android.c.b.depend.DownloadNotificationListener;
import com.ap.x.t.android.c.b.depend.DownloadStatusListener;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.download.cache.DownloadStore;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;

import java.util.List;

/**
 * Static entry point. Every per-id call looks up a controller with getStatusSink and quietly does
 * nothing, or returns null or false, when none is found.
 */
public class DownloadManager {
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed object
     * published by another thread, as double-checked locking requires.
     */
    private static volatile DownloadManager instance = null;

    private DownloadManager(DownloadConfig config) {
        AppUtils.initConfig(config);
    }

    /**
     * Used only by getInstance; the cast gives the null literal the DownloadConfig type when the
     * initConfig call is resolved.
     */
    private DownloadManager() {
        AppUtils.initConfig((DownloadConfig) null);
    }

    /**
     * Synchronized on DownloadManager.class, the same lock getInstance takes, so init and a first
     * getInstance cannot build instances at once. Each call replaces any existing instance and
     * passes the new config to initConfig, even if getInstance has already run.
     */
    public static synchronized void init(DownloadConfig config) {
        instance = new DownloadManager(config);
    }

    /**
     * The context matters only while no instance exists; once one does, the argument is ignored
     * and the lock is never taken.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (instance == null) {
                    // Runs before the constructor, so the context is already stored when
                    // initConfig(null) is called.
                    AppUtils.initContext(context);
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public static DownloadTaskHolder newBuilder(Context context) {
        // Called only for its setup effect; the returned instance is discarded.
        getInstance(context);
        // A new holder is returned on every call.
        return new DownloadTaskHolder();
    }

    public static void enqueueAll(List<String> groupNames) {
        // No per-id lookup here: the names go straight to DownloadStatusCache.broadcastTags.
        DownloadStatusCache.broadcastTags(groupNames);
    }

    public static void startTask(int id) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController tc = cache.getStatusSink(id);
        if (tc != null) tc.startById(id);
    }

    public static void stopTask(int id) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController tc = cache.getStatusSink(id);
        if (tc != null) {
            // stopById runs before setPaused(id, false), in that order.
            tc.stopById(id);
            tc.setPaused(id, false);
        }
    }

    public static void resumeTask(int id) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController tc = cache.getStatusSink(id);
        if (tc != null) tc.resume(id);
    }

    public static boolean isRunning(int id) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController tc = cache.getStatusSink(id);
        if (tc == null) return false;
        return tc.isRunning(id);
    }

    public static void retryTask(int id) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController tc = cache.getStatusSink(id);
        if (tc != null) tc.retry(id);
    }

    public static void shutdown() {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        // Acts on the whole cache through flushAll rather than on one id.
        cache.flushAll();
    }

    public static DownloadInfo getTaskExtra(int id) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController tc = cache.getStatusSink(id);
        if (tc == null) return null;
        return tc.getTaskInfo(id);
    }

    public static DownloadNotificationListener getStatusAlias(int id) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController tc = cache.getStatusSink(id);
        if (tc == null) return null;
        return tc.getDetail(id);
    }

    public static void clearTasks(int id) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController tc = cache.getStatusSink(id);
        // clearTasks maps to the controller's delete, while releaseTask below maps to remove;
        // these are separate controller calls.
        if (tc != null) tc.delete(id);
    }

    public static void releaseTask(int id) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController tc = cache.getStatusSink(id);
        if (tc != null) tc.remove(id);
    }

    public static void startAll(int id) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController tc = cache.getStatusSink(id);
        // Acts on the single given id, calling unpauseTask on that id's controller.
        if (tc != null) tc.unpauseTask(id);
    }

    public static void setCallback(int id, ProgressListener tagExtra) {
        TaskController tc = DownloadStatusCache.getInstance().getStatusSink(id);
        // Passing null here detaches the task's listener, which is what cancelTask does.
        if (tc != null) tc.setCallback(id, tagExtra);
    }

    public static boolean enqueue(DownloadInfo gb) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController tc;
        // A null gb returns false without any lookup. Otherwise the controller's enqueue result is
        // returned as is.
        if (gb != null && (tc = cache.getStatusSink(gb.getId())) != null) return tc.enqueue(gb);
        return false;
    }

    public static DownloadInfo findTask(String tag, String fileName) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        // The id is not passed in but computed from tag and fileName by AppUtils.generateTaskId;
        // the lookup then proceeds as in getTaskExtra.
        int id = AppUtils.generateTaskId(tag, fileName);
        TaskController tc = cache.getStatusSink(id);
        if (tc == null) return null;
        return tc.getTaskInfo(id);
    }

    public static List<DownloadInfo> findTasksByName(String name) {
        // The returned cache is not used; the search goes through DownloadStore's controllers
        // instead.
        DownloadStatusCache.getInstance();
        // A fresh SparseArray is made on each call and handed to mergeTasks together with both
        // lists.
        SparseArray<DownloadInfo> pool = new SparseArray<DownloadInfo>();
        // Controllers from getController(false) and getController(true) are both queried. Either
        // may be null, and then its list stays null when passed to mergeTasks.
        TaskController localController = DownloadStore.getController(false);
        List<DownloadInfo> localTasks = null;
        if (localController != null) localTasks = localController.findTasksByName(name);
        TaskController remoteController = DownloadStore.getController(true);
        List<DownloadInfo> remoteTasks = null;
        if (remoteController != null) remoteTasks = remoteController.findTasksByName(name);
        // mergeTasks gets the list from getController(false) first and the list from
        // getController(true) second, and either may be null.
        return DownloadStatusCache.mergeTasks(localTasks, remoteTasks, pool);
    }

    public static List<DownloadInfo> findTasksByTag(String tag) {
        DownloadStatusCache.getInstance();
        SparseArray<DownloadInfo> pool = new SparseArray<DownloadInfo>();
        TaskController localController = DownloadStore.getController(false);
        List<DownloadInfo> localTasks = null;
        if (localController != null) localTasks = localController.findTasksByTag(tag);
        TaskController remoteController = DownloadStore.getController(true);
        List<DownloadInfo> remoteTasks = null;
        if (remoteController != null) remoteTasks = remoteController.findTasksByTag(tag);
        // Same pattern as findTasksByName, using each controller's findTasksByTag.
        return DownloadStatusCache.mergeTasks(localTasks, remoteTasks, pool);
    }

    public static List<DownloadInfo> findTasksByUrl(String url) {
        DownloadStatusCache.getInstance();
        SparseArray<DownloadInfo> map = new SparseArray<DownloadInfo>();
        TaskController localController = DownloadStore.getController(false);
        List<DownloadInfo> localTasks = null;
        // The URL search maps to the controller method findTasks.
        if (localController != null) localTasks = localController.findTasks(url);
        TaskController remoteController = DownloadStore.getController(true);
        List<DownloadInfo> remoteTasks = null;
        if (remoteController != null) remoteTasks = remoteController.findTasks(url);
        return DownloadStatusCache.mergeTasks(localTasks, remoteTasks, map);
    }

    public static DownloadStatusListener getStatusListener(int id) {
        DownloadStatusCache cache = DownloadStatusCache.getInstance();
        TaskController tc = cache.getStatusSink(id);
        if (tc == null) return null;
        // Reads the task's DownloadStatusListener through getExtra, whereas getStatusAlias goes
        // through getDetail.
        return tc.getExtra(id);
    }

    /**
     * Detaches the listener setCallback gave the task; the download goes on.
     */
    public static void cancelTask(int id) {
        TaskController tc = DownloadStatusCache.getInstance().getStatusSink(id);
        if (tc != null) tc.setCallback(id, null);
    }

    public static void resetTask(int id) {
        TaskController tc = DownloadStatusCache.getInstance().getStatusSink(id);
        // Calls reset, which is a controller call separate from retry (used by retryTask) and from
        // the stopById and setPaused pair used by stopTask.
        if (tc != null) tc.reset(id);
    }
}
