/*
 * Receives surface lifecycle events for a player's rendering view, from SurfaceHolder callbacks or
 * a ready SurfaceTexture, and answers a readiness query.
 */
package com.ap.x.t.d.a.surface;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

public interface PlayerSurfaceListener {
    boolean isReady();

    void onHolderChanged(SurfaceHolder surfaceHolder);

    void onHolderCreated(SurfaceHolder surfaceHolder);

    void onHolderDestroyed(SurfaceHolder surfaceHolder);

    void onTextureReady(SurfaceTexture surfaceTexture);
}
