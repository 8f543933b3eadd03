/*
 * Builds a ReportEvent from an ad's material and hands it to the event dispatcher registered for
 * that material's slot. reportShow fixes the label to "show", while reportClick passes the
 * caller's label with no extra map.
 */
package com.ap.x.t.d.worker;

import android.content.Context;

import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.core.ServiceRegistry;
import com.ap.x.t.ipc.stats.event.ReportEvent;

import java.util.Map;

/**
 * Reports what happens to an ad (shown, clicked, ...) to the server.
 */
public final class AdClickReporter {

    public static void reportShow(Context context, MaterialMeta meta, String tag, Map<String, Object> extra) {
        report(context, meta, tag, "show", extra);
    }

    public static void reportClick(Context context, MaterialMeta meta, String tag, String label) {
        report(context, meta, tag, label, null);
    }

    public static void report(Context context, MaterialMeta meta, String tag, String label, Map<String, Object> extra) {
        // A null material reports nothing, and no exception is thrown.
        if (meta == null) {
            return;
        }
        ReportEvent event = new ReportEvent<>();
        event.tag = tag;
        event.label = label;
        event.adType = meta.adType;
        event.codeId = meta.slotId;
        event.adId = meta.adId;
        event.extra = extra;
        // The timestamp is in whole seconds, and integer division drops the rest, so 1999 ms
        // becomes 1.
        event.timestamp = System.currentTimeMillis() / 1000L;
        // The material's slotId both picks the dispatcher and is sent as the event's codeId.
        ServiceRegistry.getEventDispatcher(meta.slotId).dispatch(event);
    }
}
