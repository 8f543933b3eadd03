/*
 * A run starts only from IN_PROGRESS, creates a TaskWorker on the given handler, and reports
 * through it: status 1 at start, progress per buffer, then success (-3), a stop, a retry (6) or an
 * error. The volatile state is shared between the running thread and whoever calls runner, which
 * is how pause and cancel reach the copy loop. Each response opened is also registered in
 * callbacks, so a pause or cancel can abort it. When the run ends, finally turns a state still
 * IN_PROGRESS into INTERRUPTED, so this object does no second run; a retry goes through
 * DownloadManager.retryTask on the handler instead.
 */
package com.ap.x.t.android.download.core.task;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ap.x.t.android.c.b.exception.CodedDownloadException;
import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.c.b.model.DownloadTaskHolder;
import com.ap.x.t.android.c.b.model.ExtraInfo;
import com.ap.x.t.android.cache.model.DownloadManager;
import com.ap.x.t.android.cache.model.TaskWorker;
import com.ap.x.t.android.cache.util.Md5Utils;
import com.ap.x.t.android.download.cache.GetRequestFetcher;
import com.ap.x.t.android.download.cache.HeadRequestFetcher;
import com.ap.x.t.android.download.core.constants.TaskState;
import com.ap.x.t.android.download.core.network.HeaderResponse;
import com.ap.x.t.android.download.core.network.StreamResponse;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * One run of a download: fetches info.url into savePath/name in one piece and reports through a
 * TaskWorker. A file part left by an earlier run is continued with a Range request when the task
 * is resumable and a HEAD request shows the same ETag; a server that answers 200 instead of 206
 * sends the whole file, which then replaces the part.
 */
public final class DownloadTask implements Runnable {
    /**
     * Base of the linear retry delay: with retryDelay on and no calculator in the holder, the
     * third retry waits 3 × 1000 = 3000 ms.
     */
    private static final int RETRY_DELAY_MS = 1000;
    public final DownloadTaskHolder holder;
    public final DownloadInfo downloadInfo;
    private final Handler handler;
    /**
     * Volatile because runner and the code that stops tasks write it from other threads while the
     * copy loop reads it.
     */
    public volatile TaskState state = TaskState.IN_PROGRESS;
    /** Stops the copy loop; pause and cancel reach it through state as well. */
    public final TaskCallback runner = new TaskCallback() {
        @Override
        public void cancel() {
            state = TaskState.CANCELED;
        }

        @Override
        public void pause() {
            state = TaskState.PAUSED;
        }
    };
    /** Open requests of the current run; each aborts its request. */
    public final ArrayList<TaskCallback> callbacks = new ArrayList<>();
    public final StateMonitor stateMonitor = new StateMonitor();

    /** Times a run; the time is added to the task's downloadTime. */
    public static final class StateMonitor {
        long startTime;

        public void reset() {
            startTime = SystemClock.uptimeMillis();
        }
    }

    public DownloadTask(DownloadTaskHolder holder, Handler handler) {
        this.holder = holder;
        this.downloadInfo = holder.downloadInfo;
        this.handler = handler;
    }

