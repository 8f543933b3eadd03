package com.ap.x.t.android.api.download.status;

import com.ap.x.t.android.c.b.model.DownloadInfo;

/**
 * The latest status of an ad's download, as its listeners see it.
 */
public class DownloadStore {
    public int status;

    public void update(DownloadInfo info) {
        status = info.getStatus();
    }
}
