package com.ap.x.t.ipc;

import com.ap.x.t.d.listener.StringListener;

import java.util.List;

/**
 * Loads each ad format for one slot. Every callback gets errors through deliver(String).
 */
public interface AdLoader {

    void loadNativeAd(AdRequest request, NativeLoadCallback callback);

    void loadNativeExpressAd(AdRequest request, BannerLoadCallback callback);

    void loadSplashAd(AdRequest request, FeedLoadCallback callback, int timeoutInMillis);

    void loadRewardVideoAd(AdRequest request, RewardVideoCallback callback);

    void loadFullScreenVideoAd(AdRequest request, FullScreenCallback callback);

    void loadInterstitialAd(AdRequest request, SplashCallback callback);

    void loadDrawAd(AdRequest request, SplashCallback callback);

    /**
     * Native ads: a list of NativeAdCore.
     */
    interface NativeLoadCallback extends StringListener {
        void onSuccess(List ads);
    }

    /**
     * Express (banner) ads: a list of InterstitialCore.
     */
    interface BannerLoadCallback extends StringListener {
        void onSuccess(List ads);
    }

    /**
     * Splash ads; onTimeout when no ad came within the wait time.
     */
    interface FeedLoadCallback extends StringListener {
        void onSuccess(SplashCore ad);

        void onTimeout();
    }

    interface RewardVideoCallback extends StringListener {
        void onSuccess(RewardVideoCore ad);
    }

    interface FullScreenCallback extends StringListener {
        void onSuccess(FullScreenVideoCore ad);
    }

    /**
     * Routed ads (interstitial: an InterstitialCore, draw: a VideoFeedCore).
     */
    interface SplashCallback extends StringListener {
        void onSuccess(Object ad);
    }
}
