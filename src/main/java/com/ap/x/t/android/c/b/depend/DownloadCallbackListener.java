package com.ap.x.t.android.c.b.depend;

import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;

/**
 * Observer of a task's status changes (every status but running), with the error if any.
 */
public interface DownloadCallbackListener {
    void onResult(DownloadInfo info, DownloadException e, int status);
}
