package com.ap.x.t.android.c.b.depend;

import com.ap.x.t.android.c.b.model.DownloadInfo;

/**
 * A status listener that is also told of status -7.
 */
public interface TaskRecorder extends ProgressListener {
    void record(DownloadInfo info);
}
