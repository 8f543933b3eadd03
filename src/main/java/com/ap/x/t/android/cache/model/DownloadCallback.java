package com.ap.x.t.android.cache.model;

/**
 * Gives the task id for a URL and save directory; rows loaded at start-up are keyed by it.
 */
public interface DownloadCallback {
    int resolveTaskId(String url, String savePath);
}
