/*
 * Requests the /v2/r endpoint under ServerConfig's base URL and sets ReportThread.initialized from
 * the response body.
 */
package com.ap.x.t.config;

import android.content.Context;

import com.ap.x.t.report.ReportThread;

public final class ConfigRequest extends HttpRequest {

    private Context context = null;

    public ConfigRequest(Context context, String value) {
        super(context, value);

        this.context = context;
        url = ServerConfig.getBaseUrl() + "/v2/r" + getQuery();
    }

    @Override
    public final boolean onResponse(int status, byte[] data) {
        /* validate data  */
        try {
            if (status == 200 && data!=null && data.length>0) {
                // Left unchanged on a non-200 status, an empty body or a thrown error; set false
                // only when the converted body is an empty string.
                ReportThread.initialized = !new String(com.aa.aaa.aaa.a.d(data)).equals("");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Returns true whatever the status or outcome.
        return true;
    }
}
