/*
 * Runs a rewarded video ad slot over two platforms: "appicplay", loaded as an APIAPNative, and
 * "tick", loaded as an AdVideo from AdManager. The base class drives loading through
 * onPlatformLoadStarted. Each platform's listener reports back through onPlatformSuccess,
 * onPlatformFailed or onPlatformClick, and the base class then calls onLoadSuccessFallback or
 * onLoadFailed, which relay to the app's APAdRewardVideoListener. The expected order is load, wait
 * for load success, optionally isReady, then presentWithViewContainer. The adLoaded flag ties
 * these together: it is set on load success and cleared on dismiss, and while it is set a new load
 * is rejected as a duplicate request.
 */
package com.ap.android.trunk.sdk.ad.video;

import android.app.Activity;
import android.support.annotation.Keep;
import android.util.Log;

import com.ap.android.trunk.sdk.ad.APAD;
import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.activity.APIVideoADActivity;
import com.ap.android.trunk.sdk.ad.listener.APAdRewardVideoListener;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.core.utils.PermissionManager;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.ad.AdVideo;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激励视频广告
 */

public class APAdRewardVideo extends APBaseAD {
    /**
     * Log tag for this class; the nested listeners log under the same literal "AdVideo".
     */
    private static final String TAG = "AdVideo";
    /**
     * App callback target. Every notify path checks it for null, so with no listener no callbacks
     * fire and adLoaded is never set to true.
     */
    APAdRewardVideoListener videoListener;
    private Activity activity;
    /**
     * Set to true on load success and reset to false on dismiss. load() rejects requests while it
     * is true, and presentWithViewContainer refuses to show while it is false.
     */
    boolean adLoaded = false;
    /**
     * Read by the skip and completion reports. Those reads sit inside try blocks, so a null value
     * only causes a logged warning.
     */
    APBaseAD.ADPlatform currentAd;
    /**
     * Stored only and read at show time, so a change made after a video starts does not reach that
     * video.
     */
    private boolean mute = false;

    // 下载确认框提示
    private String deeplinkTip;
    /**
     * True once the tip has been pushed into the chosen ad object. onShowInternal then skips
     * applying the stored tip a second time.
     */
    private boolean deeplinkTipApplied = false;
    //init

    @Keep
    public APAdRewardVideo(String slotId, APAdRewardVideoListener listener) {
        // Passes the slot id, the video ad type, the config key names for retry count and retry
        // interval, and the "ad_incentivized" key.
        super(slotId, APBaseAD.ADType.AD_TYPE_VIDEO.value, "ad_incentivized_retry_count", "ad_incentivized_retry_interval", "ad_incentivized");
        videoListener = listener;
        // Starts with an empty cache and automatic reload turned off, so new ads are fetched only
        // on explicit load or reload calls.
        loadedAds.clear();
        autoReload = false;
    }

    /**
     * A null or empty tip is ignored. If no ad is chosen yet, getChosenAd().ad throws; the catch
     * logs it and leaves the flag false, so the stored tip is applied later in onShowInternal.
     */
    @Keep
    public void setDeeplinkTipWithTitle(String deeplinkTip) {
        try {
            if (deeplinkTip != null && deeplinkTip.length() > 0) {
                this.deeplinkTip = deeplinkTip;
                if (this.getChosenAd().ad != null) {
                    // An appicplay entry holds an APIAPNative, and every other entry is cast to
                    // AdVideo.
                    if (this.getChosenAd().name == "appicplay") {
                        ((APIAPNative) this.getChosenAd().ad).setDeeplinkTips(this.deeplinkTip);
                    } else {
                        ((AdVideo) this.getChosenAd().ad).setDeeplinkShowTips(this.deeplinkTip);
                    }
                    deeplinkTipApplied = true;
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "setDeeplinkTipWithTitle exception.", e);
            deeplinkTipApplied = false;
        }
    }

    @Keep
    public void setMute(boolean mute) {
        this.mute = mute;
    }

    //load
    @Keep
    public void load() {
        // A second load before dismiss reports AD_ERROR_DUPLICATE_REQUEST through the load-fail
        // callback and leaves the cache untouched.
        if (this.adLoaded) {
            notifyLoadFail(ErrorCodes.AD_ERROR_DUPLICATE_REQUEST, ErrorCodes.getErrorMsg(ErrorCodes.AD_ERROR_DUPLICATE_REQUEST));
        } else {
            // Otherwise the cache is emptied first so the reload picks fresh entries, and the
            // request event is reported after the reload has been started.
            loadedAds.clear();
            this.reloadNow();
            reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_REQUEST);
        }
    }

