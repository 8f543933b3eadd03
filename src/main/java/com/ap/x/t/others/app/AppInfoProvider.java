/*
 * Returns the host app's ApplicationInfo straight from the given context, with no caching.
 */
package com.ap.x.t.others.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The host app's info.
 */
public final class AppInfoProvider {

    public static ApplicationInfo get(Context context) {
        return context.getApplicationInfo();
    }
}
