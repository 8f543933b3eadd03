package com.ap.x.t.android.c.b.depend;

import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;

/**
 * Status callbacks of one download task; TaskWorker and the task dispatcher call them by status
 * code: 1 onStart, 2 onCompleted, 4 onProgress, -2 onPaused, -1 onFailed, -4 onCanceled,
 * -3 onSuccessful, 6 onRetry, -6 onCompletedWithError.
 */
public interface ProgressListener {
    void onPrepare(DownloadInfo info);

    void onStart(DownloadInfo info);

    void onProgress(DownloadInfo info);

    void onCompleted(DownloadInfo info);

    void onPaused(DownloadInfo info);

    void onFailed(DownloadInfo info, DownloadException e);

    void onCanceled(DownloadInfo info);

    void onSuccessful(DownloadInfo info);

    void onRetry(DownloadInfo info);

    void onRetryDelay(DownloadInfo info, DownloadException e);

    void onCompletedWithError(DownloadInfo info, DownloadException e);
}
