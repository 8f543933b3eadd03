/*
 * Builds one JSON object from a task's error and passes it to the monitor listener's send. Nothing
 * is sent when the listener or the exception is null, and a failure while building or sending is
 * only printed.
 */
package com.ap.x.t.android.download.core.monitor;

import com.ap.x.t.android.c.b.depend.DownloadNetworkListener;
import com.ap.x.t.android.c.b.exception.DownloadException;
import com.ap.x.t.android.c.b.model.DownloadInfo;

import org.json.JSONObject;

/**
 * Sends a task's error, with its id, URL and status, to the task's monitor listener.
 */
public final class DownloadErrorReporter {
    public static void report(DownloadNetworkListener listener, DownloadInfo info, DownloadException e, int status) {
        if (listener == null || e == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // Without a DownloadInfo the id and URL keys are left out; status, error code and
            // message are still written.
            if (info != null) {
                json.put("download_id", info.getId()).put("url", info.url);
            }
            json.put("status", status).put("error_code", e.errorCode).put("error_msg", e.message);
            listener.send(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
