/*
 * Hands out one EventRecorder per slot id, created on first request and kept in a static map for
 * the life of the process; shouldSkip filters out events with no slot.
 */
package com.ap.x.t.ipc.stats;

import android.text.TextUtils;

import com.ap.x.t.ipc.stats.event.ReportEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Event reporting per slot.
 */
public final class EventRecorder {
    private static final Map<String, EventRecorder> instances = new HashMap<>();

    public final String slotId;

    private EventRecorder(String slotId) {
        this.slotId = slotId;
    }

    /**
     * Synchronized so concurrent first calls for one slot share a single instance; a null slotId
     * is an allowed HashMap key.
     */
    public static synchronized EventRecorder getInstance(String slotId) {
        EventRecorder recorder = instances.get(slotId);
        if (recorder == null) {
            recorder = new EventRecorder(slotId);
            instances.put(slotId, recorder);
        }
        return recorder;
    }

    /**
     * An event without a slot is not reported.
     */
    public static boolean shouldSkip(ReportEvent event) {
        // isEmpty is true for both a null and an empty codeId.
        return TextUtils.isEmpty(event.codeId);
    }
}
