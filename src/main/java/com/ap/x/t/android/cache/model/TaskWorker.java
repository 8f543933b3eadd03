/*
 * Tracks one download task's state and progress, persists it through a task store, and sends each
 * status change to listeners, an observer, an error reporter and a Handler. setFileInfo must run
 * before progress arrives, since it sets the byte and time thresholds that onProgress uses to
 * throttle updates. onProgress feeds checkProgress, which either records completion or dispatches
 * status 4. Every state method except start ends in dispatchStatus, which re-reads listeners from
 * the holder on each call.
 */
package com.ap.x.t.android.cache.model;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ap.x.t.android.download.core.constants.RetryStatus;
import com.ap.x.t.android.download.core.constants.StatusUtil;
import com.ap.x.t.android.download.core.constants.TaskState;
import com.ap.x.t.android.c.b.depend.DownloadCallbackListener;
import com.ap.x.t.android.c.b.depend.DownloadNetworkListener;
import com.ap.x.t.android.c.b.depend.ProgressListener;
import com.ap.x.t.android.c.b.depend.TaskRecorder;
import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;
import com.ap.x.t.android.download.core.monitor.DownloadErrorReporter;
import com.ap.x.t.android.download.core.service.StatusRecorder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

public class TaskWorker {

    public static final String TAG = TaskWorker.class.getSimpleName();

    /**
     * Filled by applyConfig: statusListener comes from the holder's secondaryListener and
     * secondaryListener from its tertiaryListener. Only statusListener gets per-status callbacks;
     * the other two just decide whether dispatchStatus posts to the handler.
     */
    private ProgressListener primaryListener, statusListener, secondaryListener;

    public final TaskStore taskStore;

    /** 任务信息 */
    public DownloadInfo taskInfo;

    /** 自上次通知以来累积的增量字节 */
    private final AtomicLong pendingBytes = new AtomicLong();

    /**
     * Set by setFileInfo so that the next non-final progress check switches the task to status 4
     * once.
     */
    private boolean pendingFirstUpdate = false;
    /**
     * The first onProgress call notifies without recording the time, so this stays 0 until a later
     * call passes a gate.
     */
    private volatile long lastUpdateTime = 0L;
    /**
     * Both thresholds stay 0 until setFileInfo runs, so until then every onProgress call passes
     * the gates.
     */
    private long minByteStep;
    private int minUpdateIntervalMs;
    private boolean initialized = false;

    /** 用于投递状态消息的 Handler */
    private final Handler handler;
    private DownloadTaskHolder config;
    private DownloadCallbackListener observer;
    private DownloadNetworkListener reporter;

    /**
     * applyConfig runs before the handler is assigned; with a null holder the task info and all
     * listeners stay null.
     */
    public TaskWorker(DownloadTaskHolder config, Handler handler) {
        this.config = config;
        applyConfig();
        this.handler = handler;
        this.taskStore = AppUtils.getTaskStore();
    }

    /**
     * Re-run by every dispatchStatus, so a listener removed from the holder is cleared here too.
     */
    private void applyConfig() {
        if (config != null) {
            this.taskInfo = config.downloadInfo;
            this.primaryListener = config.primaryListener;
            this.secondaryListener = config.tertiaryListener;
            this.statusListener = config.secondaryListener;
            this.observer = config.notificationListener;
            this.reporter = config.networkListener;
        }
    }

