/*
 * Gives the display size in pixels from the context's resources, plus view helpers that ignore a
 * null view.
 */
package com.ap.x.t.ipc.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Screen size and null-safe view helpers.
 */
public final class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setVisibility(View view, int visibility) {
        // A null view is ignored, and a visibility that already matches is not set again.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * A null view counts as not visible, and INVISIBLE and GONE both give false.
     */
    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
