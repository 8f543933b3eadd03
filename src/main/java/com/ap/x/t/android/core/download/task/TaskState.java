package com.ap.x.t.android.core.download.task;

import android.content.Context;

import com.ap.x.t.android.c.b.model.DownloadInfo;

/**
 * The notification of one download task, kept in DownloadCache by task id.
 */
public abstract class TaskState {
    public final Context context;
    public final int id;
    public final String url;
    public final String name;
    public final String path;
    public final String title;

    protected TaskState(Context context, int id, String url, String name, String path, String title) {
        this.context = context;
        this.id = id;
        this.url = url;
        this.name = name;
        this.path = path;
        this.title = title;
    }

    /** Shows the task at this status (codes as in DownloadInfo). */
    public abstract void show(int status, DownloadInfo info);

    /** Removes the notification. */
    public abstract void cancel();
}