    @Override
    public void run() {
        // A task paused or canceled before it ran, or one whose run already ended as INTERRUPTED,
        // returns without reporting anything.
        if (state != TaskState.IN_PROGRESS) {
            return;
        }
        final DownloadInfo info = downloadInfo;
        TaskWorker worker = new TaskWorker(holder, handler);
        info.taskState = TaskState.IN_PROGRESS;
        info.running = true;
        worker.start();
        worker.dispatchStatus(1, null, true);
        StreamResponse response = null;
        try {
            File dir = new File(info.savePath);
            dir.mkdirs();
            File file = new File(dir, info.name);
            // Resume point: with a resumable task, a 5000-byte file and curBytes 4000, offset is
            // 4000; the min keeps it from passing either the file or the recorded progress.
            long offset = info.resumable && file.exists() ? Math.min(file.length(), info.getCurBytes()) : 0;
            // A copy, so the Range header added below does not end up in info.headers.
            List<ExtraInfo> headers = info.headers == null ? new ArrayList<ExtraInfo>() : new ArrayList<>(info.headers);
            if (offset > 0) {
                HeaderResponse head = open(new HeadRequestFetcher().fetchHeaders(info.url, headers));
                // No stored ETag, or one the server no longer returns, means the part may belong
                // to another file, so the download restarts at byte 0.
                if (TextUtils.isEmpty(info.eTag) || !info.eTag.equals(head.getHeader("ETag"))) {
                    offset = 0;
                }
            }
            if (offset > 0) {
                headers.add(new ExtraInfo("Range", "bytes=" + offset + "-"));
            }
            response = new GetRequestFetcher().fetchStream(info.url, headers);
            if (response == null) {
                throw new DownloadException(1004, "no response body");
            }
            open(response);
            int code = response.getCode();
            // Thrown here and caught below, where the retry count decides between a retry and an
            // error.
            if (code != 200 && code != 206) {
                throw new CodedDownloadException(1004, code, "http code " + code);
            }
            // A 200 carries the whole body, so the writes start over at 0 and setLength below
            // truncates the old part.
            if (code == 200) {
                offset = 0;
            }
            long length = parseLength(response.getHeader("Content-Length"));
            // With offset 4000 and Content-Length 6000, total is 10000; a missing or unparsable
            // length gives 0, which turns off the size check further down.
            long total = length >= 0 ? offset + length : 0;
            info.setCurBytes(offset);
            worker.setFileInfo(total, response.getHeader("ETag"), null);
            InputStream in = response.getStream();
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                // Cuts off any bytes past the offset left by an earlier run, so no stale tail
                // survives behind the new data.
                out.setLength(offset);
                out.seek(offset);
                byte[] buffer = new byte[8192];
                int n;
                // State is checked before every read, so a pause or cancel stops the copy at the
                // next buffer.
                while (state == TaskState.IN_PROGRESS && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    worker.onProgress(n);
                }
            } finally {
                out.close();
            }
            // A stop is handled here rather than as an error, so it is neither retried nor
            // reported with onError.
            if (state != TaskState.IN_PROGRESS) {
                stopped(worker);
                return;
            }
            if (total > 0 && info.getCurBytes() != total) {
                throw new DownloadException(1005, "got " + info.getCurBytes() + " of " + total + " bytes");
            }
            // The file is deleted and curBytes reset so that a retry downloads from the start
            // instead of resuming corrupt data.
            if (!TextUtils.isEmpty(info.md5) && !info.md5.equalsIgnoreCase(Md5Utils.computeMd5(file))) {
                file.delete();
                info.setCurBytes(0);
                throw new DownloadException(1006, "md5 mismatch");
            }
            info.totalBytes = info.getCurBytes();
            info.downloadTime += SystemClock.uptimeMillis() - stateMonitor.startTime;
            worker.finish(null, false);
            worker.taskStore.getTaskByPath(info.getId(), info.getCurBytes());
            worker.dispatchStatus(-3, null, true);
        } catch (Throwable t) {
            // Anything that is not a DownloadException is wrapped with code 1000. The state test
            // comes first so that an exception caused by aborting the request on pause or cancel
            // is treated as a stop, not retried.
            DownloadException e = t instanceof DownloadException ? (DownloadException) t : new DownloadException(1000, t);
            if (state != TaskState.IN_PROGRESS) {
                stopped(worker);
            } else if (info.curRetryTime < info.retryCount) {
                retry(worker, e);
            } else {
                worker.onError(e);
            }
        } finally {
            if (response != null) {
                response.close();
            }
            info.running = false;
            // Paused and canceled states are kept; any other end of the run, success or failure,
            // becomes INTERRUPTED.
            if (state == TaskState.IN_PROGRESS) {
                state = TaskState.INTERRUPTED;
            }
        }
    }

    /**
     * Runs the task again (status 6), after the delay its retry settings ask for: none unless
     * retryDelay, then the holder's calculator or RETRY_DELAY_MS for each retry so far.
     */
    private void retry(TaskWorker worker, DownloadException e) {
        final DownloadInfo info = downloadInfo;
        info.curRetryTime++;
        // No delay when retryDelay is off; otherwise the holder's calculator gets the retry number
        // and base, or the fallback multiplies them, e.g. second retry gives 2000 ms.
        long delay = !info.retryDelay ? 0 : holder.state != null ? holder.state.calculateDelay(info.curRetryTime, RETRY_DELAY_MS)
                : (long) RETRY_DELAY_MS * info.curRetryTime;
        state = TaskState.INTERRUPTED;
        worker.dispatchStatus(6, e, true);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread after the delay and starts the task again by id.
                DownloadManager.retryTask(info.getId());
            }
        }, delay);
    }

    /** Paused: status -2 with the bytes so far; canceled: -4, told to the listeners only. */
    private void stopped(TaskWorker worker) {
        if (state == TaskState.PAUSED) {
            worker.markStopped();
        } else {
            worker.pause();
        }
    }

    /** Registers the request so that pausing or canceling the task aborts it. */
    private <T extends HeaderResponse> T open(final T response) {
        // Locked because TaskPool.release clears this list from another thread.
        synchronized (callbacks) {
            callbacks.add(new TaskCallback() {
                @Override
                public void cancel() {
                    response.cancel();
                }

                @Override
                public void pause() {
                    response.cancel();
                }
            });
        }
        // A pause or cancel that came before this request was registered missed its callback, so
        // the request is aborted at once.
        if (state != TaskState.IN_PROGRESS) {
            response.cancel();
        }
        return response;
    }

    private static long parseLength(String value) {
        try {
            // A null, blank or non-numeric value gives -1, meaning unknown length; " 6000 " gives
            // 6000 after trimming.
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
