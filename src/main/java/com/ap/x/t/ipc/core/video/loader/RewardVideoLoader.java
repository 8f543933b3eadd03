/*
 * Loads reward video ads for one application context. load either keeps the ad for the request's
 * key (preload) or hands a VideoAdItem to the caller. fetch first takes an ad already kept under
 * the key. Otherwise it asks the slot's provider, picks the first valid ad that has a video,
 * starts caching that video, and then keeps or delivers it. The cache manager is the state a
 * preload shares with a later load of the same key, so the preload has to finish before that load
 * can use it.
 */
package com.ap.x.t.ipc.core.video.loader;

import android.content.Context;

import com.ap.x.t.d.listener.StringListener;
import com.ap.x.t.ipc.AdLoader;
import com.ap.x.t.ipc.AdRequest;
import com.ap.x.t.ipc.core.AdErrorCodes;
import com.ap.x.t.ipc.core.AdProvider;
import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.core.ServiceRegistry;
import com.ap.x.t.ipc.core.model.AdItemInfo;

/**
 * Loads reward video ads (request type 7): an ad loaded ahead for the request's key is used
 * first; a loaded ad's video is cached in the background.
 */
public class RewardVideoLoader {
    private static RewardVideoLoader instance;

    public final Context context;

    private RewardVideoLoader(Context context) {
        this.context = context;
    }

    public static synchronized RewardVideoLoader getInstance(Context context) {
        // The check compares identity with the application context, so every Activity of one app
        // gets the same loader; a call with a different application context replaces it.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new RewardVideoLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * preload: keep the ad for the request's key instead of handing it to a callback.
     */
    public void load(AdRequest request, boolean preload, final AdLoader.RewardVideoCallback callback) {
        // callback can be null only when preload is true, because fetch then never calls delivery.
        fetch(context, request, preload, 7, RewardVideoCacheManager.getInstance(context), new Delivery() {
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

    /**
     * Loads the request's ad ahead, for a later load.
     */
    public void load(AdRequest request) {
        load(request, true, null);
    }

    interface Delivery extends StringListener {
        void onSuccess(VideoAdItem item);
    }

    static void fetch(final Context context, final AdRequest request, final boolean preload, int adType,
                      final RewardVideoCacheManager cache, final Delivery delivery) {
        if (!preload) {
            // remove takes the kept ad out, so each preloaded ad serves one load; a second load
            // with the same key goes to the network.
            MaterialMeta ready = cache.remove(request.key);
            if (ready != null) {
                delivery.onSuccess(new VideoAdItem(context, ready, request, cache));
                return;
            }
        }
        ServiceRegistry.getAdProvider(request.codeId).requestAd(request, null, adType, new AdProvider.LoadCallback() {
            @Override
            public void onError(int errorCode, String message) {
                // A preload fails silently.
                if (!preload) {
                    delivery.deliver(message);
                }
            }

            @Override
            public void onSuccess(AdItemInfo info) {
                // The first valid ad with video wins. For ads [invalid, valid with video, valid
                // with video], the second is used and the third is dropped.
                for (int i = 0; info.ads != null && i < info.ads.size(); i++) {
                    MaterialMeta meta = info.ads.get(i);
                    if (meta.isValid() && meta.videoInfo != null) {
                        // Caching starts in both modes, so the video is being fetched before the
                        // ad is kept or shown.
                        cache.cacheVideo(meta.videoInfo.videoUrl);
                        if (preload) {
                            cache.put(request.key, meta);
                        } else {
                            delivery.onSuccess(new VideoAdItem(context, meta, request, cache));
                        }
                        return;
                    }
                }
                if (!preload) {
                    // NO_AD when the list is null or empty; NO_VALID_AD when ads came back but
                    // none is valid and has video.
                    delivery.deliver(AdErrorCodes.getMessage(info.ads == null || info.ads.isEmpty() ? AdErrorCodes.NO_AD : AdErrorCodes.NO_VALID_AD));
                }
            }
        });
    }
}
