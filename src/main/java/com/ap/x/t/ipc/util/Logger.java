/*
 * Wraps LogUtils and maps the levels: error goes to warn with the throwable, info to info, and
 * debug to verbose.
 */
package com.ap.x.t.ipc.util;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

/**
 * The network's log, written through the SDK's LogUtils.
 */
public final class Logger {

    public static void error(String tag, String msg, Throwable t) {
        LogUtils.w(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        LogUtils.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        LogUtils.v(tag, msg);
    }
}
