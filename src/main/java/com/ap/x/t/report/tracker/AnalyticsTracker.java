package com.ap.x.t.report.tracker;

import android.content.Context;

import com.ap.android.trunk.sdk.core.utils.AppIdStore;

/**
 * The app id and channel that requests are reported under: the ones the SDK was started with,
 * read from its stored IDs.
 */
public final class AnalyticsTracker {
    private final Context context;

    AnalyticsTracker(Context context) {
        this.context = context;
    }

    public String getAppId() {
        return AppIdStore.getAppId(context);
    }

    public String getChannel() {
        return AppIdStore.getChannelId(context);
    }
}
