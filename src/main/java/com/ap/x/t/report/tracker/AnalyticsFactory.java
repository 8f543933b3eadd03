package com.ap.x.t.report.tracker;

import android.content.Context;

/**
 * Hands out the AnalyticsTracker for a context.
 */
public final class AnalyticsFactory {

    public static AnalyticsTracker getTracker(Context context) {
        return new AnalyticsTracker(context);
    }
}
