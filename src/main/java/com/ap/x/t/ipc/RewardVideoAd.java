package com.ap.x.t.ipc;

/**
 * Reward video types.
 */
public final class RewardVideoAd {

    /**
     * What the video page reports while the ad plays.
     */
    public interface AdSettings {
        void onShow();

        void onBarClick();

        void onSkip();

        void onComplete();

        void onError();

        void onClose();

        void onDeeplinkOpened();

        void onWebViewOpened();

        void onWebViewClosed();
    }
}
