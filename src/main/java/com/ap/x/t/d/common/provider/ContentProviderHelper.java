package com.ap.x.t.d.common.provider;

import android.content.ContentResolver;
import android.content.Context;

import com.ap.x.t.ipc.core.ServiceRegistry;

/**
 * Reaches the network's provider (AdEventProvider) from any process of the app.
 */
public final class ContentProviderHelper {
    static final String AUTHORITY_SUFFIX = ".ap_x_t.provider";

    /**
     * Null until the network has its application context.
     */
    public static ContentResolver getContentResolver() {
        Context context = ServiceRegistry.getAppContext();
        return context == null ? null : context.getContentResolver();
    }

    /**
     * "content://<package>.ap_x_t.provider/"; a call's name and query follow it.
     */
    public static String getUriPrefix() {
        return "content://" + ServiceRegistry.getAppContext().getPackageName() + AUTHORITY_SUFFIX + "/";
    }
}