    /**
     * 标记任务进入开始状态
     * <p> 多次调用无副作用，避免重复初始化。
     */
    public final void start() {
        // Status 1 is set directly, not through dispatchStatus, so no listener, observer or
        // handler hears of the start.
        if (!taskInfo.isStarted()) {
            taskInfo.setStatus(1);
            // The store write runs asynchronously and any exception is only printed; without an
            // executor the write is skipped.
            ExecutorService executor = AppUtils.getExecutor();
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            taskStore.getTaskByGroupId(taskInfo.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * 更新文件元数据
     *
     * @param totalBytes 文件总长度
     * @param fileName   the response's ETag, stored as eTag
     * @param filePath   file name from the response (可能为空), stored as name
     */
    public final void setFileInfo(long totalBytes, String fileName, String filePath) {
        this.taskInfo.totalBytes = totalBytes;
        this.taskInfo.eTag = fileName;
        // The first non-empty name is kept. Later names never replace it.
        if (!TextUtils.isEmpty(filePath) && TextUtils.isEmpty(taskInfo.name)) {
            this.taskInfo.name = filePath;
        }

        try {
            this.taskStore.getTaskByKey(taskInfo.getId(), totalBytes, fileName, filePath);
        } catch (Exception e) {

            e.printStackTrace();
        }

        dispatchStatus(3, null, true);

        // Progress is cut into progressDivisor+1 steps, or 101 when the divisor is 0 or less; e.g.
        // 10,100,000 bytes with divisor 0 gives 100,000, with divisor 9 gives 1,010,000.
        final long interval = totalBytes / (taskInfo.progressDivisor > 0 ? taskInfo.progressDivisor + 1 : 1 + 100);
        // A total smaller than the divisor, or 0, yields 0 and falls back to a 1 MiB step.
        minByteStep = interval > 0 ? interval : 1024 * 1024;
        minUpdateIntervalMs = taskInfo.getUpdateInterval();
        pendingFirstUpdate = true;
    }

    // ============================= 进度回调 =============================

    /**
     * 写入进度回调
     *
     * @param increment 本次增量字节
     */
    public final synchronized boolean onProgress(long increment) {
        // 1. 累加原子计数
        pendingBytes.addAndGet(increment);

        // 2. 更新内存模型
        taskInfo.addBytes(increment);

        // 3. 源头节流：字节增量 或 时间间隔 任一满足即通知
        boolean allowByByte = false;
        boolean allowByTime = false;

        final long now = SystemClock.uptimeMillis();

        // The first call always notifies by time but neither stores the time nor clears
        // pendingBytes.
        if (!initialized) {
            initialized = true;
            allowByTime = true;
        } else {
            // With a 100,000-byte step and a 500 ms interval, a call holding 40,000 pending bytes
            // 600 ms after the last notification still notifies by time.
            final long timeDelta = now - lastUpdateTime;

            // 字节门限：累积字节大于等于 minByteStep
            allowByByte = pendingBytes.get() >= minByteStep;
            // 时间门限：距上次通知已超过间隔
            allowByTime = timeDelta >= minUpdateIntervalMs;
            // 需要通知（满足条件时）
            if (allowByByte || allowByTime) {
                lastUpdateTime = now;
                pendingBytes.set(0L);
            }
        }
        // At completion checkProgress returns false whatever the gates decided.
        return checkProgress(allowByByte || allowByTime);
    }

    // ============================= 状态流转 =============================

    public final void pause() {
        // Status -4 makes dispatchStatus return after the listener callback, so it is neither
        // posted nor recorded in the fallback store.
        dispatchStatus(-4, null, true);
    }

    /**
     * 标记任务为**停止**
     */
    public final void markStopped() {
        // A store SQLiteException is printed and the stop is still dispatched.
        taskInfo.setStatus(-2);
        try {
            taskStore.getTaskByFile(taskInfo.getId(), taskInfo.getCurBytes());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        dispatchStatus(-2, null, true);

    }

    /**
     * 标记任务结束
     *
     * @param error   异常，可为 {@code null}
     * @param rename  为 true 时通知状态 7，否则通知状态 5
     */
    public final void finish(DownloadException error, boolean rename) {
        // 清理
        taskInfo.running = false;
        pendingBytes.set(0L);

        // This store call is not wrapped, so an exception here propagates and skips the dispatch.
        this.taskStore.getTaskByStatus(taskInfo.getId());

        dispatchStatus(rename ? 7 : 5, error, true);
    }

    public final void onError(DownloadException error) {
        taskInfo.running = false;
        // A full database skips the byte-count write and only calls isCompleted; other errors try
        // the write first and fall back to isCompleted on SQLiteException.
        if (error != null && error.getCause() != null && error.getCause() instanceof SQLiteFullException) {
            try {
                taskStore.isCompleted(taskInfo.getId());
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                taskStore.getTaskByTime(taskInfo.getId(), taskInfo.getCurBytes());
            } catch (SQLiteException e) {
                try {
                    taskStore.isCompleted(taskInfo.getId());
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                }
            }
        }
        dispatchStatus(-1, error, true);
    }

    // ============================= 内部方法 =============================
    private boolean checkProgress(boolean notifyNeeded) {
        boolean shouldPost = false;
        // At exactly the total, the store records completion and no progress status is dispatched.
        if (taskInfo.getCurBytes() == taskInfo.totalBytes) {
            try {
                taskStore.getTaskByIdAndTime(taskInfo.getId(), taskInfo.getCurBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        if (pendingFirstUpdate) {
            pendingFirstUpdate = false;
            taskInfo.setStatus(4);
        }
        // Status 4 is dispatched on every non-final call, but a handler post is requested only for
        // resumable tasks whose update passed the throttle; otherwise it goes to the fallback
        // store.
        if (taskInfo.resumable && notifyNeeded) {
            shouldPost = true;
        }
        dispatchStatus(4, null, shouldPost);
        return notifyNeeded;
    }

    public final void dispatchStatus(
            int status, DownloadException error, boolean needPersist) {
        // A status 4 arriving while the task is at -3 is dropped entirely, so a late progress
        // update cannot overwrite that state.
        if (!(taskInfo.getStatus() == -3 && status == 4)) {
            applyConfig();
            if (StatusUtil.isTerminal(status)) {
                taskInfo.resetProgress();
            }

            // Any Throwable from the observer is swallowed so reporting and the status update
            // still run.
            if (observer != null && StatusUtil.shouldNotify(status)) {
                try {
                    observer.onResult(taskInfo, error, status);
                } catch (Throwable ignored) {
                }
            }

            if (StatusUtil.shouldNotify(status)) {
                DownloadErrorReporter.report(
                        this.reporter, this.taskInfo, error, status);
            }

            // Status 6 is stored as 2 and -6 as -3, while notifyListener still gets the raw code,
            // so 6 calls onRetry though the task then reads 2.
            if (status == 6) {
                taskInfo.setStatus(2);
            } else if (status == -6) {
                taskInfo.setStatus(-3);
            } else {
                taskInfo.setStatus(status);
            }
            // Tests the stored value, so -6 also reaches this branch through its mapping to -3.
            if (taskInfo.getStatus() == -3 || taskInfo.getStatus() == -1) {
                if (taskInfo.taskState == TaskState.IN_PROGRESS) {
                    taskInfo.taskState = TaskState.INTERRUPTED;
                }
                if (taskInfo.retryStatus == RetryStatus.BYTE_INVALID_RETRY_STATUS_DOWNLOADING) {
                    taskInfo.retryStatus = RetryStatus.BYTE_INVALID_RETRY_STATUS_DOWNLOADED;
                }
            }
            notifyListener(status, error);

            if (status == -4) {
                return;
            }

            // Falls back to the store when persistence is not requested, when there is no handler,
            // or when there is no primary listener and no secondary one usable for this task (null
            // or hasSecondaryListener false).
            if (!needPersist || (primaryListener == null && (secondaryListener == null ||
                    !taskInfo.hasSecondaryListener())) || handler == null) {
                StatusRecorder store = AppUtils.getFallbackStore();
                if (store != null) {
                    store.recordStatus(taskInfo.getId(), status);
                }
                return;
            }
            // The message carries the raw status as what, the task id as arg1 and the error as
            // obj.
            handler.obtainMessage(
                            status, taskInfo.getId(), 0, error)
                    .sendToTarget();
        }
    }

    /**
     * Codes with no case, such as 3, 5 and 7, produce no callback.
     */
    private void notifyListener(int status, DownloadException e) {
        if (statusListener == null) return;
        switch (status) {
            case -1:
                statusListener.onFailed(taskInfo, e);
                break;
            case 1:
                statusListener.onStart(taskInfo);
                break;
            case 2:
                statusListener.onCompleted(taskInfo);
                break;
            case 4:
                statusListener.onProgress(taskInfo);
                break;
            case -4:
                statusListener.onCanceled(taskInfo);
                break;
            case 6:
                statusListener.onRetry(taskInfo);
                break;
            case -6:
                statusListener.onCompletedWithError(taskInfo, e);
                break;
            case -7:
                // -7 reaches statusListener only when it also implements TaskRecorder.
                if (statusListener instanceof TaskRecorder) {
                    ((TaskRecorder) statusListener).record(taskInfo);
                }
                break;
            case -2:
                statusListener.onPaused(taskInfo);
                break;
            case -3:
                statusListener.onSuccessful(taskInfo);
                break;
        }
    }
}
