package com.ap.x.t.ipc;

import android.app.Activity;

/**
 * A loaded full-screen video ad; show opens the video page.
 */
public interface FullScreenVideoCore {
    void show(Activity activity);

    void setDeeplinkAlertDialog(boolean isShow, String dialogTitle);

    void mute();

    void unmute();

    /**
     * What the video page reports while this ad plays.
     */
    void setAdSettings(RewardVideoAd.AdSettings settings);
}
