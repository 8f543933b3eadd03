package com.ap.x.t.android.download.core.constants;

/**
 * Retry state of a task restarted because its bytes were invalid: set while it downloads again,
 * moved to DOWNLOADED when that run ends.
 */
public enum RetryStatus {
    BYTE_INVALID_RETRY_STATUS_DOWNLOADING, BYTE_INVALID_RETRY_STATUS_DOWNLOADED
}
