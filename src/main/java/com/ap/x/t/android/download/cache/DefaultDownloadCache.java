/*
 * Keeps download infos and chunks in an in-memory store that all reads use first, and mirrors
 * writes to a persistent side. That side is a remote TaskController when ChunkUtils.isRemote() and
 * a controller exists, otherwise the local DownloadDatabase. The constructor loads the database
 * into memory on the db executor, then marks the store ready and schedules one flush that
 * resubmits tasks of active groups through the TaskListener. getTaskById posts a per-id message to
 * a private HandlerThread, which rewrites that task's info and chunk list and records the id in
 * restoredIds. Later time, progress and removal writes reach the persistent side only for recorded
 * ids, and shouldSkipPersist coordinates callers with a write in progress.
 */
package com.ap.x.t.android.download.cache;

import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.cache.model.TaskController;
import com.ap.x.t.android.cache.model.TaskListener;
import com.ap.x.t.android.cache.model.TaskStore;
import com.ap.x.t.android.download.core.constants.InitPhase;
import com.ap.x.t.android.downloader.db.DownloadDatabase;
import com.ap.x.t.android.downloader.db.LoadCallback;
import com.ap.x.t.android.downloader.db.TaskLoader;
import com.ap.x.t.android.c.b.model.DownloadChunk;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.download.core.task.MainThreadHandler;
import com.ap.x.t.android.cache.util.ChunkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

public class DefaultDownloadCache implements Handler.Callback, TaskStore {
    /**
     * In-memory maps filled by the database loader; every lookup is answered from here.
     */
    public final MemoryTaskStore cache;
    /**
     * Database store used when no remote controller is available
     */
    public final DownloadDatabase fallbackCache;
    /**
     * Id the handler thread is writing at this moment, or 0 when it is idle; shouldSkipPersist
     * reads it from other threads.
     */
    private final AtomicInteger runningId = new AtomicInteger();
    /**
     * Ids whose chunk list the handler thread has written; synchronized because both the handler
     * thread and callers change it.
     */
    private final List<Integer> restoredIds;
    private Handler handler;
    /**
     * Volatile because the loader callback sets it on the db executor thread while other threads
     * read it.
     */
    public volatile boolean ready;

