/*
 * Resolves resource identifiers by name at run time through Resources.getIdentifier, with one
 * helper per resource type. Most search the context's own package, while the drawable and attr
 * helpers take the package to search.
 */
package com.ap.x.t.android.core.install;

import android.content.Context;

public final class ResourceUtils {
    public static int getLayoutId(Context context, String name) {
        try {
            // getIdentifier returns 0 when no resource matches, which is the same value as the
            // failure fallback, so callers cannot tell a missing name from an error.
            return context.getResources().getIdentifier(name, "layout", context.getPackageName());
        } catch (Exception e) {
            // Any exception, such as one from a null context, is printed and swallowed rather than
            // thrown.
            e.printStackTrace();
        }
        return 0;
    }

    public static int getStringId(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "string", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getDrawableId(Context context, String name, String packageName) {
        try {
            // The explicit package lets callers look up drawables outside their own app, for
            // example "android" for framework resources.
            return context.getResources().getIdentifier(name, "drawable", packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getStyleId(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "style", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getViewId(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "id", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getColorId(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, "color", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getAttrId(Context context, String name, String packageName) {
        try {
            // Like getDrawableId, attributes are looked up in whichever package the caller names.
            return context.getResources().getIdentifier(name, "attr", packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
