/*
 * Static logging helpers gated by one shared level. verbose prints only at level 2 or lower and
 * debug only at 3 or lower, so the default of 4 prints neither. setLogLevel(3) turns on debug
 * only.
 */
package com.ap.x.t.android.c.b.logger;

import android.text.TextUtils;
import android.util.Log;

public final class DownloadLogger {

    private static int logLevel = 4;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static boolean isLoggable() {
        return logLevel <= 3;
    }

    /**
     * VERBOSE 日志输出
     */
    public static void verbose(String tag, String msg) {
        if (logLevel <= 2) {
            Log.v(tag, msg);
        }
    }

    /**
     * DEBUG 日志输出
     */
    public static void debug(String msg) {
        debugWithTag("DownloaderLogger", msg);
    }

    /**
     * 构建日志 TAG
     */
    private static String buildTag(String tag) {
        // "net" becomes "Downloader-net", and null or empty falls back to "DownloaderLogger".
        // debug() therefore logs under "Downloader-DownloaderLogger".
        if (!TextUtils.isEmpty(tag)) {
            return "Downloader-" + tag;
        } else {
            return "DownloaderLogger";
        }
    }

    public static void debugWithTag(String tag, String msg) {
        // A null msg is dropped even when the level allows debug output.
        if (msg != null && logLevel <= 3) {
            Log.d(buildTag(tag), msg);
        }
    }
}
