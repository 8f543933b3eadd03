/*
 * Immutable record of a stat event: callers fill the Builder's public fields, then build copies
 * each of them into the event's final fields. The list and JSON object are shared by reference, so
 * changing them after build also changes the event.
 */
package com.ap.x.t.android.downloadapi.core.event;

import org.json.JSONObject;

import java.util.List;

/**
 * One download stat event.
 */
public final class StatEvent {
    public final String category;
    public final String tag;
    public final String label;
    public final boolean isAd;
    public final long adId;
    public final String logExtra;
    public final long extValue;
    public final JSONObject extJson;
    public final Object extraObject;
    public final List<String> clickTrackUrls;
    public final int dataType;

    /**
     * Package-private, so code outside this package creates events only through Builder.build.
     */
    StatEvent(Builder b) {
        category = b.category;
        tag = b.tag;
        label = b.label;
        isAd = b.isAd;
        adId = b.adId;
        logExtra = b.logExtra;
        extValue = b.extValue;
        extJson = b.extJson;
        extraObject = b.extraObject;
        clickTrackUrls = b.clickTrackUrls;
        dataType = b.dataType;
    }

    public static final class Builder {
        public String category;
        public String tag;
        public String label;
        public boolean isAd;
        public long adId;
        public String logExtra;
        public long extValue;
        public JSONObject extJson;
        public Object extraObject;
        public List<String> clickTrackUrls;
        /**
         * Fields left unset keep Java defaults: null references, false, and 0 for dataType, adId
         * and extValue.
         */
        public int dataType;

        public StatEvent build() {
            return new StatEvent(this);
        }
    }
}
