/*
 * Process-wide singleton map from task id to TaskState; every access holds the instance lock.
 */
package com.ap.x.t.android.core.downloader.cache;

import android.util.SparseArray;

import com.ap.x.t.android.core.download.task.TaskState;

/**
 * The tasks' notifications by task id.
 */
public final class DownloadCache {
    private static final DownloadCache INSTANCE = new DownloadCache();
    private final SparseArray<TaskState> tasks = new SparseArray<>();

    public static DownloadCache getInstance() {
        return INSTANCE;
    }

    public synchronized TaskState get(int id) {
        return tasks.get(id);
    }

    public synchronized void put(TaskState task) {
        tasks.put(task.id, task);
    }

    /** Removes the task's notification. */
    public void cancel(int id) {
        TaskState task;
        // The lookup and removal happen together under the lock, so only one caller gets the entry
        // for an id; cancel then runs outside the lock.
        synchronized (this) {
            task = tasks.get(id);
            tasks.remove(id);
        }
        if (task != null) {
            task.cancel();
        }
    }
}
