package com.ap.x.t.android.download.core.task;

/**
 * Told when its download task is paused or canceled from outside.
 */
public interface TaskCallback {
    void cancel();

    void pause();
}
