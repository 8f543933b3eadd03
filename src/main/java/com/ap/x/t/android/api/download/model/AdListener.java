package com.ap.x.t.android.api.download.model;

import com.ap.x.t.android.api.download.status.DownloadStore;

/**
 * Status of an ad's download, on the main thread; the store holds the latest task status.
 */
public interface AdListener {
    void onDownloadStart(DownloadAd ad);

    void onDownloadActive(DownloadStore store);

    void onPaused(DownloadStore store);

    void onFailed(DownloadStore store);

    void onFinished(DownloadStore store);

    void onInstalled(DownloadStore store);

    void onIdle();
}
