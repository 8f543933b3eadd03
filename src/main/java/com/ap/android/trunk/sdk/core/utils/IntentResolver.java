/*
 * Asks PackageManager whether any activity matches an Intent, so callers can avoid starting one
 * that nothing handles.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 判断是否有应用能处理某个 Intent
 */
public final class IntentResolver {

    private IntentResolver() {
    }

    public static boolean canResolve(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
