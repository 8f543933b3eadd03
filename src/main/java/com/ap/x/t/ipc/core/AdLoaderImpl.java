/*
 * Implements the ad-loading entry points for one slot id. Each load method first asks
 * AdIdValidator whether requests are enabled for the slot; if they are not, it sends a message
 * through the callback and stops. Native and express loads call the AdProvider looked up at
 * construction, turn the returned MaterialMeta list into item objects, and start image prefetches
 * for some entries. Splash loads build an AdLoadTask with a delayed timeout message and report
 * events. Video loads prepare a cache manager and then hand off to singleton loaders, while
 * interstitial and draw loads set nativeAdType and go through AdTypeRouter.
 */
package com.ap.x.t.ipc.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ap.x.t.ipc.AdLoader;
import com.ap.x.t.ipc.AdRequest;
import com.ap.x.t.ipc.core.config.AdIdValidator;
import com.ap.x.t.ipc.core.model.AdItemInfo;
import com.ap.x.t.ipc.core.model.RequestInfo;
import com.ap.x.t.ipc.core.router.AdTypeRouter;
import com.ap.x.t.ipc.core.splash.AdLoadTask;
import com.ap.x.t.ipc.core.video.loader.FullScreenCacheManager;
import com.ap.x.t.ipc.core.video.loader.FullScreenLoader;
import com.ap.x.t.ipc.core.video.loader.RewardVideoCacheManager;
import com.ap.x.t.ipc.core.video.loader.RewardVideoLoader;
import com.ap.x.t.d.listener.StringListener;
import com.ap.x.t.ipc.net.image.ImageCacheManager;
import com.ap.x.t.ipc.net.image.ImagePrefetchRequest;
import com.ap.x.t.ipc.stats.EventRecorder;
import com.ap.x.t.ipc.stats.event.ReportEvent;
import com.ap.x.t.ipc.stats.event.TimedReportEvent;
import com.ap.x.t.ipc.util.AdUtils;
import com.ap.x.t.ipc.util.Logger;
import com.ap.x.t.ipc.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

final class AdLoaderImpl implements AdLoader {

    public final Context context;
    String slotId;
    /**
     * Looked up once from the slot id in the constructor, so later writes to slotId do not change
     * which provider serves requests.
     */
    private final AdProvider fetcher;

    AdLoaderImpl(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
        fetcher = ServiceRegistry.getAdProvider(slotId);
    }

    @Override
    public final void loadNativeAd(AdRequest request, @NonNull final NativeLoadCallback callback) {
        if (rejectIfSwitchClosed(callback)) {
            return;
        }
        validateNonNativeAd(request);
        // Results arrive through the anonymous callback; on error only the message is passed on
        // and errorCode is dropped.
        fetcher.requestAd(request, null, 5, new AdProvider.LoadCallback() {
            @Override
            public final void onError(int errorCode, String message) {
                callback.deliver(message);
            }

            @Override
            public final void onSuccess(AdItemInfo ads) {
                // An absent or empty list is reported with the -3 message; a non-empty list whose
                // entries all fail isValid() falls through to the -4 message at the end.
                if (ads.ads == null || ads.ads.isEmpty()) {
                    callback.deliver(AdErrorCodes.getMessage(-3));
                } else {
                    List<MaterialMeta> adConfigs = ads.ads;
                    List nativeAdItemList = new ArrayList<>(adConfigs.size());
                    for (MaterialMeta adConfig : adConfigs) {
                        // Validity only decides whether an item is returned. The prefetch checks
                        // below do not depend on it, so an invalid entry of type 5 can still have
                        // its image prefetched.
                        if (adConfig.isValid()) {
                            nativeAdItemList.add(new NativeAdItem(context, adConfig, 5, slotId));
                        }
                        if (adConfig.adType != 5) {
                            continue;
                        }
                        if (adConfig.template != null && adConfig.template.imageUrl != null) {
                            int adId = AdUtils.toIntId(adConfig.adId);
                            // Prefetch only when the placement config reports the integer ad id,
                            // as a string, as both enabled and cached.
                            if (ServiceRegistry.getPlacementConfig(slotId).isEnabled(String.valueOf(adId)) && ServiceRegistry.getPlacementConfig(slotId).isCached(String.valueOf(adId))) {
                                ImageCacheManager cacheManager = ImageCacheManager.getInstance();
                                ImagePrefetchRequest imageRequest = new ImagePrefetchRequest();
                                imageRequest.url = adConfig.template.imageUrl;
                                // Caps the prefetch at 200 * 1024 = 204800 bytes; setMaxBytes
                                // returns the request object used from here on, which then gets
                                // the template's cache key.
                                ImagePrefetchRequest sizedRequest = imageRequest.setMaxBytes(200 * 1024);
                                sizedRequest.key = adConfig.template.cacheKey;
                                cacheManager.prefetch(sizedRequest);
                            }
                        }
                    }
                    if (!nativeAdItemList.isEmpty()) {
                        callback.onSuccess(nativeAdItemList);
                    } else {
                        callback.deliver(AdErrorCodes.getMessage(-4));
                    }
                }
            }
        });
    }


