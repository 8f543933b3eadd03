package com.ap.x.t.android.cache.model;

/**
 * Delay before a retry (a task's holder slot "state"; crosses processes as
 * RetryDelayTimeCalculator).
 */
public interface DownloadCallbackSettings {
    long calculateDelay(int retryIndex, int baseDelayMs);
}
