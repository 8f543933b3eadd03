/*
 * Resolves a resource name to its id for one of four types (layout, id, style or drawable) through
 * Resources.getIdentifier, using the host's own package name.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

/**
 * 按名称在宿主包内查找资源 id，找不到时为 0
 */
public final class IdentifierGetter {

    private IdentifierGetter() {
    }

    private static int get(Context context, String name, String type) {
        // Lookup by name is slower than a compiled R constant, so callers that use an id
        // repeatedly should keep it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutIdentifier(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getIDIdentifier(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getStyleIdentifier(Context context, String name) {
        return get(context, name, "style");
    }

    public static int getDrawableIdentifier(Context context, String name) {
        return get(context, name, "drawable");
    }
}