    private MainThreadHandler.MessageCallback messageListener = new MainThreadHandler.MessageCallback() {
        @Override
        public final void onMessage(Message msg) {
            switch (msg.what) {
                // Message 1 comes only from scheduleFlush; the flush is moved off the main looper
                // onto a background executor because it walks the whole task map.
                case 1: {
                    final ExecutorService executorService = AppUtils.getExecutor();
                    executorService.execute(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                flushCompletedTasks();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }

            }
        }
    };

    private MainThreadHandler mainHandler = null;

    public DefaultDownloadCache() {
        cache = new MemoryTaskStore();
        fallbackCache = new DownloadDatabase();
        restoredIds = Collections.synchronizedList(new ArrayList<Integer>());
        ready = false;
        mainHandler = new MainThreadHandler(Looper.getMainLooper(), messageListener);
        AppUtils.setPhase(InitPhase.STARTED);
        try {
            // Loads the database into cache.taskMap and cache.chunkMap. If there is no db executor
            // the task never runs, ready stays false and no flush is ever scheduled.
            TaskLoader task = new TaskLoader(fallbackCache, cache.taskMap, cache.chunkMap, new LoadCallback() {
                @Override
                public final void onLoaded() {
                    // ready must be true before the flush is scheduled, or flushCompletedTasks
                    // would return at once.
                    ready = true;
                    scheduleFlush();
                    AppUtils.setPhase(InitPhase.READY);
                }
            });
            ExecutorService executorService = AppUtils.getDbExecutor();
            if (executorService != null) {
                executorService.execute(task);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void ensureHandler() {
        // Creates the thread and handler lazily on first use; this object is the callback, so
        // every message lands in handleMessage.
        if (handler == null) {
            synchronized (DefaultDownloadCache.class) {
                if (handler == null) {
                    final HandlerThread thread = new HandlerThread("DefaultDownloadCache");
                    thread.start();
                    handler = new Handler(thread.getLooper(), this);
                }
            }
        }
    }

    @Override
    public final DownloadInfo getTaskById(int id) {
        DownloadInfo info = cache.getTaskById(id);
        persistTask(info, true);
        ensureHandler();
        if (handler != null) {
            // The message's what is the task id and it is sent with a 5 ms delay; repeated calls
            // before it runs queue more messages for the same id.
            handler.sendEmptyMessageDelayed(id, 0x05);
        }
        return info;
    }

    public final void scheduleFlush() {
        // Fires once per call: after 1 s on API 23 and above, after 5 s on older releases.
        if (Build.VERSION.SDK_INT >= 23) {
            mainHandler.sendMessageDelayed(mainHandler.obtainMessage(1), 1000); //再次触发定时同步
        } else {
            mainHandler.sendMessageDelayed(mainHandler.obtainMessage(1), 5000); //再次触发定时同步
        }
    }

    /**
     * Returns early when loading has not finished, there is no listener, or no group is active;
     * otherwise the matching tasks are copied under the map lock and handed over outside it.
     */
    public final void flushCompletedTasks() {
        if (!ready) {
            return;
        }
        TaskListener taskListener = AppUtils.getTaskListener();
        if (taskListener == null)
            return;
        List<Integer> groupIds = taskListener.getActiveGroupIds();
        if (groupIds.isEmpty())
            return;
        SparseArray<DownloadInfo> taskMap = cache.taskMap;
        if (taskMap == null) {
            return;
        }
        ArrayList<DownloadInfo> completed = new ArrayList<>();
        synchronized (taskMap) {
            for (int i = 0; i < taskMap.size(); i++) {
                int key = taskMap.keyAt(i);
                // Key 0 is skipped; any other entry qualifies when its group is active and its
                // status is neither -3 nor -2.
                if (key != 0) {
                    DownloadInfo info = taskMap.get(key);
                    if (info != null && groupIds.contains(info.groupId)
                            && info.getStatus() != -3
                            && info.getStatus() != -2) {
                        completed.add(info);
                    }
                }
            }
        }
        if (!completed.isEmpty()) {
            taskListener.enqueueAll(completed);
        }
    }

    @Override
    public final DownloadInfo getTaskByKeyId(int id) {
        return cache.getTaskByKeyId(id);
    }

    @Override
    public final List<DownloadInfo> listTasksByUrl(String url) {
        return cache.listTasksByUrl(url);
    }

    @Override
    public final List<DownloadInfo> listTasksByName(String name) {
        return cache.listTasksByName(name);
    }

    @Override
    public final List<DownloadInfo> listTasksByTag(String tag) {
        return cache.listTasksByTag(tag);
    }

    @Override
    public final List<DownloadChunk> listItems(int id) {
        return cache.listItems(id);
    }

    @Override
    public final boolean exists(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        // The answer comes from the memory store, while the info is also written to the persistent
        // side with force set.
        boolean exists = cache.exists(info);
        persistTask(info, true);
        return exists;
    }

    @Override
    public final boolean hasTask(int id) {
        try {
            if (ChunkUtils.isRemote()) {
                TaskController taskController = DownloadStore.getController(true);
                if (taskController != null) {
                    taskController.isFinished(id);
                } else {
                    fallbackCache.hasTask(id);
                }
            } else {
                fallbackCache.hasTask(id);
            }
        } catch (SQLiteException ignored) {
            ignored.printStackTrace();
        }
        // The answer always comes from the memory store; only SQLiteException from the persistent
        // side is caught and printed.
        return cache.hasTask(id);
    }

    @Override
    public final boolean isCompleted(int id) {
        if (ChunkUtils.isRemote()) {
            TaskController taskController = DownloadStore.getController(true);
            if (taskController != null) {
                taskController.isTaskSupported(id);
            } else {
                fallbackCache.isCompleted(id);
            }
        } else {
            fallbackCache.isCompleted(id);
        }
        // As in hasTask, the answer comes from the memory store, but here an exception from the
        // persistent side propagates to the caller.
        return cache.isCompleted(id);
    }

    @Override
    public final void clearAll() {
        try {
            // Memory is cleared first; then the remote controller is released, or the database is
            // cleared when there is no controller or in local mode.
            cache.clearAll();
        } catch (SQLiteException ignored) {
            ignored.printStackTrace();
        }
        if (ChunkUtils.isRemote()) {
            TaskController taskController = DownloadStore.getController(true);
            if (taskController != null) {
                taskController.release();
            } else {
                fallbackCache.clearAll();
            }
        } else {
            fallbackCache.clearAll();
        }
    }

    /**
     * force only matters in remote mode: with force false, an id not in restoredIds is not
     * written. Example: getTaskByIdAndTime for id 9 before its sync has run writes nothing, while
     * local mode always saves to the database.
     */
    private void persistTask(DownloadInfo info, boolean force) {
        if (info == null) {
            return;
        }
        if (ChunkUtils.isRemote()) {
            if (!force && !isTaskRestored(info.getId())) {
                return;
            }
            TaskController taskController = DownloadStore.getController(true);
            if (taskController != null) {
                taskController.isEnqueued(info);
            } else {
                fallbackCache.saveTask(info);
            }
        } else {
            fallbackCache.saveTask(info);
        }
    }

    @Override
    public final void removeTaskById(int id) {
        // Memory is updated every time; the persistent side only for ids already in restoredIds.
        cache.removeTaskById(id);
        if (!isTaskRestored(id)) {
            return;
        }
        if (ChunkUtils.isRemote()) {
            TaskController taskController = DownloadStore.getController(true);
            if (taskController != null) {
                taskController.reset(id);
            } else {
                fallbackCache.removeTaskById(id);
            }
        } else {
            fallbackCache.removeTaskById(id);
        }
    }

    @Override
    public final void updateTaskTime(int id, int index, long time) {
        // Same gate as removeTaskById: a time update for an id not yet synced changes memory only.
        cache.updateTaskTime(id, index, time);
        if (!isTaskRestored(id)) {
            return;
        }
        if (ChunkUtils.isRemote()) {
            TaskController taskController = DownloadStore.getController(true);
            if (taskController != null) {
                taskController.setChunkProgress(id, index, time);
            } else {
                fallbackCache.updateTaskTime(id, index, time);
            }
        } else {
            fallbackCache.updateTaskTime(id, index, time);
        }
    }

    @Override
    public final void updateTaskProgress(int id, int index, int target, long progress) {
        // Memory is not touched here; progress reaches the persistent side only for ids in
        // restoredIds.
        if (!isTaskRestored(id)) {
            return;
        }
        if (ChunkUtils.isRemote()) {
            TaskController taskController = DownloadStore.getController(true);
            if (taskController != null) {
                taskController.setChunkRange(id, index, target, progress);
            } else {
                fallbackCache.updateTaskProgress(id, index, target, progress);
            }
        } else {
            fallbackCache.updateTaskProgress(id, index, target, progress);
        }
    }

    @Override
    public final void updateTaskStatus(int id, int status, int downloadStatus, int count) {
        // Goes to the persistent side for every id, with no memory update and no restoredIds gate.
        if (ChunkUtils.isRemote()) {
            TaskController taskController = DownloadStore.getController(true);
            if (taskController != null) {
                taskController.updateChunkIndex(id, status, downloadStatus, count);
            } else {
                fallbackCache.updateTaskStatus(id, status, downloadStatus, count);
            }
        } else {
            fallbackCache.updateTaskStatus(id, status, downloadStatus, count);
        }
    }

    @Override
    public final DownloadInfo getTaskByGroup(int id, int groupId) {
        final DownloadInfo info = cache.getTaskByGroup(id, groupId);
        persistTask(info, true);
        return info;
    }

    @Override
    public final DownloadInfo getTaskByIdAndTime(int id, long time) {
        final DownloadInfo info = cache.getTaskByIdAndTime(id, time);
        persistTask(info, false);
        return info;
    }

    @Override
    public final DownloadInfo getTaskByStatus(int id) {
        final DownloadInfo info = cache.getTaskByStatus(id);
        persistTask(info, true);
        return info;
    }

    @Override
    public final DownloadInfo getTaskByTime(int id, long time) {
        DownloadInfo info = cache.getTaskByTime(id, time);
        // When shouldSkipPersist returns true, replaceItems has already written the info and
        // chunks, so only the path that waited for the handler thread writes here.
        if (!shouldSkipPersist(id)) {
            persistTask(info, true);
        }
        // Dropping the id means later time, progress and removal writes for it stay in memory
        // until the handler thread records it again.
        restoredIds.remove(Integer.valueOf(id));
        return info;
    }

    @Override
    public final DownloadInfo getTaskByIndex(int id) {
        final DownloadInfo info = cache.getTaskByIndex(id);
        if (isTaskRestored(id)) {
            persistTask(info, true);
        }
        return info;
    }

    @Override
    public final void updateTask(DownloadInfo info) {
        if (info == null) {
            return;
        }
        // Updates memory only; nothing is written to the persistent side.
        cache.exists(info);
    }

    @Override
    public final void updateItem(DownloadChunk item) {
        // Writes only to the persistent side; the memory copy of the chunk is left as it is.
        if (ChunkUtils.isRemote()) {
            TaskController taskController = DownloadStore.getController(true);
            if (taskController != null) {
                taskController.saveItem(item);
            } else {
                fallbackCache.saveItem(item);
            }
        } else {
            fallbackCache.saveItem(item);
        }
    }

    @Override
    public final void saveItems(int id, List<DownloadChunk> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        cache.saveItems(id, list);
        // Goes to the database in both local and remote modes, and only when
        // ChunkUtils.isPersistent() holds.
        if (ChunkUtils.isPersistent()) {
            fallbackCache.replaceItems(id, list);
        }
    }

    @Override
    public final void saveItem(DownloadChunk item) {
        cache.saveItem(item);
        if (ChunkUtils.isRemote()) {
            TaskController taskController = DownloadStore.getController(true);
            if (taskController != null) {
                taskController.saveItem(item);
            } else {
                fallbackCache.saveItem(item);
            }
        } else {
            fallbackCache.saveItem(item);
        }
    }

    @Override
    public final void replaceItems(int id, List<DownloadChunk> list) {
        try {
            DownloadInfo info = cache.getTaskByKeyId(id);
            // exists writes the info (forced) before the chunk list is replaced.
            exists(info);
            if (list == null) {
                // A null list means the chunks are taken from memory; the handler thread and
                // shouldSkipPersist always call it this way.
                list = cache.listItems(id);
            }
            if (ChunkUtils.isRemote()) {
                TaskController taskController = DownloadStore.getController(true);
                if (taskController != null) {
                    taskController.replaceItems(id, list);
                } else {
                    fallbackCache.replaceItems(id, list);
                }
            } else {
                fallbackCache.replaceItems(id, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final DownloadInfo getTaskByGroupId(int id) {
        final DownloadInfo info = cache.getTaskByGroupId(id);
        // Persisted only when the id is in restoredIds, unlike the forced lookups above.
        if (isTaskRestored(id)) {
            persistTask(info, true);
        }
        return info;
    }

    @Override
    public final DownloadInfo getTaskByPath(int id, long time) {
        final DownloadInfo info = cache.getTaskByPath(id, time);
        if (!shouldSkipPersist(id)) {
            persistTask(info, true);
        }
        restoredIds.remove(Integer.valueOf(id));
        return info;
    }

    @Override
    public final DownloadInfo getTaskByFile(int id, long time) {
        final DownloadInfo info = cache.getTaskByFile(id, time);
        if (!shouldSkipPersist(id)) {
            persistTask(info, true);
        }
        restoredIds.remove(Integer.valueOf(id));
        return info;
    }

    @Override
    public final DownloadInfo getTaskByKey(int id, long time, String key, String enKey) {
        final DownloadInfo info = cache.getTaskByKey(id, time, key, enKey);
        persistTask(info, true);
        return info;
    }

    @Override
    public final boolean isReady() {
        return ready;
    }

    private boolean isTaskRestored(int id) {
        return restoredIds != null && restoredIds.size() > 0 && restoredIds.contains(id);
    }

    /**
     * Cancels a pending sync for the id; if the handler thread is syncing it right now,
     * waits until it is done. Otherwise the items are written here.
     */
    private boolean shouldSkipPersist(int id) {
        ensureHandler();
        if (handler != null) {
            // Drops a queued sync for this id that has not started yet.
            handler.removeMessages(id);
        }
        if (runningId.get() == id) {
            // Message 0 carries this thread and runs after the write in progress, so it unparks
            // this thread even if the running write ends between the check above and this line.
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(0, Thread.currentThread()));
            }
            LockSupport.park();
            return false;
        } else {
            // No write for this id is in progress, so the chunks are written synchronously on the
            // caller's thread.
            replaceItems(id, null);
            return true;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // message 0 (no task has id 0) only wakes up the waiting thread
            if (msg.what != 0) {
                // Set before the write, so a concurrent shouldSkipPersist for the same id parks
                // instead of writing in parallel.
                runningId.set(msg.what);
                replaceItems(msg.what, null);
                // The contains check keeps each id in the list once; because replaceItems catches
                // its own exceptions, the id is recorded after every sync attempt.
                if (!restoredIds.contains(msg.what)) {
                    restoredIds.add(msg.what);
                }
            }
        } catch (SQLiteException ignored) {
            ignored.printStackTrace();
        } finally {
            // Message 0 never set runningId, so it must not clear the id of a write in progress.
            if (msg.what != 0) {
                runningId.set(0);
            }
            if (msg.what == 0 && msg.obj instanceof Thread) {
                LockSupport.unpark((Thread) msg.obj);
            }
        }
        // Returning false lets the Handler's own handleMessage run, which for a plain Handler does
        // nothing.
        return false;
    }
}
