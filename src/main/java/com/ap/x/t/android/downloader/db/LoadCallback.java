package com.ap.x.t.android.downloader.db;

/**
 * Told when TaskLoader has loaded the stored tasks.
 */
public interface LoadCallback {
    void onLoaded();
}
