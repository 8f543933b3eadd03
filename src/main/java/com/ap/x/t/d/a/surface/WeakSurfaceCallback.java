/*
 * Wraps a SurfaceHolder.Callback in a weak reference and forwards each of the three surface events
 * to it while it is still reachable. Once the wrapped callback has been collected, events are
 * dropped silently.
 */
package com.ap.x.t.d.a.surface;

import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

// Forwards surface events without keeping the wrapped callback alive
public final class WeakSurfaceCallback implements SurfaceHolder.Callback {
    /**
     * This is the only reference the wrapper holds, so the caller must keep a strong reference to
     * the wrapped callback for events to keep arriving.
     */
    public final WeakReference<SurfaceHolder.Callback> callbackRef;

    public WeakSurfaceCallback(SurfaceHolder.Callback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder holder) {
        // Reading the referent once into a local keeps it reachable between the null check and the
        // call; the other two events do the same.
        SurfaceHolder.Callback callback = this.callbackRef.get();
        if (callback != null) {
            callback.surfaceCreated(holder);
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        SurfaceHolder.Callback callback = this.callbackRef.get();
        if (callback != null) {
            callback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder holder) {
        SurfaceHolder.Callback callback = this.callbackRef.get();
        if (callback != null) {
            callback.surfaceDestroyed(holder);
        }
    }
}
