/*
 * Maps each ProgressListener callback onto an onTask* hook. Start and retry go to onTaskStart;
 * pause, success, failure and completion with error go to the matching hooks; cancel goes to
 * onTaskCancel; prepare, completed and retry delay do nothing. Every default hook except cancel
 * ends in show, which fetches or builds the task's TaskState in the shared DownloadCache and calls
 * its show with the current status.
 */
package com.ap.x.t.android.c.b.depend;

import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.core.download.task.TaskState;
import com.ap.x.t.android.core.downloader.cache.DownloadCache;

/**
 * A task listener that keeps the task's notification (the TaskState createTask builds, kept in
 * DownloadCache by task id) in step with its status. Subclasses filter through the onTask* hooks.
 */
public abstract class TaskNotificationListener implements ProgressListener {

    /**
     * May return null, in which case nothing is cached and nothing is shown for that event.
     */
    public abstract TaskState createTask();

    /**
     * The TaskState is built once per id and then reused. A null from createTask leaves the cache
     * untouched, so the next event tries to build it again.
     */
    private void show(DownloadInfo info) {
        DownloadCache cache = DownloadCache.getInstance();
        TaskState task = cache.get(info.getId());
        if (task == null) {
            task = createTask();
            if (task == null) {
                return;
            }
            cache.put(task);
        }
        // Passes the status held on info at this moment, for example -2 after a pause or -3 after
        // success.
        task.show(info.getStatus(), info);
    }

    public void onTaskStart(DownloadInfo info) {
        show(info);
    }

    public void onTaskPause(DownloadInfo info) {
        show(info);
    }

    public void onTaskCancel(DownloadInfo info) {
        // Skips show, so a cancel never builds a TaskState.
        DownloadCache.getInstance().cancel(info.getId());
    }

    public void onTaskFailed(DownloadInfo info) {
        show(info);
    }

    public void onTaskComplete(DownloadInfo info) {
        show(info);
    }

    public void onTaskError(DownloadInfo info, DownloadException e) {
        onTaskFailed(info);
    }

    @Override
    public void onPrepare(DownloadInfo info) {
    }

    @Override
    public void onStart(DownloadInfo info) {
        onTaskStart(info);
    }

    @Override
    public void onProgress(DownloadInfo info) {
        // A null info is ignored here, while the other callbacks hand info on to hooks that call
        // getId on it.
        if (info != null) {
            show(info);
        }
    }

    @Override
    public void onCompleted(DownloadInfo info) {
    }

    @Override
    public void onPaused(DownloadInfo info) {
        onTaskPause(info);
    }

    @Override
    public void onFailed(DownloadInfo info, DownloadException e) {
        onTaskError(info, e);
    }

    @Override
    public void onCanceled(DownloadInfo info) {
        onTaskCancel(info);
    }

    @Override
    public void onSuccessful(DownloadInfo info) {
        onTaskComplete(info);
    }

    @Override
    public void onRetry(DownloadInfo info) {
        onTaskStart(info);
    }

    @Override
    public void onRetryDelay(DownloadInfo info, DownloadException e) {
    }

    @Override
    public void onCompletedWithError(DownloadInfo info, DownloadException e) {
        onTaskComplete(info);
    }
}
