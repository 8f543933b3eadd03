package com.ap.x.t.android.c.b.depend;

import org.json.JSONObject;

/**
 * Receives a task's monitor reports (see DownloadErrorReporter).
 */
public interface DownloadNetworkListener {
    void send(JSONObject json);

    String getMonitorInfo();
}
