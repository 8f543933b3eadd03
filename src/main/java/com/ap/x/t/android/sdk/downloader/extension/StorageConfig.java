package com.ap.x.t.android.sdk.downloader.extension;

/**
 * Type of a DownloadConfig field that nothing reads; it has no members.
 */
public final class StorageConfig {
}
