/*
 * Keeps one landing-page trace per slot id in a static map. savePathData replaces any earlier
 * trace for the slot, and reportTrace removes it and sends it once as a landing_trace report. Both
 * use the class lock for the map; the report is sent outside that lock.
 */
package com.ap.x.t.others.support;

import android.content.Context;

import com.ap.x.t.d.worker.AdClickReporter;
import com.ap.x.t.ipc.core.MaterialMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pages an ad's web page went through, kept per slot until reported.
 */
public final class WebTraceCache {
    /**
     * Keyed by slot id alone, so a second trace on the same slot overwrites the first before it is
     * reported.
     */
    private static final Map<String, PathData> paths = new HashMap<>();

    public static final class PathData {
        public final String slotId;
        public final String pageUrl;
        public final List urlList;
        public final long time;

        public PathData(String slotId, String pageUrl, List urlList, long time) {
            this.slotId = slotId;
            this.pageUrl = pageUrl;
            this.urlList = urlList;
            this.time = time;
        }
    }

    public static synchronized void savePathData(Context context, PathData data) {
        paths.put(data.slotId, data);
    }

    /**
     * Reports the path saved for the ad's slot ("landing_trace": page, visited URLs, time) and
     * forgets it.
     */
    public static void reportTrace(Context context, MaterialMeta meta) {
        PathData data;
        synchronized (WebTraceCache.class) {
            // Because removal happens under the lock, two concurrent callers cannot both report
            // the same trace.
            data = paths.remove(meta.slotId);
        }
        if (data != null) {
            Map<String, Object> extra = new HashMap<>();
            extra.put("page_url", data.pageUrl);
            // The URL list is sent as its toString text, not as a JSON array.
            extra.put("url_list", String.valueOf(data.urlList));
            extra.put("time", data.time);
            AdClickReporter.report(context, meta, "landing_page", "landing_trace", extra);
        }
    }
}
