package com.ap.x.t.android.c.b.depend;

/**
 * Process-wide callback told the id of a task whose process status changed.
 */
public interface DownloadCallback {
    void onProcessStatus(int status);
}