    //show
    @Keep
    public void presentWithViewContainer(Activity activity) {
        // Presenting before load success fails at once with AD_ERROR_AD_NOT_LOADED, and the
        // current ad and activity are left unchanged.
        if (!adLoaded) {
            String msg = ErrorCodes.getErrorMsg(ErrorCodes.AD_ERROR_AD_NOT_LOADED);
            if (videoListener != null) {
                videoListener.onAPAdRewardVideoPresentFail(this, new APAdError(ErrorCodes.AD_ERROR_AD_NOT_LOADED, msg));
            }
            return;
        }

        // The previous currentAd reference is dropped before the new activity is stored and the
        // show is handed to showAd2.
        releaseCurrentAd();

        // Only the tick platform uses this activity, through setActivity at show time.
        this.activity = activity;

        showAd2();
    }

    //isReady
    @Keep
    public boolean isReady() {
        boolean result = false;
        // The do/while(false) lets each failed check break out to the single return with result
        // still false.
        do {
            if (this.getChosenAd() == null) { // 激励视频条目为空，则认为isReady状态不可用
                break;
            }

            APBaseAD.ADPlatform chosenAd = this.getChosenAd();
            // The chosen entry also needs platform params registered under its name; without them
            // it counts as not ready.
            APBaseAD.ADParams platformParams = getPlatformParams(chosenAd.name);
            if (chosenAd == null || platformParams == null) {
                break;
            }

            // An appicplay entry counts as ready as soon as it is chosen, a tick entry asks its
            // AdVideo, and any other name stays false.
            switch (chosenAd.name) {
                case "appicplay":
                    result = true;
                    break;
                case "tick":
                    result = ((AdVideo) this.getChosenAd().ad).isReady();
                    break;
                default:
                    break;
            }

            // Because the entry is removed here, the next isReady or present call sees a different
            // chosen entry or none at all.
            if (!result) {
                LogUtils.i(TAG, "loaded ad list is not empty but the chosen ad is not ready, remove it from the loaded ad list.");
                // 移除不可用的。
                // Remove non-available ad.
                removeLoadedAd(chosenAd);
                LogUtils.i(TAG, "remain loaded ad's list size is: " + loadedAds.size());
            }
        } while (false);
        return result;
    }

    /**
     * Tries to reload the video after isReady was checked.
     */
    private void reloadAfterReadyCheck() {
        // Reloads only when nothing is loading and retryCount is zero or less, that is, when no
        // inner retry is pending.
        LogUtils.i(TAG, "trying to reload video after isReady checked...");
        boolean isNotLoading = !loading;
        if (isNotLoading && this.retryCount <= 0) {
            AdConfig.load(APCore.getContext());
            int reloadDelay = AdConfig.getAdConfigNonNegativeInt("ad_incentivized_retry_delay");

            // The reload is due reloadDelay seconds after the last load. Example: lastLoadTime
            // 100000 ms, delay 30 gives 130000; at a current time of 120000 the wait is 10000 ms,
            // which becomes 10 s. A due time already past gives 0 through Math.max.
            long reloadTimePoint = (lastLoadTime + (long) (reloadDelay * 1000));
            LogUtils.i(TAG, "video is not in loading now, prepare to reload");
            LogUtils.i(TAG, "video last callback time: " + PermissionManager.formatTime(lastLoadTime) + ", reloadDelay: " + reloadDelay + ", reloadTimePoint: " + PermissionManager.formatTime(reloadTimePoint));
            int reloadDelaytime;
            reloadDelaytime = (int) (Math.max(0, reloadTimePoint - System.currentTimeMillis()) / 1000);
            LogUtils.i(TAG, "reload delaytime(s): " + reloadDelaytime);

            AdConfig.load(APCore.getContext());
            // Config is loaded again and slotID is re-resolved from the configured incentivized
            // slot before the delayed reload is scheduled.
            String incentivizedSlot = AdConfig.getIncentivizedSlot();

            slotID = APBaseAD.resolveSlotId(APCore.getContext(), incentivizedSlot);
            this.reloadWithDelay(reloadDelaytime);
        } else {
            LogUtils.i(TAG, "video is still in loading state now or waitting for inner retry, skip reload...");
        }
    }

