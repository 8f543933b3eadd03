package com.ap.x.t.android.cache.model;

/**
 * Type of a DownloadConfig field that nothing reads; it has no members.
 */
public final class LogConfig {
}
