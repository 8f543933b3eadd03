package com.ap.x.t.widget;

import android.content.Context;
import android.view.SurfaceView;

/**
 * A SurfaceView that only forwards window visibility changes while the window is visible.
 */
public class VisibilityAwareSurfaceView extends SurfaceView {
    public VisibilityAwareSurfaceView(final Context context) {
        super(context);
    }

    /**
     * Hidden states are swallowed, so SurfaceView only hears when the window becomes visible.
     */
    @Override
    public void onWindowVisibilityChanged(final int visibility) {
        if (visibility == VISIBLE) {
            super.onWindowVisibilityChanged(visibility);
        }
    }
}
