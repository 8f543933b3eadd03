/*
 * Holds a process-wide flag that starts false and stays true after markInitialized; nothing here
 * resets it.
 */
package com.ap.android.trunk.sdk.ad.utils;

/**
 * Desc: 广告相关一些统一变量
 */
public final class AdAuxiliaryUtils {
    private final static String TAG = "ADAuxiliaryUtils";
    private static boolean initialized = false;

    public static void markInitialized() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
