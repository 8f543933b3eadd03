package com.ap.x.t.android.c.b.depend;

import com.ap.x.t.android.c.b.model.DownloadInfo;

/**
 * Per-task receiver of notification events (for example 1 with the installed package name).
 */
public interface DownloadNotificationListener {
    void onNotificationEvent(int event, DownloadInfo info, String text, String extra);

    boolean isNotificationEnabled(boolean enabled);

    String getTag();
}
