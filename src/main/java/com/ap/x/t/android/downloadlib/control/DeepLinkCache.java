/*
 * Keeps one map of store records by package name, shared by the whole process; the map is
 * concurrent, so any thread may read or replace an entry.
 */
package com.ap.x.t.android.downloadlib.control;

import com.ap.x.t.android.api.download.status.StoreRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ads' deep links by package name.
 */
public final class DeepLinkCache {
    private static final DeepLinkCache INSTANCE = new DeepLinkCache();
    public final Map<String, StoreRecord> deepLinks = new ConcurrentHashMap<>();

    public static DeepLinkCache getInstance() {
        return INSTANCE;
    }
}
