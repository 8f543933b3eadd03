/*
 * Reports whether a Context is an Activity still fit for UI work: false for null or non-Activity
 * contexts, and false once the activity is finishing or, from API 17 on, destroyed.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public final class ActivityUtils {
    public static boolean isActivityAlive(Context context) {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= 17) {
                return !activity.isDestroyed() && !activity.isFinishing();
            } else {
                return !activity.isFinishing();
            }
        }
        return false;
    }
}
