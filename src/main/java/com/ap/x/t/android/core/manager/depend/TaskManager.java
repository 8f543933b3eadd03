package com.ap.x.t.android.core.manager.depend;

import com.ap.x.t.android.c.b.model.DownloadInfo;

/**
 * Installs downloaded packages: handle starts the install of a task's file, notifyInstalled gets
 * the package name read from it.
 */
public interface TaskManager {
    void handle(DownloadInfo info);

    void notifyInstalled(int id, int type, String packageName);
}
