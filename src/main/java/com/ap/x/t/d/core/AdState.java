package com.ap.x.t.d.core;

import com.ap.x.t.ipc.RewardVideoAd;
import com.ap.x.t.ipc.core.MaterialMeta;

/**
 * Hands the ad being shown to the video page: its material, its listener and its click handler
 * (a NativeAdBridge). The page reads them, then calls reset.
 */
public final class AdState {
    private static final AdState instance = new AdState();

    public MaterialMeta config;
    public RewardVideoAd.AdSettings wrapper;
    public Object adData;

    public static AdState getInstance() {
        return instance;
    }

    public synchronized void reset() {
        config = null;
        wrapper = null;
        adData = null;
    }
}
