/*
 * Collects downloaded apps that are not yet installed as ContentValues rows in one in-memory list
 * for the whole process. add is synchronized, so rows from several threads go into the list one at
 * a time.
 */
package com.ap.x.t.android.downloadlib.manager.reminder;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded apps not installed yet, kept to remind the user of them.
 */
public final class InstallReminder {
    private static final InstallReminder INSTANCE = new InstallReminder();
    private final List<ContentValues> reminders = new ArrayList<>();

    public static InstallReminder getInstance() {
        return INSTANCE;
    }

    public synchronized void add(int id, long adId, long extValue, String packageName, String fileName,
                                 String logExtra, String savePath) {
        // The keys act as column names; a repeated id is added as another row and does not replace
        // the earlier one.
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("ad_id", adId);
        values.put("ext_value", extValue);
        values.put("package_name", packageName);
        values.put("file_name", fileName);
        values.put("log_extra", logExtra);
        values.put("save_path", savePath);
        reminders.add(values);
    }
}
