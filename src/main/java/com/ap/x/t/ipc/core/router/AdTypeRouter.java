/*
 * Asks the ad provider for the request's code id for ads of the given type, then hands the
 * callback either one ad item built from the first valid material or an error message. Type 1
 * becomes an interstitial item, and every other type becomes a native item that keeps the type and
 * code id.
 */
package com.ap.x.t.ipc.core.router;

import android.content.Context;

import com.ap.x.t.ipc.AdLoader;
import com.ap.x.t.ipc.AdRequest;
import com.ap.x.t.ipc.core.AdErrorCodes;
import com.ap.x.t.ipc.core.AdProvider;
import com.ap.x.t.ipc.core.FeedAdItem;
import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.core.NativeAdItem;
import com.ap.x.t.ipc.core.ServiceRegistry;
import com.ap.x.t.ipc.core.model.AdItemInfo;

/**
 * Loads the ad types that come as one ad: 1 an interstitial (a FeedAdItem), 2 a feed video (a
 * NativeAdItem). The first valid ad of the answer is taken.
 */
public final class AdTypeRouter {
    private final Context context;

    private AdTypeRouter(Context context) {
        // Items built here get the application context, not the caller's.
        this.context = context.getApplicationContext();
    }

    public static AdTypeRouter getInstance(Context context) {
        return new AdTypeRouter(context);
    }

    public void route(final AdRequest request, final int type, final AdLoader.SplashCallback callback) {
        ServiceRegistry.getAdProvider(request.codeId).requestAd(request, null, type, new AdProvider.LoadCallback() {
            @Override
            public void onError(int errorCode, String message) {
                // Only the message reaches the caller; the error code is dropped.
                callback.deliver(message);
            }

            @Override
            public void onSuccess(AdItemInfo info) {
                if (info.ads == null || info.ads.isEmpty()) {
                    callback.deliver(AdErrorCodes.getMessage(AdErrorCodes.NO_AD));
                    return;
                }
                // Example: for ads [invalid, valid, valid], the item is built from the second ad;
                // if every ad is invalid, the loop ends and NO_VALID_AD is delivered.
                for (MaterialMeta meta : info.ads) {
                    if (meta.isValid()) {
                        callback.onSuccess(type == 1 ? new FeedAdItem(context, meta, "interaction") : new NativeAdItem(context, meta, type, request.codeId));
                        return;
                    }
                }
                callback.deliver(AdErrorCodes.getMessage(AdErrorCodes.NO_VALID_AD));
            }
        });
    }
}
