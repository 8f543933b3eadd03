/*
 * Wraps one loaded video ad together with the request and cache manager that produced it, and
 * builds its click bridge tagged "rewarded_video". mute, unmute and setAdSettings only store
 * values. show publishes the material, settings and bridge on the shared AdState and then starts
 * RVAct, so those values count only if they are set before show. The same class serves full-screen
 * ads; the cache manager's type tells the page which kind it is.
 */
package com.ap.x.t.ipc.core.video.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ap.x.t.activity.RVAct;
import com.ap.x.t.d.core.AdState;
import com.ap.x.t.ipc.AdRequest;
import com.ap.x.t.ipc.FullScreenVideoCore;
import com.ap.x.t.ipc.RewardVideoAd;
import com.ap.x.t.ipc.RewardVideoCore;
import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.nativead.AdViewFactory;
import com.ap.x.t.ipc.nativead.bridge.NativeAdBridge;

/**
 * A loaded video ad (reward or full-screen). show hands the ad to the video page (RVAct, the
 * network's one video page) through AdState and opens it with the page's extras.
 */
public final class VideoAdItem implements RewardVideoCore, FullScreenVideoCore {
    private final Context context;
    private final MaterialMeta meta;
    private final AdRequest request;
    private final RewardVideoCacheManager cache;
    private final NativeAdBridge bridge;
    private RewardVideoAd.AdSettings settings;
    private boolean muted;

    VideoAdItem(Context context, MaterialMeta meta, AdRequest request, RewardVideoCacheManager cache) {
        this.context = context;
        this.meta = meta;
        this.request = request;
        this.cache = cache;
        this.bridge = AdViewFactory.create(context, meta, "rewarded_video");
    }

    @Override
    public void show(Activity activity) {
        // AdState is one shared instance, so showing another ad overwrites these three values.
        AdState state = AdState.getInstance();
        state.config = meta;
        state.wrapper = settings;
        state.adData = bridge;
        Intent intent = new Intent(activity, RVAct.class);
        intent.putExtra("show_download_bar", true);
        // meta.videoInfo is non-null because fetch only passes on ads that have video; the page
        // gets the local path for the URL that fetch asked to cache.
        intent.putExtra("video_cache_url", cache.getVideoPath(meta.videoInfo.videoUrl));
        intent.putExtra("orientation", request.orientation);
        intent.putExtra("is_mute", muted);
        // True only when the item came from a FullScreenCacheManager.
        intent.putExtra("is_full_screen", cache instanceof FullScreenCacheManager);
        activity.startActivity(intent);
    }

    @Override
    public void setDeeplinkAlertDialog(boolean isShow, String dialogTitle) {
        // The bridge also reaches the page as AdState.adData, so this setting applies to clicks
        // made there.
        bridge.setDeeplinkAlertDialog(isShow, dialogTitle);
    }

    /**
     * Applies to the next show; a page already showing hears it through VoiceControl.
     */
    @Override
    public void mute() {
        muted = true;
    }

    @Override
    public void unmute() {
        muted = false;
    }

    @Override
    public void setAdSettings(RewardVideoAd.AdSettings settings) {
        this.settings = settings;
    }
}
