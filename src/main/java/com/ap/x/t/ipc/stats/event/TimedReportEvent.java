package com.ap.x.t.ipc.stats.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event that measures a duration from its creation: status (1 started) and result code; the
 * owner sets duration when it ends.
 */
public class TimedReportEvent extends ReportEvent<TimedReportEvent> {
    public final long startTime = System.currentTimeMillis();
    public int status;
    public int code;
    public long duration;

    public ReportEvent setCode(int code) {
        this.code = code;
        return this;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson().put("status", status).put("code", code).put("duration", duration);
    }
}
