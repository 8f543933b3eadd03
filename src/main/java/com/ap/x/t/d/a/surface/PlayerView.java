/*
 * Abstracts the view a player renders into, exposing its surface holder, size, visibility and a
 * listener for surface events.
 */
package com.ap.x.t.d.a.surface;

import android.view.SurfaceHolder;
import android.view.View;

public interface PlayerView {
    SurfaceHolder getHolder();

    View getView();

    void setListener(PlayerSurfaceListener playerSurfaceListener);

    void setSize(int width, int height);

    void setVisibility(int visibility);

    public interface PlayerViewListener {
    }
}
