package com.ap.x.t.android.download.core.constants;

/**
 * Start-up phase of the task store: STARTED while the database loads, READY after.
 */
public enum InitPhase {
    STARTED, READY
}