    @Override
    public final void loadNativeExpressAd(AdRequest request, @NonNull final BannerLoadCallback callback) {
        if (rejectIfSwitchClosed(callback)) {
            return;
        }

        // Only width and height are checked here; unlike loadNativeAd, nativeAdType is not
        // required to be 0.
        validateImageSize(request);
        fetcher.requestAd(request, null, 9, new AdProvider.LoadCallback() {
            @Override
            public final void onError(int errorCode, String message) {
                callback.deliver(message);
            }

            @Override
            public final void onSuccess(AdItemInfo ads) {
                if (ads.ads == null || ads.ads.isEmpty()) {
                    callback.deliver(AdErrorCodes.getMessage(-3));
                } else {
                    List<MaterialMeta> adConfigs = ads.ads;
                    List nativeAdItemList = new ArrayList<>(adConfigs.size());
                    for (MaterialMeta adConfig : adConfigs) {
                        if (adConfig.isValid()) {
                            // Every valid entry becomes a FeedAdItem labelled banner_ad, whatever
                            // its adType.
                            nativeAdItemList.add(new FeedAdItem(context, adConfig, "banner_ad"));
                        }
                        // Unlike the native path, types 5 and 15 both qualify for prefetch here.
                        if (adConfig.adType != 5 &&
                                adConfig.adType != 15) {
                            continue;
                        }
                        if (adConfig.template != null && adConfig.template.imageUrl != null) {
                            int adId = AdUtils.toIntId(adConfig.adId);
                            if (ServiceRegistry.getPlacementConfig(slotId).isEnabled(String.valueOf(adId)) && ServiceRegistry.getPlacementConfig(slotId).isCached(String.valueOf(adId))) {
                                ImageCacheManager cacheManager = ImageCacheManager.getInstance();
                                ImagePrefetchRequest imageRequest = new ImagePrefetchRequest();
                                imageRequest.url = adConfig.template.imageUrl;
                                // Express images get a larger cap, 500 * 1024 = 512000 bytes.
                                ImagePrefetchRequest sizedRequest = imageRequest.setMaxBytes(500 * 1024);
                                sizedRequest.key = adConfig.template.cacheKey;
                                cacheManager.prefetch(sizedRequest);
                            }
                        }
                    }
                    if (!nativeAdItemList.isEmpty()) {
                        callback.onSuccess(nativeAdItemList);
                    } else {
                        callback.deliver(AdErrorCodes.getMessage(-4));
                    }
                }
            }
        });
    }

