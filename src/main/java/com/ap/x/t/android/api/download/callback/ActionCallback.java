package com.ap.x.t.android.api.download.callback;

/**
 * Result of a step before a download starts: ready to go, or the reason it cannot.
 */
public interface ActionCallback {
    void onReady();

    void onError(String msg);
}
