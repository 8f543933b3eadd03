/*
 * Runs download tasks on executors and tracks them by id in a shared TaskPool, so they can later
 * be paused, cancelled or queried. enqueue wraps a holder in a DownloadTask, registers it in the
 * pool's map under the pool lock, and then hands it to the download executor or to the pool's
 * default executor. pauseTask and cancelTask look the task up by id under the same lock. They
 * signal its runner and callbacks, release it, and drop the id from the map.
 */
package com.ap.x.t.android.download.cache;

import com.ap.x.t.android.cache.model.AppUtils;
import com.ap.x.t.android.download.core.constants.TaskState;
import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;
import com.ap.x.t.android.download.core.monitor.DownloadErrorReporter;
import com.ap.x.t.android.download.core.task.DownloadTask;
import com.ap.x.t.android.download.core.task.TaskCallback;
import com.ap.x.t.android.download.core.task.TaskPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public final class AsyncDownloadCache extends TaskDispatcher {
    /**
     * Static, so every instance shares one pool, and each new instance replaces it with a fresh
     * pool on the cache executor; cancelTask and pauseTask do nothing while it is still null.
     */
    private static TaskPool executorCache;

    public AsyncDownloadCache() {
        executorCache = new TaskPool(AppUtils.getCacheExecutor());
    }

    /**
     * Blocks the caller until every callable has finished; when no executor is available the list
     * is not run at all.
     */
    public static void invokeAllTasks(List<Callable<Object>> callableList) throws InterruptedException {
        final ExecutorService executorService = AppUtils.getExecutor();
        if (executorService != null) {
            executorService.invokeAll(callableList);
        }
    }

    @Override
    public final void cancelTask(int id) {
        if (executorCache != null) {
            TaskPool pool = executorCache;
            // Cleanup runs before the pool lock is taken; the lookup, state change and removal
            // then happen as one step under the lock, so enqueue cannot insert at the same moment.
            pool.cleanUp();
            synchronized (pool) {
                DownloadTask task = pool.tasks.get(id);
                if (task != null) {
                    task.state = TaskState.CANCELED;
                    if (task.runner != null) {
                        task.runner.cancel();
                    }
                    try {
                        // Iterates a copy of the callback list, so a callback that edits the list
                        // while being cancelled does not break the loop; a throwable from any
                        // callback is printed and skips the remaining callbacks but not the
                        // release below.
                        for (TaskCallback callback : (ArrayList<TaskCallback>) task.callbacks.clone()) {
                            if (callback != null) {
                                callback.cancel();
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    TaskPool.release(task);
                }
                // The id is removed even when no task was found, so a repeated cancel for the same
                // id does nothing more.
                pool.tasks.remove(id);
            }
        }
    }

    @Override
    public final void pauseTask(int id) {
        if (executorCache != null) {
            TaskPool pool = executorCache;
            pool.cleanUp();
            synchronized (pool) {
                DownloadTask task = pool.tasks.get(id);
                if (task != null) {
                    // Same sequence as cancelTask with the PAUSED state and pause calls; a paused
                    // task also leaves the pool map.
                    task.state = TaskState.PAUSED;
                    if (task.runner != null) {
                        task.runner.pause();
                    }
                    try {
                        for (TaskCallback callback : (ArrayList<TaskCallback>) task.callbacks.clone()) {
                            if (callback != null) {
                                callback.pause();
                            }
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    TaskPool.release(task);
                }
                pool.tasks.remove(id);
            }
        }
    }

    @Override
    public final boolean isTaskActive(int id) {
        return executorCache.isActive(id);
    }

    @Override
    public final void enqueue(DownloadTaskHolder holder) {
        if (holder != null) {
            TaskPool pool = executorCache;
            DownloadTask task = new DownloadTask(holder, dispatcher);
            task.stateMonitor.reset();
            synchronized (pool) {
                // The task is registered before it is submitted, so a cancel or pause issued right
                // after enqueue finds it even before it starts running.
                pool.tasks.put(task.downloadInfo.getId(), task);
            }
            try {
                ExecutorService executorService = AppUtils.getDownloadExecutor();
                if (executorService != null) {
                    executorService.execute(task);
                } else {
                    TaskPool.defaultExecutor.execute(task);
                }
            } catch (Exception e) {
                // A rejected submission is reported with code 1003 and the holder's current
                // status, or 0 when the holder has no info; the task stays in the pool map.
                DownloadTaskHolder taskHolder = task.holder;
                if (taskHolder != null) {
                    int status = taskHolder.downloadInfo != null ? taskHolder.downloadInfo.getStatus() : 0;
                    DownloadErrorReporter.report(taskHolder.networkListener, taskHolder.downloadInfo,
                            new DownloadException(1003, e), status);
                }
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                DownloadTaskHolder taskHolder = task.holder;
                if (taskHolder != null) {
                    int status = taskHolder.downloadInfo != null ? taskHolder.downloadInfo.getStatus() : 0;
                    DownloadErrorReporter.report(taskHolder.networkListener, taskHolder.downloadInfo,
                            new DownloadException(1003, "execute OOM"), status);
                }
                e.printStackTrace();
            }
            // clean up the pool after every 500 enqueued tasks
            if (pool.enqueueCount >= 500) {
                pool.cleanUp();
                pool.enqueueCount = 0;
                return;
            }
            pool.enqueueCount++;
        }
    }

    @Override
    public final List<Integer> getTaskIds() {
        return executorCache.getIds();
    }
}
