package com.ap.x.t.ipc.util;

import android.content.Context;

/**
 * Resources looked up by name in the app's package (ids through the download library's
 * ResourceUtils); 0 or null when the name is not found.
 */
public final class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return com.ap.x.t.android.core.install.ResourceUtils.getLayoutId(context, name);
    }

    public static int getStyleId(Context context, String name) {
        return com.ap.x.t.android.core.install.ResourceUtils.getStyleId(context, name);
    }

    public static int getId(Context context, String name) {
        return com.ap.x.t.android.core.install.ResourceUtils.getViewId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return com.ap.x.t.android.core.install.ResourceUtils.getDrawableId(context, name, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        int id = com.ap.x.t.android.core.install.ResourceUtils.getStringId(context, name);
        return id == 0 ? null : context.getString(id);
    }

    /**
     * The colour value (not its id); 0 when not found.
     */
    public static int getColor(Context context, String name) {
        int id = com.ap.x.t.android.core.install.ResourceUtils.getColorId(context, name);
        return id == 0 ? 0 : context.getResources().getColor(id);
    }
}
