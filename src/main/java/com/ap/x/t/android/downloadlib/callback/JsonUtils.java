package com.ap.x.t.android.downloadlib.callback;

import org.json.JSONObject;

public final class JsonUtils {
    /** The value as a long (numbers in strings too), 0 when missing. */
    public static long optLong(JSONObject json, String key) {
        return json == null ? 0L : json.optLong(key);
    }
}