    @Override
    public final void loadSplashAd(AdRequest request, @NonNull FeedLoadCallback callback, int timeoutInMillis) {
        if (rejectIfSwitchClosed(callback)) {
            return;
        }
        validateNonNativeAd(request);
        AdLoadTask task = AdLoadTask.create(context, slotId);
        task.request = request;
        task.callback = callback;
        // The task comes from AdLoadTask.create, and its finished flag is reset before the timeout
        // is armed and the load starts.
        task.finished.set(false);
        // A zero or negative timeout falls back to 3000 ms; for example, 0 and -500 both give a
        // 3000 ms delay.
        if (timeoutInMillis <= 0) {
            timeoutInMillis = 3000;
        }
        // message 2 is handled once the timeout has passed
        task.handler.sendEmptyMessageDelayed(2, timeoutInMillis);
        // A fresh RequestInfo supplies the requestId shared by both events below, which ties them
        // to this load.
        task.requestInfo = new RequestInfo();
        EventRecorder recorder = EventRecorder.getInstance(task.slotId);
        ReportEvent callEvent = new ReportEvent<>();
        callEvent.adType = 3;
        callEvent.codeId = task.request.codeId;
        callEvent.requestId = task.requestInfo.requestId;
        // The outer_call event is sent right away, unless EventRecorder says to skip it, with a
        // timestamp in whole seconds (milliseconds divided by 1000).
        if (!EventRecorder.shouldSkip(callEvent)) {
            callEvent.label = "outer_call";
            callEvent.timestamp = System.currentTimeMillis() / 1000L;
            ServiceRegistry.getEventDispatcher(recorder.slotId).dispatch(callEvent);
        }
        TimedReportEvent loadEvent = new TimedReportEvent();
        loadEvent.adType = 3;
        loadEvent.codeId = task.request.codeId;
        loadEvent.status = 1;
        // setCode returns a ReportEvent, which is cast back so the task can keep the timed event;
        // the event must be stored before task.load() runs.
        ReportEvent codedEvent = loadEvent.setCode(1);
        codedEvent.requestId = task.requestInfo.requestId;
        task.loadEvent = (TimedReportEvent) codedEvent;
        task.load();
    }


    @Override
    public final void loadRewardVideoAd(AdRequest request, @NonNull RewardVideoCallback callback) {
        if (rejectIfSwitchClosed(callback)) {
            return;
        }
        validateNonNativeAd(request);
        RewardVideoLoader loader = RewardVideoLoader.getInstance(context);
        Logger.debug("RewardVideoLoadManager", "load reward vide: " + request);
        // The cache manager is prepared for this request, using the loader's context, before the
        // loader starts.
        RewardVideoCacheManager.getInstance(loader.context).prepare(request);
        loader.load(request, false, callback);
    }

    @Override
    public final void loadFullScreenVideoAd(AdRequest request, @NonNull FullScreenCallback callback) {
        if (rejectIfSwitchClosed(callback)) {
            return;
        }
        validateImageSize(request);
        FullScreenLoader loader = FullScreenLoader.getInstance(context);
        Logger.debug("FullScreenVideoLoadManager", "load full screen video: " + request);
        // Same order as the reward video path, cache manager first and then load, but only the
        // image size is validated.
        FullScreenCacheManager.getInstance(loader.context).prepare(request);
        loader.load(request, false, callback);
    }

    @Override
    public final void loadInterstitialAd(AdRequest request, @NonNull SplashCallback callback) {
        // Here the size check runs before the switch check, so a request without a size is checked
        // even when requests are disabled for the slot.
        validateImageSize(request);
        if (rejectIfSwitchClosed(callback)) {
            return;
        }
        // Overwrites any caller-set nativeAdType with 1 and passes the same value to the router.
        request.nativeAdType = 1;
        AdTypeRouter.getInstance(context).route(request, 1, callback);
    }

    @Override
    public final void loadDrawAd(AdRequest request, @NonNull SplashCallback callback) {
        validateImageSize(request);
        if (rejectIfSwitchClosed(callback)) {
            return;
        }
        // Draw ads use type 2 in both the request and the route call.
        request.nativeAdType = 2;
        AdTypeRouter.getInstance(context).route(request, 2, callback);
    }

    private static void validateImageSize(AdRequest request) {
        Preconditions.checkArgument(request.width > 0, "必须设置图片素材尺寸");
        Preconditions.checkArgument(request.height > 0, "必须设置图片素材尺寸");
    }

    private static void validateNonNativeAd(AdRequest request) {
        validateImageSize(request);
        // Non-native loads additionally require nativeAdType to be 0, after the shared width and
        // height checks.
        Preconditions.checkArgument(request.nativeAdType == 0,
                "请求非原生广告的类型，请勿调用setNativeAdType()方法");
    }

    /**
     * 检查广告请求开关是否打开
     */
    private boolean rejectIfSwitchClosed(StringListener callback) {
        // Returns false when the slot is enabled, so the caller continues. Otherwise a null
        // callback is tolerated, and the return value alone signals rejection.
        if (AdIdValidator.isEnabled(slotId)) {
            return false;
        }

        if (callback != null) {
            callback.deliver("广告请求开关已关闭,请联系穿山甲管理员");
        }
        return true;
    }
}
