package com.ap.x.t.ipc.core.video.player;

/**
 * Hears the mobile-data tip over a video: its state (TrafficTipController.TipState) and when the
 * video should pause for it.
 */
public interface TipEventListener {
    void onTipStateChanged(int state);

    void pauseVideo();
}