    /**
     * Clears only the reference and calls no destroy on the ad object.
     */
    final void releaseCurrentAd() {
        if (this.currentAd != null) {
            LogUtils.i(TAG, "no need to do destroy for this ad: " + this.currentAd.name);
            this.currentAd = null;
        }
    }

    private void notifySkip() {
        // Tells the inherited listener's incentivizedListener first, then reports the slot-level
        // skip and the per-platform skip.
        listener.incentivizedListener.showSkip();

        this.reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_SKIP);
        try {
            this.reportEvent(this.currentAd.name, this.currentAd.params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_SKIP);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }

    }

    /**
     * Each report has its own try, so a failure in one (for example a null currentAd) still lets
     * the other report run and the app's completion callback fire.
     */
    private void reportVideoComplete() {
        try {
            this.reportEvent(this.currentAd.name, this.currentAd.params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_COMPLETE);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        try {
            this.reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_COMPLETE);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        this.notifyPlayComplete();
    }

    /**
     * Reloads only when no cached ad remains after the shown one was popped.
     */
    private void reloadIfCacheEmpty() {
        LogUtils.i(TAG, "After pop the displayed ad from loaded AD list,currently remain loaded ad's number is: " + this.loadedAds.size());
        if (this.loadedAds.size() == 0) {
            LogUtils.i(TAG, "no more loaded ad in cache, load another batch.");
            this.reloadNow();
        }
    }

    /**
     * Same check as reloadIfCacheEmpty: a reload happens only when the cache is empty.
     */
    private void reloadIfNoLoadedAds() {
        LogUtils.i(TAG, "After pop the displayed ad from loaded AD list,currently remain loaded ad's number is: " + this.loadedAds.size());
        if (this.loadedAds.size() == 0) {
            LogUtils.i(TAG, "no more loaded ad in cache, load another batch.");
            this.reloadNow();
        }
    }

    @Override
    public final List<String> getPlatformNames() {
        // onPlatformLoadStarted dispatches only these two names.
        return Arrays.asList("appicplay", "tick");
    }

    @Override
    public final void onPlatformLoadStarted(String platform, APBaseAD.ADParams params) {
        // The base class runs first. An unknown platform name fails at once with an ADPlatform
        // that holds no ad.
        super.onPlatformLoadStarted(platform, params);
        switch (platform) {
            case "appicplay":
                loadApiAd(params);
                break;
            case "tick":
                loadTickAd(params);
                break;
            default:
                // The failure entry carries the platform's weight and the current requestId, so
                // the base can account for it like a real attempt.
                this.onPlatformFailed(new APBaseAD.ADPlatform(params.weight, platform, null, this.requestId, params), "no avaliable ad platform.");
                break;
        }
    }

    /**
     * Left empty because each platform's load starts in onPlatformLoadStarted.
     */
    @Override
    public final void onLoadInternal() {
    }

    @Override
    public final void onShowInternal() {
        APBaseAD.ADPlatform chosenAd = this.getChosenAd();
        // Impression and video start are reported for the chosen platform before its show call is
        // made.
        this.reportEvent(chosenAd.name, chosenAd.params.slotId, APBaseAD.ADEvent.AD_EVENT_IMPRESSION);
        this.reportEvent(chosenAd.name, chosenAd.params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_START);
        this.reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_START);
        switch (chosenAd.name) {
            case "appicplay":
                // The stored tip is applied here only if setDeeplinkTipWithTitle did not already
                // push it.
                if (!deeplinkTipApplied) {
                    ((APIAPNative) chosenAd.ad).setDeeplinkTips(this.deeplinkTip);
                }
                ((APIAPNative) chosenAd.ad).onShow();
                // Appicplay plays in APIVideoADActivity, started with the application context and
                // the mute flag, and present success is reported right after the start.
                APIVideoADActivity.start(APCore.getContext(), (APIAPNative) chosenAd.ad, this.getSlotID(), false, mute);
                this.notifyPresentSuccess();
                break;
            case "tick":
                if (!deeplinkTipApplied) {
                    ((AdVideo) chosenAd.ad).setDeeplinkShowTips(this.deeplinkTip);
                }
                ((AdVideo) chosenAd.ad).setActivity(this.activity);
                ((AdVideo) chosenAd.ad).setMute(this.mute);
                ((AdVideo) chosenAd.ad).showAd();
                // For tick, present success is not reported here; it comes later from
                // TickVideoListener code 10001.
                break;
            default:
                break;
        }
        // The shown ad leaves the loaded list, so the next load and present pick the new one.
        this.removeLoadedAd(chosenAd);
    }

    @Override
    public void destroy() {
        // The base cleanup runs first (it drops the reload handler), then each loaded ad.
        super.destroy();
        try {
            // Native ads get onDestroy, and tick (as well as unity and baidu) entries also get
            // destroyAd. An exception ends the loop, but the cache is still cleared.
            for (APBaseAD.ADPlatform next : this.loadedAds) {
                if (next.ad instanceof APNativeBase) {
                    APNativeBase aPNativeBase = (APNativeBase) next.ad;
                    aPNativeBase.onDestroy();
                }
                switch (next.name) {
                    case "tick":
                    case "unity":
                    case "baidu":
                        ((AdVideo) next.ad).destroyAd();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.e("AdVideo", "destroy exception ");
        }
        this.loadedAds.clear();
    }

    @Override
    public final void onLoadSuccessFallback() {
        // The base handles the success first. adLoaded is set only when a listener exists, so
        // without a listener the next load is never rejected as a duplicate.
        super.onLoadSuccessFallback();
        if (this.videoListener != null) {
            this.adLoaded = true;
            this.videoListener.onAPAdRewardVideoLoadSuccess(this);
        }
    }


    @Override
    public final void onLoadFailed(int code, String msg) {
        // The base handles the failure first, then the same code and message reach the app's
        // load-fail callback.
        super.onLoadFailed(code, msg);
        notifyLoadFail(code, msg);
    }

    @Override
    public final void onClickFallback() {
        // The base records the click before the app callback runs.
        super.onClickFallback();
        if (this.videoListener != null) {
            this.videoListener.onAPAdRewardVideoClick(this);
        }

    }

    /**
     * Same effect as onLoadSuccessFallback's listener part: adLoaded is set only when a listener
     * exists.
     */
    private void notifyLoadSuccess() {
        if (this.videoListener != null) {
            this.adLoaded = true;
            this.videoListener.onAPAdRewardVideoLoadSuccess(this);
        }
    }

    private void notifyLoadFail(int code, String msg) {
        if (this.videoListener != null) {
            this.videoListener.onAPAdRewardVideoLoadFail(this, new APAdError(code, msg));
        }
    }

    final void notifyPresentSuccess() {
        if (this.videoListener != null) {
            this.videoListener.onAPAdRewardVideoPresentSuccess(this);
        }
    }

    /**
     * The error always carries AD_ERROR_AD_NOT_LOADED, whatever message the caller gives.
     */
    private void notifyPresentFail(String msg) {
        if (videoListener != null) {
            videoListener.onAPAdRewardVideoPresentFail(this, new APAdError(ErrorCodes.AD_ERROR_AD_NOT_LOADED, msg));
        }
    }

    private void notifyClick() {
        if (this.videoListener != null) {
            this.videoListener.onAPAdRewardVideoClick(this);
        }
    }

    final void notifyPlayComplete() {
        if (this.videoListener != null) {
            this.videoListener.onAPAdRewardVideoDidPlayComplete(this);
        }
    }

    private void notifyDismiss() {
        if (this.videoListener != null) {
            this.videoListener.onAPAdRewardVideoDismiss(this);
            // adLoaded is reset only after the callback returns, so a load() made inside
            // onAPAdRewardVideoDismiss still sees true and fails as a duplicate.
            this.adLoaded = false;
        }
    }

    private void loadTickAd(final APBaseAD.ADParams params) {
        String slotId = params.slotId;
        final int pRank = params.weight;
        // Keeps the requestId that is current at load time, so every entry built in the callbacks
        // carries it.
        final String fRequestID = this.requestId;
        int[] screenSize = CoreUtils.getScreenSize(APCore.getContext());
        this.getConfigManager();
        // The express flag is read from AdConfig for the group slot id, not for the platform slot
        // id.
        boolean isToutiaoTickExpress = AdConfig.isToutiaoTickExpress(this.getSlotID());
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only logged, and whatever fields were already put are still passed to
        // create.
        try {
            jsonObject.put("ad_group_id", this.getSlotID());
            jsonObject.put("slot_id", slotId);
            jsonObject.put("width", screenSize[0]);
            jsonObject.put("height", screenSize[1]);
            jsonObject.put("express", isToutiaoTickExpress);
            jsonObject.put("is_mobile_network_directly_download", APAD.isMobileNetworkDirectlyDownload());
            jsonObject.put("is_reward", true);
        } catch (JSONException e) {
            LogUtils.i(TAG, e.getMessage());
        }
        final AdVideo adVideo = AdManager.getInstance().getAdVideo("tick");
        // create must receive the config and listener before loadAd. Results arrive in
        // TickVideoListener.onCallback.
        adVideo.create(APCore.getContext(), jsonObject.toString(), new TickVideoListener(this, pRank, adVideo, fRequestID, params));
        adVideo.loadAd(null);
    }

    private void loadApiAd(final APBaseAD.ADParams params) {
        // The weight and the requestId current at load time travel with the listener and tag the
        // success and failure entries.
        final int pRank = params.weight;
        final String fRequestID = this.requestId;
        // Load results and show events arrive in AppicplayVideoListener.
        new APIAPNative(APBaseAD.ADType.AD_TYPE_VIDEO, params, params.slotId, this.getSlotID(), fRequestID,
                new AppicplayVideoListener(this, pRank, fRequestID, params)).load();
    }

    /**
     * Maps the tick SDK's numeric callback codes onto this video: 10000 load success, 10001
     * present success, 10002 load failure, 10005 click, 10007 play complete, 10009 dismiss. Any
     * other code is ignored.
     */
    static final class TickVideoListener implements AdListener {
    final int platformRank;
    final AdVideo adVideo;
    final String requestId;
    final APBaseAD.ADParams params;
    final APAdRewardVideo rewardVideo;


    TickVideoListener(APAdRewardVideo video, int platformRank, AdVideo adVideo, String requestId, APBaseAD.ADParams params) {
        this.rewardVideo = video;
        this.platformRank = platformRank;
        this.adVideo = adVideo;
        this.requestId = requestId;
        this.params = params;
    }

    @Override
    public final void onCallback(final int code, String msg) {
        switch (code) {
            case 10000:
                this.rewardVideo.onPlatformSuccess(new APBaseAD.ADPlatform(this.platformRank, "tick", this.adVideo, this.requestId, this.params));
                break;
            case 10001:
                this.rewardVideo.notifyPresentSuccess();
                break;
            case 10002:
                // A load failure is reported with the reason string "51002", the same reason
                // AppicplayVideoListener uses for its load failures.
                this.rewardVideo.onPlatformFailed(new APBaseAD.ADPlatform(this.platformRank, "tick", this.adVideo, this.requestId, this.params), "51002");
                break;
            case 10005:
                this.rewardVideo.onPlatformClick(new APBaseAD.ADPlatform(this.platformRank, "tick", this.adVideo, this.requestId, this.params));
                break;
            case 10007:
                try {
                    // Same reporting steps as reportVideoComplete: per-platform then slot event,
                    // each in its own try, then the app callback.
                    this.rewardVideo.reportEvent(this.rewardVideo.currentAd.name, this.rewardVideo.currentAd.params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_COMPLETE);
                } catch (Exception e) {
                    LogUtils.w("AdVideo", e.toString());
                }
                try {
                    this.rewardVideo.reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_COMPLETE);
                } catch (Exception e2) {
                    LogUtils.w("AdVideo", e2.toString());
                }
                this.rewardVideo.notifyPlayComplete();
                break;
            case 10009:
                // The current ad is released before the app's dismiss callback; adLoaded is reset
                // only when a listener exists, and only after that callback returns.
                this.rewardVideo.releaseCurrentAd();
                if (this.rewardVideo.videoListener != null) {
                    this.rewardVideo.videoListener.onAPAdRewardVideoDismiss(this.rewardVideo);
                    this.rewardVideo.adLoaded = false;
                    break;
                }
                break;
        }

    }
    }

    /**
     * Only some callbacks act: load result, failure, click, dismiss, show failure and download
     * finish. The others are empty.
     */
    static class AppicplayVideoListener implements APNativeFitListener {
    final int platformRank;
    final String requestId;
    final APBaseAD.ADParams params;
    final APAdRewardVideo rewardVideo;


    AppicplayVideoListener(APAdRewardVideo video, int platformRank, String requestId, APBaseAD.ADParams params) {
        this.rewardVideo = video;
        this.platformRank = platformRank;
        this.requestId = requestId;
        this.params = params;
    }

    @Override
    public final void onAdLoaded(APNativeBase aPNativeBase) {
        // A native result that is not a video is refused with reason "56001", so the base treats
        // that platform as failed.
        if (aPNativeBase.isVideoAd()) {
            this.rewardVideo.onPlatformSuccess(new APBaseAD.ADPlatform(this.platformRank, "appicplay", aPNativeBase, this.requestId, this.params));
        } else {
            this.rewardVideo.onPlatformFailed(new APBaseAD.ADPlatform(this.platformRank, "appicplay", aPNativeBase, this.requestId, this.params), "56001");
        }
    }

    @Override
    public final void onAdFailed(APNativeBase aPNativeBase, String reason) {
        LogUtils.i("AdVideo", "apiLoad-> fail : " + reason);
        // Load failures use the same "51002" reason as tick's code 10002.
        this.rewardVideo.onPlatformFailed(new APBaseAD.ADPlatform(this.platformRank, "appicplay", aPNativeBase, this.requestId, this.params), "51002");
    }

    @Override
    public final void onGotoDownload(APNativeBase aPNativeBase) {
    }


    @Override
    public final void onAdClosed(APNativeBase aPNativeBase) {
    }

    @Override
    public final void onDeeplinkConfirmed(APNativeBase aPNativeBase) {

    }

    @Override
    public final void onAdClicked(APNativeBase aPNativeBase) {
        // A click uses params.weight and the video's current requestId rather than the captured
        // values.
        this.rewardVideo.onPlatformClick(new APBaseAD.ADPlatform(this.params.weight, "appicplay", aPNativeBase, this.rewardVideo.requestId, this.params));
    }

    @Override
    public final void onAdRequested() {
    }

    @Override
    public final void onAdPresented() {
    }

    @Override
    public final void onAdCompleted() {
    }

    @Override
    public final void onAdDismissed() {
        // Unlike tick's dismiss, this path does not call releaseCurrentAd, so currentAd keeps its
        // value until the next present.
        if (this.rewardVideo.videoListener != null) {
            this.rewardVideo.videoListener.onAPAdRewardVideoDismiss(this.rewardVideo);
            this.rewardVideo.adLoaded = false;
        }
    }

    @Override
    public final void onAdEventFailed(APNativeBase aPNativeBase, String msg) {
        LogUtils.i("AdVideo", "apiLoad-> videoShowFailed : " + msg);
        new APBaseAD.ADPlatform(this.platformRank, "appicplay", null, this.requestId, this.params);
        // Show failures are passed to the base's notifyError with the platform's message.
        this.rewardVideo.notifyError(msg);
    }

    @Override
    public final void onAdExposed(APNativeBase aPNativeBase) {
    }

    @Override
    public final void onAdShakeTriggered(APNativeBase aPNativeBase) {
    }

    @Override
    public final void onAdDownloadFinished(APNativeBase aPNativeBase) {
        this.rewardVideo.notifyPlayComplete();
    }

    @Override
    public final void onVideoProgress(APNativeBase aPNativeBase, int progress) {
    }

    @Override
    public final void onLandingPresent() {
    }

    @Override
    public final void onLandingDismiss() {
    }

    @Override
    public final void onAdVideoCompleted(APNativeBase aPNativeBase) {
    }

    @Override
    public final void onAdVideoPaused(APNativeBase aPNativeBase) {
    }
    }
}
