package com.ap.x.t.android.cache.model;

import com.ap.x.t.android.c.b.model.DownloadTaskHolder;

/**
 * Defers taskController.bindTask(holder) to the thread that runs it; owner is stored but run never
 * uses it.
 */
public final class SyncTaskRunnable implements Runnable {

    final DownloadStatusCache owner;
    final TaskController taskController;
    final DownloadTaskHolder holder;

    public SyncTaskRunnable(DownloadStatusCache owner, TaskController taskController,
                            DownloadTaskHolder holder) {
        this.owner = owner;
        this.taskController = taskController;
        this.holder = holder;
    }

    @Override
    public void run() {
        taskController.bindTask(holder);
    }
}
