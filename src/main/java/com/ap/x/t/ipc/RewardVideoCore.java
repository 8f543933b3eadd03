package com.ap.x.t.ipc;

import android.app.Activity;

/**
 * A loaded reward video ad; show opens the video page.
 */
public interface RewardVideoCore {
    void show(Activity activity);

    void setDeeplinkAlertDialog(boolean isShow, String dialogTitle);

    void mute();

    void unmute();

    /**
     * What the video page reports while this ad plays.
     */
    void setAdSettings(RewardVideoAd.AdSettings settings);
}
