package com.ap.x.t.android.download.core.task;

import android.util.SparseArray;

import com.ap.x.t.android.download.core.constants.TaskState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download tasks of this process by task id. A task counts as active while its state is
 * IN_PROGRESS; cleanUp drops the others.
 */
public final class TaskPool {
    /** Runs tasks when no download executor is configured; a pool built with an executor sets it. */
    public static ExecutorService defaultExecutor = Executors.newCachedThreadPool();

    public final SparseArray<DownloadTask> tasks = new SparseArray<>();
    public int enqueueCount;

    public TaskPool(ExecutorService executor) {
        if (executor != null) {
            defaultExecutor = executor;
        }
    }

    public synchronized void cleanUp() {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            DownloadTask task = tasks.valueAt(i);
            if (task == null || task.state != TaskState.IN_PROGRESS) {
                tasks.removeAt(i);
            }
        }
    }

    public synchronized boolean isActive(int id) {
        DownloadTask task = tasks.get(id);
        return task != null && task.state == TaskState.IN_PROGRESS;
    }

    public synchronized List<Integer> getIds() {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.valueAt(i).state == TaskState.IN_PROGRESS) {
                ids.add(tasks.keyAt(i));
            }
        }
        return ids;
    }

    /** Drops the task's callbacks once they have been told it stopped. */
    public static void release(DownloadTask task) {
        synchronized (task.callbacks) {
            task.callbacks.clear();
        }
    }
}
