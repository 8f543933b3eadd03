package com.ap.x.t.android.api.download.status;

import com.ap.x.t.android.c.b.model.DownloadInfo;

/**
 * The latest status of an ad's download, as its listeners see it.
 */
public class DownloadStore {
    public int id;
    public int status;
    public long currentBytes;
    public long totalBytes;
    public String filePath;

    public void update(DownloadInfo info) {
        id = info.getId();
        status = info.getStatus();
        currentBytes = info.getCurBytes();
        totalBytes = info.totalBytes;
        filePath = info.savePath + "/" + info.name;
    }
}
