/*
 * Exposes pause, resume and mute control over a TickAPNative ad through the
 * APNativeVideoController interface. Pause and play reach the ad's AdNative object only when the
 * ad reports itself as a video ad, while mute and unmute go straight to the ad's mute setting.
 * Each call does nothing when the wrapped ad is null.
 */
package com.ap.android.trunk.sdk.ad.nativ.fit.video;

import android.view.View;

import com.ap.android.trunk.sdk.ad.nativ.APNativeVideoController;
import com.ap.android.trunk.sdk.ad.nativ.fit.TickAPNative;
import com.ap.android.trunk.sdk.core.base.ad.AdNative;

/**
 * The type Video controller.
 */
public final class VideoController implements APNativeVideoController {
    /**
     * The Native ad.
     */
    public TickAPNative nativeAd;
    /**
     * Set by pause; play sends a resume only once a pause has been issued.
     */
    private boolean paused = false;

    /**
     * Instantiates a new Video controller.
     *
     * @param nativeAd the native ad
     */
    public VideoController(TickAPNative nativeAd) {
        this.nativeAd = nativeAd;
    }

    private View getView() {
        return nativeAd != null ? nativeAd.getVideoView() : null;
    }

    @Override
    public final void play(boolean showView) {
        if (nativeAd != null && paused) {
            if (nativeAd.isVideoAd()) {
                ((AdNative) nativeAd.getAdObject()).doVideoResume();
            }
        }
    }

    @Override
    public final void pause() {
        if (nativeAd != null) {
            paused = true;
            if (nativeAd.isVideoAd()) {
                ((AdNative) nativeAd.getAdObject()).doVideoPause();
            }
        }
    }

    @Override
    public final void mute() {
        if (nativeAd != null) {
            nativeAd.setMute(true);
        }
    }

    @Override
    public final void unmute() {
        if (nativeAd != null) {
            nativeAd.setMute(false);
        }
    }
}
