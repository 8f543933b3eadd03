/*
 * Holds one instance per application context and replaces it when a different context arrives. Its
 * own directory keeps full-screen video files apart from reward video files.
 */
package com.ap.x.t.ipc.core.video.loader;

import android.content.Context;

/**
 * Keeps full-screen video ads ready, as RewardVideoCacheManager does for reward videos.
 */
public final class FullScreenCacheManager extends RewardVideoCacheManager {
    private static FullScreenCacheManager instance;

    private FullScreenCacheManager(Context context) {
        super(context, "ap_x_t_full_screen_video");
    }

    public static synchronized FullScreenCacheManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FullScreenCacheManager(context.getApplicationContext());
        }
        return instance;
    }
}
