/*
 * Requests the /v2/s endpoint under ServerConfig's base URL and saves the body as the report
 * configuration once ReportConfig.parseConfig accepts it.
 */
package com.ap.x.t.config;

import android.content.Context;

import com.ap.x.t.report.ReportConfig;

public final class DataRequest extends HttpRequest {

    public DataRequest(Context context, String value) {
        super(context, value);

        url = ServerConfig.getBaseUrl() + "/v2/s" + getQuery();
    }

    @Override
    public final boolean onResponse(int status, byte[] data) {

        /* validate data  */
        boolean isValid = false;
        try {
            if (status == 200 && data!=null) {
                String text = new String(com.aa.aaa.aaa.a.d(data));
                // The assignment keeps the parse result, so the text is saved only after it
                // parses; a failed parse, a non-200 status or any throw returns false.
                if (isValid = ReportConfig.parseConfig(text)) {
                    ReportConfig.saveConfig(text);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isValid;
    }
}
