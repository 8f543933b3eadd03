package com.ap.x.t.ipc.stats.event;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event reported to the server: its label, the kind of ad page it came from (tag), ad type,
 * slot (codeId), ad, request, time (s) and extra values.
 */
public class ReportEvent<T> {
    public int adType;
    public String codeId;
    public String requestId;
    public String label;
    public long timestamp;
    public String tag;
    public String adId;
    public Map<String, Object> extra;

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("label", label).put("tag", tag).put("ad_type", adType).put("code_id", codeId)
                .put("ad_id", adId).put("request_id", requestId).put("timestamp", timestamp)
                .put("extra", extra == null ? null : new JSONObject(extra));
    }
}
