package com.ap.x.t.android.download.core.constants;

/**
 * Run state of a download task: IN_PROGRESS while it runs, PAUSED or CANCELED when stopped from
 * outside, INTERRUPTED once its run has ended.
 */
public enum TaskState {
    IN_PROGRESS, PAUSED, CANCELED, INTERRUPTED
}
