/*
 * Loads full-screen video ads through the reward video fetch, using request type 8 and the
 * full-screen cache, and forwards the resulting item or message to the caller's callback.
 */
package com.ap.x.t.ipc.core.video.loader;

import android.content.Context;

import com.ap.x.t.ipc.AdLoader;
import com.ap.x.t.ipc.AdRequest;

/**
 * Loads full-screen video ads (request type 8) the way RewardVideoLoader loads reward videos.
 */
public final class FullScreenLoader {
    private static FullScreenLoader instance;

    public final Context context;

    private FullScreenLoader(Context context) {
        this.context = context;
    }

    public static synchronized FullScreenLoader getInstance(Context context) {
        // A different application context replaces the instance, and the cache manager is looked
        // up with that same context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FullScreenLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * preload is passed through unchanged; the fetch decides what it changes.
     */
    public void load(AdRequest request, boolean preload, final AdLoader.FullScreenCallback callback) {
        RewardVideoLoader.fetch(context, request, preload, 8, FullScreenCacheManager.getInstance(context), new RewardVideoLoader.Delivery() {
            @Override
            public void onSuccess(VideoAdItem item) {
                callback.onSuccess(item);
            }

            @Override
            public void deliver(String value) {
                callback.deliver(value);
            }
        });
    }
}
