/*
 * Finds the process's Application by reflectively calling the static
 * ActivityThread.currentApplication, so no Context is needed.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.app.Application;

/**
 * 未设置 Context 时，通过 ActivityThread 取得当前进程的 Application
 */
public final class ApplicationHandler {
    private static final String TAG = "ApplicationHandler";

    private ApplicationHandler() {
    }

    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            // Any reflection failure is logged and yields null, so callers must check for null.
            LogUtils.w(TAG, e.toString());
            return null;
        }
    }
}
