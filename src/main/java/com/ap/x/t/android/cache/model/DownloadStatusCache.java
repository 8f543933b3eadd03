/*
 * Tracks a boolean flag for each download id that selects which of the two controllers from
 * DownloadStore.getController(flag) handles that download. syncTask works out the flag a task
 * should have and, when the stored flag differs, moves task info and chunk items from one
 * controller to the other. It then records the new flag through setStatusAndNotify. queryStatus
 * asks the true controller when it is active outside the service process, and otherwise reads the
 * local map. Static helpers run start, enqueueAll and task merging across both controllers.
 */
package com.ap.x.t.android.cache.model;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;
import com.ap.x.t.android.download.cache.DownloadStore;
import com.ap.x.t.android.cache.util.ChunkUtils;
import com.ap.x.t.components.ExtraService;

import java.util.ArrayList;
import java.util.List;

public class DownloadStatusCache {

    /**
     * Reads and writes go through putStatus and getLocalStatus, which both lock this instance.
     */
    private volatile SparseArray<Boolean> statusMap;
    private volatile List<Object> observers;

    /**
     * Volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static DownloadStatusCache instance = null;


    public Handler mainHandler;

    public DownloadStatusCache() {
        this.statusMap = new SparseArray<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.observers = new ArrayList<>();
    }

    public static DownloadStatusCache getInstance() {
        if (instance == null) {
            synchronized (DownloadStatusCache.class) {
                if (instance == null) {
                    instance = new DownloadStatusCache();
                }
            }
        }
        return instance;
    }

    public final void flushObservers() {
        synchronized (observers) {
            for (final Object observer : observers) {
            }
        }
    }

    /**
     * The flag is stored locally first, then mirrored to the true controller when it is active
     * outside the service process, so queryStatus finds the same value on either path.
     */
    public final void setStatusAndNotify(int downloadId, boolean status) {
        putStatus(downloadId, status);
        if (!ChunkUtils.isServiceProcess()) {
            if (DownloadStore.getController(true).hasActive())
                DownloadStore.getController(true).setPaused(downloadId, status);
        }

        if (!AppUtils.isNotifyDisabled()) {
            // The notify service is started only when running outside the service process with
            // multi-process disabled.
            if (ChunkUtils.isServiceProcess() || ChunkUtils.isMultiProcessEnabled()) {
                // nothing to notify
            } else {
                Intent intent = new Intent(AppUtils.getContext(), ExtraService.class);
                intent.setAction("com.ap.x.t.android.downloader.action.PROCESS_NOTIFY");
                intent.putExtra("extra_download_id", downloadId);
                AppUtils.getContext().startService(intent);
            }
        }

    }

    public final synchronized void putStatus(int downloadId, boolean status) {
        statusMap.put(downloadId, status ? Boolean.valueOf(true) : Boolean.valueOf(false));
    }

    /**
     * A local lookup yields 1 for true, 0 for false and -1 when no flag is stored. When the true
     * controller is active, its getPriority answer is returned instead.
     */
    public final int queryStatus(int downloadId) {
        if (!ChunkUtils.isServiceProcess() && DownloadStore.getController(true).hasActive()) {
            return DownloadStore.getController(true).getPriority(downloadId);
        } else {
            return getLocalStatus(downloadId);
        }
    }

    // returns 1 for true, 0 for false, -1 when nothing is stored
    public final synchronized int getLocalStatus(int downloadId) {
        final Boolean status = statusMap.get(downloadId);
        if (status == null)
            return -1;
        return status.booleanValue() ? 1 : 0;
    }

    public final TaskController getStatusSink(int downloadId) {
        final int s = queryStatus(downloadId);
        // Only a queried status of 1 outside the service process selects the true controller.
        // Statuses of -1 and 0 select the false one.
        return DownloadStore.getController(s == 1 && !ChunkUtils.isServiceProcess());
    }

