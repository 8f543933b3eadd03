/*
 * Shows one task's notification under the task id, on a low-importance channel on Android 8 and
 * later. show builds a fresh notification each time, and cancel removes it by the same id.
 */
package com.ap.x.t.android.core.install;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.core.download.task.TaskState;

/**
 * A download's notification: its title with a progress bar while it runs, ongoing until it ends.
 */
public final class ApkDownloadTask extends TaskState {
    private static final String CHANNEL = "download";

    public ApkDownloadTask(Context context, int id, String url, String name, String path, String title) {
        super(context, id, url, name, path, title);
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void show(int status, DownloadInfo info) {
        NotificationManager manager = manager();
        // Without a NotificationManager, nothing is shown.
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            // Channels are required from API 26; this one is labelled with the app's name and
            // registered again on every show.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, label, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Only positive statuses count as running. For example, -3 gets the done icon, can be
        // swiped away, clears itself on tap and has no progress bar.
        boolean running = status > 0;
        builder.setContentTitle(TextUtils.isEmpty(title) ? name : title)
                .setSmallIcon(status == -3 ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setOngoing(running)
                .setAutoCancel(!running);
        if (running) {
            info.updateProgress();
            // Progress is out of 100, refreshed first by updateProgress; the bar is indeterminate
            // while totalBytes is unknown (0 or less).
            builder.setProgress(100, info.progress, info.totalBytes <= 0);
        }
        // Because the task id is the notification id, each call replaces the task's previous
        // notification.
        manager.notify(id, builder.build());
    }

    @Override
    public void cancel() {
        NotificationManager manager = manager();
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
