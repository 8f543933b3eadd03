package com.ap.x.t.android.core.install;

import android.content.Context;

import com.ap.x.t.android.c.b.model.DownloadInfo;
import com.ap.x.t.android.cache.model.DownloadManager;

/**
 * Reads a task's hidden flags (DownloadInfo.hidden) and install settings.
 */
public final class TaskUtils {
    public static boolean isHidden(int hidden) {
        return (hidden & 1) != 0;
    }

    public static boolean isDeleted(int hidden) {
        return (hidden & 2) != 0;
    }

    /** 1 when the task installs silently; silent is the answer for a task not known here. */
    public static int getInstallType(Context context, int id, boolean silent) {
        DownloadManager.getInstance(context);
        DownloadInfo info = DownloadManager.getTaskExtra(id);
        return (info != null ? info.silentInstall : silent) ? 1 : 0;
    }

    /** Only the package name is read from the archive. */
    public static int getPackageFlags() {
        return 0;
    }
}