    public final TaskController syncTask(DownloadTaskHolder holder) {
        if (holder == null)
            return null;

        final DownloadInfo info = holder.downloadInfo;
        if (info == null)
            return null;

        // For example, a task with runInRemoteProcess false, outside the service process and with
        // multi-process enabled, keeps 0. Inside the service process, or with multi-process
        // disabled, it becomes 1 regardless.
        int defaultPriority = info.runInRemoteProcess ? 1 : 0;
        if (ChunkUtils.isServiceProcess() || !ChunkUtils.isMultiProcessEnabled()) {
            defaultPriority = 1;
        }

        final int status = queryStatus(info.getId());
        // -1 means no recorded flag, so nothing is moved. Only a stored 0 or 1 that disagrees with
        // defaultPriority triggers a move.
        if (status >= 0 && status != defaultPriority) {
            // stored status differs, move the task over
            if (status == 1) {

                try {
                    if (ChunkUtils.isMultiProcessEnabled()) {
                        // A stored 1 means the true controller holds the task. Its latest info,
                        // and its chunk items when there is more than one chunk, are copied into
                        // the false controller.
                        DownloadStore.getController(true).startById(info.getId());

                        final DownloadInfo lasted = DownloadStore.getController(true).getTaskInfo(info.getId());
                        if (lasted != null) {
                            DownloadStore.getController(false).update(lasted);
                        }

                        if (lasted.chunkCount > 1) {
                            final List items = DownloadStore.getController(true).getItems(info.getId());
                            if (items != null)
                                DownloadStore.getController(false).saveItems(info.getId(), ChunkUtils.convertChunks(items));
                        }
                    }
                } catch (Throwable e) {
                    // ignored
                }

            } else {

                if (ChunkUtils.isMultiProcessEnabled()) {
                    DownloadStore.getController(false).startById(info.getId());

                    final List items = DownloadStore.getController(false).getItems(info.getId());
                    if (items != null)
                        DownloadStore.getController(true).saveItems(info.getId(), ChunkUtils.convertChunks(items));

                }
                else {
                    // Without multi-process, no data is copied. The holder is marked paused and
                    // the true controller is given priority 1 for this id.
                    holder.paused = true;

                    DownloadStore.getController(true).setPriority(1, info.getId());
                }
            }
        }

        // The flag for defaultPriority is always recorded, whether or not a move happened.
        setStatusAndNotify(info.getId(), defaultPriority == 1);
        return DownloadStore.getController(defaultPriority == 1);
    }

    public static void flushAll() {
        final TaskController first = DownloadStore.getController(false);
        if (first != null)
            first.start();
        final TaskController second = DownloadStore.getController(true);
        if (second != null)
            second.start();
    }

    /**
     * Ids already in map are kept, and for duplicate ids the entry from first wins over second.
     * map is filled in place and also returned as a list.
     */
    static List<DownloadInfo> mergeTasks(List<DownloadInfo> first, List<DownloadInfo> second, SparseArray<DownloadInfo> map) {
        final List<DownloadInfo> finalTasks = new ArrayList<>();
        if (first != null) {
            for (DownloadInfo info : first) {
                if (info != null && map.get(info.getId()) == null) {
                    map.put(info.getId(), info);
                }
            }
        }

        if (second != null) {
            for (DownloadInfo info : second) {
                if (info != null && map.get(info.getId()) == null) {
                    map.put(info.getId(), info);
                }
            }
        }

        // SparseArray keeps its keys sorted, so the result is ordered by ascending download id.
        int len = map.size();
        for (int i = 0; i < len; i++) {
            finalTasks.add(map.get(map.keyAt(i)));
        }

        return finalTasks;
    }

    public static void broadcastTags(List<String> tags) {
        final TaskController first = DownloadStore.getController(false);
        if (first != null)
            first.enqueueAll(tags);
        final TaskController second = DownloadStore.getController(true);
        if (second != null)
            second.enqueueAll(tags);
    }
}
