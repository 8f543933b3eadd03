package com.ap.x.t.android.downloadlib;

import android.content.ContentValues;

import com.ap.x.t.android.cache.model.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs ad-download work off the main thread and keeps each started ad's record by ad id.
 */
public final class DownloadHelper {
    private static final DownloadHelper INSTANCE = new DownloadHelper();
    private final Map<String, ContentValues> records = new HashMap<>();

    public static DownloadHelper getInstance() {
        return INSTANCE;
    }

    public void submit(Runnable task) {
        AppUtils.getExecutor().execute(task);
    }

    /** Adds these values to the ad's record, creating it. */
    public void updateRecord(String adId, ContentValues values) {
        synchronized (records) {
            ContentValues record = records.get(adId);
            if (record == null) {
                records.put(adId, new ContentValues(values));
            } else {
                record.putAll(values);
            }
        }
    }
}
