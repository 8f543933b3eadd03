/*
 * Plain mutable container for one download task: its DownloadInfo, a CounterSource, an option
 * builder, several listener objects, a DownloadCallbackSettings and a paused flag. All fields are
 * public and are set directly by callers. Only options is created up front, and paused starts
 * false.
 */
package com.ap.x.t.android.c.b.model;

import com.ap.x.t.android.cache.model.CounterSource;
import com.ap.x.t.android.cache.model.DownloadCallbackSettings;
import com.ap.x.t.android.c.b.depend.DownloadCallbackListener;
import com.ap.x.t.android.c.b.depend.DownloadNetworkListener;
import com.ap.x.t.android.c.b.depend.DownloadNotificationListener;
import com.ap.x.t.android.c.b.depend.DownloadProgressListener;
import com.ap.x.t.android.c.b.depend.DownloadStatusListener;
import com.ap.x.t.android.c.b.depend.ProgressListener;

public final class DownloadTaskHolder {

    // 公共对象：下载信息、配置、下载选项、监听器、状态、控制
    public DownloadInfo downloadInfo;
    public CounterSource config;
    public DownloadInfo.DownloadInfoBuilder options = new DownloadInfo.DownloadInfoBuilder();
    public DownloadStatusListener extraListener;
    public DownloadCallbackListener notificationListener;
    public DownloadProgressListener retryListener;
    public ProgressListener primaryListener;
    public ProgressListener secondaryListener;
    public ProgressListener tertiaryListener;
    public DownloadNetworkListener networkListener;
    public DownloadNotificationListener progressListener;
    public DownloadCallbackSettings state;
    public boolean paused = false;

    public DownloadTaskHolder() {
    }

    /**
     * Returns -1 when no DownloadInfo is set and otherwise that object's id, so -1 means no task
     * is attached.
     */
    public final int getTaskId() {
        if (downloadInfo == null) return -1;
        return downloadInfo.getId();
    }

    /**
     * Sets only downloadInfo. Every other field keeps its default, and options still gets its
     * builder from the field initializer.
     */
    public DownloadTaskHolder(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }
}
