package com.ap.x.t.others.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * What the network reports about the host app: its package name.
 */
public final class AdPreferences {
    public final String packageName;

    private AdPreferences(String packageName) {
        this.packageName = packageName;
    }

    public static AdPreferences load(Context context, ApplicationInfo appInfo) {
        return new AdPreferences(appInfo.packageName);
    }
}
