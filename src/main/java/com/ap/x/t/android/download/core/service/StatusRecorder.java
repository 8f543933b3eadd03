package com.ap.x.t.android.download.core.service;

/**
 * Takes the statuses TaskWorker does not post to a handler.
 */
public interface StatusRecorder {
    void recordStatus(int id, int status);
}
