/*
 * Loads an interstitial ad for one slot from one of four platforms and shows it over the caller's
 * activity, passing each step to an APAdInterstitialListener. load samples the screen orientation
 * and calls the base class's reloadNow. onPlatformLoadStarted routes each platform name it
 * receives to a loader, and each loader creates its platform ad with a callback that reports
 * success, failure and click back to the base class. presentWithActivity checks adLoaded and
 * orientation, stores the activity and registers lifecycle callbacks before showAd2.
 * onShowInternal then shows the chosen ad through the platform's own show call, a full-screen
 * dialog or a video activity. The flags adLoaded, landingShowing and presentFailed tie these
 * callbacks together, and notifyDismiss must clear adLoaded before another load can run.
 */
package com.ap.android.trunk.sdk.ad.interstitial;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.APAD;
import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.activity.APIVideoADActivity;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.AppInfoViewD;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.ImagesLoadCallback;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.InterstitialViewHolder;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.NativeInterstitialViewHolder;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.SkipClickListener;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.VolumeClickListener;
import com.ap.android.trunk.sdk.ad.listener.APAdInterstitialListener;
import com.ap.android.trunk.sdk.ad.listener.APInterstitialADListener;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.ad.nativ.fit.TickAPNative;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.ad.utils.ActivityUtils;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.utils.MaterialLoader;
import com.ap.android.trunk.sdk.ad.utils.SplashAdMarkView;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.base.ad.Ad;
import com.ap.android.trunk.sdk.core.base.ad.AdInterstitial;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.ad.AdNative;
import com.ap.android.trunk.sdk.core.base.ad.AdVideo;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interstitial ad slot. It loads through one of four platforms, shows the chosen ad over the
 * activity given to presentWithActivity, and reports each step to interstitialListener. Each listener call is
 * skipped when interstitialListener is null, and so are the flag changes made next to it.
 */
public class APAdInterstitial extends APBaseAD {
    private static final String TAG = "AdInterstitial";
    /**
     * Present-fail code used by onShowInternal when notForeground is set.
     */
    private static final int ERROR_NOT_FOREGROUND = 300001;
    /**
     * Present-fail code used by both dialog builders, both when the activity is no longer alive
     * and when building or showing the dialog throws.
     */
    private static final int ERROR_ACTIVITY_DESTROYED = 300002;
    /**
     * Checked at the start of onShowInternal. When true, the show fails with ERROR_NOT_FOREGROUND,
     * no impression is reported and nothing is removed from the loaded list.
     */
    private boolean notForeground = false;

    /**
     * Orientation of the application context, captured by load. presentWithActivity rejects an
     * activity whose orientation differs, so an ad loaded in portrait can only be shown from a
     * portrait activity, and the same holds for landscape.
     */
    private boolean portrait = true;
    /**
     * Set only by notifyLoadSuccess and cleared only by notifyDismiss, and both change it only when
     * interstitialListener is non-null. Without a listener it stays false, so load always proceeds and
     * presentWithActivity always fails.
     */
    boolean adLoaded = false;
    /**
     * Set only by the "tick" platform when its landing page opens, and cleared by
     * notifyDidDismissLanding. onActivityResumed reads it.
     */
    boolean landingShowing = false;
    /**
     * Set by setMute and read at show time by the tick_video_interstitial, appicplay video and
     * tick_native video paths. destroy resets it to false.
     */
    private boolean mute = false;
    /**
     * Tip text kept by setDeeplinkTipWithTitle for an ad that is chosen later. onShowInternal
     * hands it to the ad unless deeplinkTipSet shows it was already applied.
     */
    private String deeplinkTip;
    /**
     * True once the tip has been applied directly to the chosen ad. Both an exception in
     * setDeeplinkTipWithTitle and destroy set it back to false.
     */
    private boolean deeplinkTipSet = false;
    /**
     * Set by notifyPresentFail, so onShowInternal does not also report PresentSuccess.
     */
    private boolean presentFailed = false;
    /**
     * Holder of the tick_native video dialog last built by showTickNativeDialog. The loadNative
     * callbacks read it to update the countdown and reset views, and they do nothing while it is
     * null.
     */
    InterstitialViewHolder nativeVideoView;
    /**
     * Given to the constructor and never replaced anywhere in this class.
     */
    APAdInterstitialListener interstitialListener;
    /**
     * Activity passed to the last presentWithActivity. The dialogs and the tick platforms show
     * over it, and onActivityResumed compares against it. destroy clears it after unregistering
     * the lifecycle callbacks.
     */
    private Activity activity;


@Keep
    public APAdInterstitial(String slotid, APAdInterstitialListener listener) {
        super(slotid, ADType.AD_TYPE_INTERSTITIAL.value, "ad_interstitial_retry_count", "ad_interstitial_retry_interval", "ad_interstitial");
        this.interstitialListener = listener;
    }

    @Keep
    public void load() {
        // Orientation is sampled on every call, before the duplicate check, so a rejected
        // duplicate request still updates portrait.
        portrait = CoreUtils.isActivityPortrait(APCore.getContext());
        if (this.adLoaded) {
            // A second load while an ad is loaded and not yet dismissed is reported as a load
            // failure through onLoadFailed, which calls notifyLoadFail. No reload is started.
            onLoadFailed(ErrorCodes.AD_ERROR_DUPLICATE_REQUEST, ErrorCodes.getErrorMsg(ErrorCodes.AD_ERROR_DUPLICATE_REQUEST));
        } else {
            reloadNow();
            // The request event is reported only when a reload actually starts.
            reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_REQUEST);
        }
    }

    @Keep
    public void setMute(boolean muted) {
        // Takes effect at the next show. A dialog or video already on screen keeps the boolean
        // value it was given.
        this.mute = muted;
    }

    @Keep
    public void presentWithActivity(final Activity act) {
        // The checks run in order: loaded first, then orientation against the portrait value from
        // load. Each failure reports PresentFail and returns before the activity or callbacks are
        // touched. Example: with portrait true from load and a landscape activity here, the
        // else-if branch fails with the orientation error.
        if (!adLoaded) {
            notifyPresentFail(ErrorCodes.AD_ERROR_AD_NOT_LOADED, ErrorCodes.getErrorMsg(ErrorCodes.AD_ERROR_AD_NOT_LOADED));
            return;
        }
        if (CoreUtils.isActivityPortrait(act)) {
            if (!portrait) {
                notifyPresentFail(ErrorCodes.AD_ERROR_SCREEN_ORIENTATION_IN_COMPATIBLE, ErrorCodes.getErrorMsg(ErrorCodes.AD_ERROR_SCREEN_ORIENTATION_IN_COMPATIBLE));
                return;
            }
        } else if (portrait) {
            notifyPresentFail(ErrorCodes.AD_ERROR_SCREEN_ORIENTATION_IN_COMPATIBLE, ErrorCodes.getErrorMsg(ErrorCodes.AD_ERROR_SCREEN_ORIENTATION_IN_COMPATIBLE));
            return;
        }

        // Unregistering first keeps the single callbacks object from being registered twice when
        // the slot is presented again from the same application. It is then registered on the new
        // activity's application.
        act.getApplication().unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        this.activity = act;
        this.activity.

                getApplication().

                registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        // Runs only after this.activity is set, because onShowInternal and both dialog builders
        // read it.
        this.showAd2();
    }

    /**
     * Only onActivityResumed does any work. It is how the slot notices that the user has returned
     * from a tick landing page.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public final void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        }

        public final void onActivityStarted(@NonNull Activity activity) {
        }

        // Returning to the presenting activity while a landing page was open sends landing
        // dismissed, then ad dismissed. The second call clears adLoaded.
        public final void onActivityResumed(@NonNull Activity activity) {
            // Resumes of other activities, and resumes while no landing page is marked open, are
            // ignored.
            if (APAdInterstitial.this.activity == activity && APAdInterstitial.this.landingShowing) {
                APAdInterstitial.this.notifyDidDismissLanding();
                APAdInterstitial.this.notifyDismiss();
            }
        }

        public final void onActivityPaused(@NonNull Activity activity) {
        }

        public final void onActivityStopped(@NonNull Activity activity) {
        }

        public final void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        }

        public final void onActivityDestroyed(@NonNull Activity activity) {
        }
    };

    @Keep
    public void setDeeplinkTipWithTitle(String tip) {
        try {
            // Null or empty tips are ignored and leave any earlier tip in place. When a chosen ad
            // exists, native-based ads get setDeeplinkTips and all others are cast to Ad.
            // Otherwise the tip waits in deeplinkTip for onShowInternal.
            if (tip != null && tip.length() > 0) {
                this.deeplinkTip = tip;
                if (this.getChosenAd().ad != null) {
                    if (this.getChosenAd().ad instanceof APNativeBase) {
                        ((APNativeBase) this.getChosenAd().ad).setDeeplinkTips(this.deeplinkTip);
                    } else {
                        ((Ad) this.getChosenAd().ad).setDeeplinkShowTips(this.deeplinkTip);
                    }
                    this.deeplinkTipSet = true;
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed cast or getChosenAd returning null, is logged and
            // clears deeplinkTipSet, so onShowInternal applies the tip again at show time.
            LogUtils.w(TAG, "setDeeplinkTipWithTitle exception.", e);
            this.deeplinkTipSet = false;
        }

    }

    @Override
    public final List<String> getPlatformNames() {
        // The names this slot can load. onPlatformLoadStarted, onShowInternal and isChosenAdReady
        // switch on these same strings.
        return Arrays.asList("tick", "tick_native", "tick_video_interstitial", "appicplay");
    }

    @Override
    public final void onPlatformLoadStarted(String platform, ADParams params) {
        // The base class records the start first, then the name picks a loader. An unknown name
        // fails at once with NO_PLATFORM_AVAILABLE and no ad object.
        super.onPlatformLoadStarted(platform, params);
        String platforms = platform;
        switch (platforms) {
            case "tick":
                this.loadTick(params);
                break;
            case "tick_native":
                this.loadNative(params);
                break;
            case "appicplay":
                this.loadAppicPlay(params);
                break;
            case "tick_video_interstitial":
                this.loadVideo(params);
                break;
            default:
                this.onPlatformFailed(new ADPlatform(params.weight, platform, null, this.requestId, params), NO_PLATFORM_AVAILABLE);
        }
    }


    /**
     * Builds an APIAPNative whose listener turns its events into base-class success, failure and
     * click reports for the appicplay platform, then starts its load. Failures are reported with
     * the fixed code 51002, whatever code the native ad passes.
     */
    private void loadAppicPlay(ADParams params) {
        final int weight = params.weight;
        // Captured now so that late callbacks carry the request that started this load, not
        // whatever requestId holds when they fire.
        final String requestId = APAdInterstitial.this.requestId;
        (new APIAPNative(APBaseAD.ADType.AD_TYPE_INTERSTITIAL, params, params.slotId, APAdInterstitial.this.getSlotID(), requestId, new APNativeFitListener() {
            public void onAdLoaded(APNativeBase apNative) {
                // The loaded native object travels with the success report. For this platform
                // name, onShowInternal later casts the chosen ad's object to APIAPNative.
                APAdInterstitial.this.onPlatformSuccess(new ADPlatform(weight, "appicplay", apNative, requestId, params));
            }

            public void onAdFailed(APNativeBase apNative, String code) {
                APAdInterstitial.this.onPlatformFailed(new ADPlatform(weight, "appicplay", null, requestId, params), "51002");
            }

            public void onAdClosed(APNativeBase apNative) {
            }

            public void onAdClicked(APNativeBase apNative) {
                // Click reports carry no ad object, only the platform name, weight, request id and
                // params.
                APAdInterstitial.this.onPlatformClick(new ADPlatform(weight, "appicplay", null, requestId, params));
            }

            public void onAdRequested() {
            }

            public void onDeeplinkConfirmed(APNativeBase apNative) {
                // Confirming a deeplink tells the listener that the app is about to go to the
                // background.
                APAdInterstitial.this.notifyWillEnterBackground();
            }

            public void onAdPresented() {
            }

            public void onAdDismissed() {
            }

            public void onGotoDownload(APNativeBase apNative) {
            }

            // A failed ad event ends the ad in the same way as a dismissal:
            // onAPAdInterstitialDismiss is sent and adLoaded is cleared.
            public void onAdEventFailed(APNativeBase adObject, String innerErrorCode) {
                APAdInterstitial.this.notifyDismiss();
            }

            public void onAdDownloadFinished(APNativeBase apNative) {
                APAdInterstitial.this.notifyDismiss();
                APAdInterstitial.this.reportEvent("appicplay", params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_COMPLETE);
                APAdInterstitial.this.reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_COMPLETE);
            }

            public void onAdVideoCompleted(APNativeBase nativeAd) {
            }

            public void onAdVideoPaused(APNativeBase nativeAd) {
            }

            public void onAdShakeTriggered(APNativeBase nativeAd) {
            }

            public void onVideoProgress(APNativeBase nativeAd, int progress) {
            }

            public void onAdExposed(APNativeBase apNative) {
                APAdInterstitial.this.notifyDismiss();
                APAdInterstitial.this.reportEvent("appicplay", params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_SKIP);
                APAdInterstitial.this.reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_SKIP);
            }

            public void onAdCompleted() {
            }

            public void onLandingPresent() {
                Log.e(APAdInterstitial.TAG, "landingPresent: 是否执行");
                APAdInterstitial.this.notifyDidPresentLanding();
            }

            public void onLandingDismiss() {
                Log.e(APAdInterstitial.TAG, "landingPresent: 关闭");
                APAdInterstitial.this.notifyDidDismissLanding();
            }
        })).load();
    }

    /**
     * Loads the tick_video_interstitial platform as a core AdVideo obtained from AdManager.
     * AdConfig is loaded first because the network-limit check reads it.
     */
    private void loadVideo(ADParams params) {
        String slotID = params.slotId;
        int weight = params.weight;
        final String requestId = APAdInterstitial.this.requestId;
        LogUtils.i(TAG, "tt  video_interstitial ad load, slotID:" + slotID + ",weight:" + weight);
        AdConfig.load(APCore.getContext());
        boolean isLoadLimit = AdConfig.isToutiaoTickVideoNetworkLimited(APAdInterstitial.this.getSlotID());
        // When this slot is limited and the device is not on Wi-Fi, the platform fails with
        // LOAD_POLICY_DISALLOWED and no ad object is created. On Wi-Fi the limit has no effect.
        if (isLoadLimit && !CoreUtils.isWIFI(APCore.getContext())) {
            APAdInterstitial.this.onPlatformFailed(new ADPlatform(weight, "tick_video_interstitial", null, requestId, params), LOAD_POLICY_DISALLOWED);
        } else {
            // Screen width and height go into the creation JSON as the requested size.
            int[] p = CoreUtils.getScreenSize(APCore.getContext());
            JSONObject info_obj = new JSONObject();
            try {
                info_obj.put("ad_group_id", APAdInterstitial.this.getSlotID());
                info_obj.put("slot_id", params.slotId);
                info_obj.put("width", p[0]);
                info_obj.put("height", p[1]);
                info_obj.put("is_mobile_network_directly_download", APAD.isMobileNetworkDirectlyDownload());
                info_obj.put("is_reward", false);
            } catch (JSONException e) {
                // A JSON error is only logged. Creation still runs with the keys put before the
                // error.
                LogUtils.w(TAG, "", e);
            }

            AdManager adManager = AdManager.getInstance();
            final AdVideo adObject = adManager.getAdVideo("tick");
            // The listener maps core event codes to slot actions. The success, failure and click
            // codes feed the base class; other codes become video-complete or skip reports,
            // dismiss, background or landing notifications. Codes not listed are ignored.
            adObject.create(APCore.getContext(), info_obj.toString(), new AdListener() {
                public void onCallback(int event, String msg) {
                    switch (event) {
                        case 10000:
                            APAdInterstitial.this.onPlatformSuccess(new ADPlatform(weight, "tick_video_interstitial", adObject, requestId, params));
                            break;
                        case 10002:
                            APAdInterstitial.this.onPlatformFailed(new ADPlatform(weight, "tick_video_interstitial", adObject, requestId, params), "51002");
                            break;
                        case 10005:
                            APAdInterstitial.this.onPlatformClick(new ADPlatform(weight, "tick_video_interstitial", adObject, requestId, params));
                            break;
                        case 10007:
                            APAdInterstitial.this.reportEvent("tick_video_interstitial", params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_COMPLETE);
                            APAdInterstitial.this.reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_COMPLETE);
                            break;
                        case 10009:
                            APAdInterstitial.this.notifyDismiss();
                            break;
                        case 10012:
                            APAdInterstitial.this.reportEvent("tick_video_interstitial", params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_SKIP);
                            APAdInterstitial.this.reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_SKIP);
                            break;
                        case 200001:
                            APAdInterstitial.this.notifyWillEnterBackground();
                            break;
                        case 200002:
                            APAdInterstitial.this.notifyDidPresentLanding();
                            break;
                        case 200003:
                            APAdInterstitial.this.notifyDidDismissLanding();
                    }
                }
            });
            // loadAd runs after create, which is where the listener was installed.
            adObject.loadAd(null);
        }
    }

    /**
     * Loads the tick platform as a core AdInterstitial. Whether it is an express ad is read from
     * the config manager for this slot's id.
     */
    private void loadTick(ADParams params) {
        String slotID = params.slotId;
        int weight = params.weight;
        final String requestId = APAdInterstitial.this.requestId;
        boolean isExpress = APAdInterstitial.this.getConfigManager().isToutiaoTickExpress(APAdInterstitial.this.getSlotID());
        JSONObject info_obj = new JSONObject();
        int[] p = CoreUtils.getScreenSize(APCore.getContext());
        try {
            info_obj.put("ad_group_id", APAdInterstitial.this.getSlotID());
            info_obj.put("slot_id", slotID);
            info_obj.put("express", isExpress);
            info_obj.put("width", p[0]);
            info_obj.put("height", p[1]);
            info_obj.put("is_mobile_network_directly_download", APAD.isMobileNetworkDirectlyDownload());
        } catch (JSONException e) {
            LogUtils.i(TAG, e.getMessage());
        }

        final AdInterstitial adObject = AdManager.getInstance().getAdInterstitial("tick");
        // Unlike the video platform, this listener has no landing-dismiss case. It marks
        // landingShowing when a landing page opens, and onActivityResumed reports both dismissals
        // when the presenting activity comes back.
        adObject.create(APCore.getContext(), info_obj.toString(), new AdListener() {
            public void onCallback(int event, String msg) {
                switch (event) {
                    case 10000:
                        APAdInterstitial.this.onPlatformSuccess(new ADPlatform(weight, "tick", adObject, requestId, params));
                        break;
                    case 10002:
                        APAdInterstitial.this.onPlatformFailed(new ADPlatform(weight, "tick", adObject, requestId, params), "51002");
                        break;
                    case 10005:
                        APAdInterstitial.this.onPlatformClick(new ADPlatform(weight, "tick", adObject, requestId, params));
                        break;
                    case 10006:
                        APAdInterstitial.this.notifyDismiss();
                        break;
                    case 200001:
                        APAdInterstitial.this.notifyWillEnterBackground();
                        break;
                    case 200002:
                        // Set before the listener call, so the flag is already true if the
                        // activity resumes during or after that call.
                        APAdInterstitial.this.landingShowing = true;
                        APAdInterstitial.this.notifyDidPresentLanding();
                        break;

                }
            }
        });
        adObject.loadAd(null);
    }

    /**
     * Loads tick_native through TickAPNative, sized to the full screen before the load starts.
     * Failures pass on the native ad's own error code, unlike the appicplay and
     * tick_video_interstitial paths.
     */
    private void loadNative(ADParams params) {
        final int weight = params.weight;
        final String requestId = APAdInterstitial.this.requestId;
        final TickAPNative nativeAd = new TickAPNative(APBaseAD.ADType.AD_TYPE_INTERSTITIAL, params, params.slotId, APAdInterstitial.this.getSlotID(), new APNativeFitListener() {
            public void onAdLoaded(APNativeBase apNative) {
                APAdInterstitial.this.onPlatformSuccess(new ADPlatform(weight, "tick_native", apNative, requestId, params));
            }

            public void onAdFailed(APNativeBase apNative, String errorcode) {
                APAdInterstitial.this.onPlatformFailed(new ADPlatform(weight, "tick_native", null, requestId, params), errorcode);
            }

            public void onAdClosed(APNativeBase apNative) {
            }

            public void onAdClicked(APNativeBase apNative) {
                APAdInterstitial.this.onPlatformClick(new ADPlatform(weight, "tick_native", null, requestId, params));
            }

            public void onAdRequested() {
            }

            public void onDeeplinkConfirmed(APNativeBase apNative) {
                APAdInterstitial.this.notifyWillEnterBackground();
            }

            public void onAdPresented() {
            }

            public void onAdDismissed() {
            }

            public void onGotoDownload(APNativeBase apNative) {
            }

            public void onAdEventFailed(APNativeBase adObject, String innerErrorCode) {
            }

            public void onAdDownloadFinished(APNativeBase adObject) {
                // After a download finishes, the video dialog views are reset. If the user has
                // already skipped, they are left as they are.
                if (APAdInterstitial.this.nativeVideoView != null && !APAdInterstitial.this.nativeVideoView.skipped) {
                    APAdInterstitial.this.nativeVideoView.resetViews();
                }

            }

            public void onAdVideoCompleted(APNativeBase nativeAd) {
            }

            public void onAdVideoPaused(APNativeBase nativeAd) {
            }

            public void onAdShakeTriggered(APNativeBase nativeAd) {
            }

            public void onVideoProgress(APNativeBase nativeAd, int progress) {
                if (APAdInterstitial.this.nativeVideoView != null) {
                    InterstitialViewHolder holder = APAdInterstitial.this.nativeVideoView;
                    TickAPNative tickNative = (TickAPNative) holder.nativeAd;
                    // remaining seconds of the video
                    int videoLength = tickNative.isVideoAd() ? (int) ((AdNative) tickNative.getAdObject()).doGetVideoLength() : 0;
                    // progress is in milliseconds and videoLength in seconds, and the integer
                    // division truncates. Example: a 15 second video at progress 4300 shows (15000
                    // - 4300) / 1000 = 10.
                    holder.countdownView.setText(String.valueOf((videoLength * 1000 - progress) / 1000));
                }

            }

            public void onAdExposed(APNativeBase apNative) {
            }

            public void onAdCompleted() {
            }

            public void onLandingPresent() {
                APAdInterstitial.this.notifyDidPresentLanding();
            }

            public void onLandingDismiss() {
                APAdInterstitial.this.notifyDidDismissLanding();
            }
        });
        int[] p = CoreUtils.getScreenSize(APCore.getContext());
        // The full screen size in pixels is set before load.
        nativeAd.setSize(p[0], p[1]);
        nativeAd.load();
    }

    @Override
    public final void onLoadInternal() {
    }

    @Override
    public final void onShowInternal() {
        if (this.notForeground) {
            this.notifyPresentFail(ERROR_NOT_FOREGROUND, ACTIVITY_NOT_FOREGROUND);
        } else {
            // Reset here so that a failure from an earlier show does not hide this show's success.
            this.presentFailed = false;
            APAdInterstitial.this.

                    reportEvent(APAdInterstitial.this.getChosenAd().name, APAdInterstitial.this.getChosenAd().params.slotId, APBaseAD.ADEvent.AD_EVENT_IMPRESSION);
            final Object adObject = this.getChosenAd().ad;
            final String platformName = APAdInterstitial.this.getChosenAd().name;
            switch (platformName) {

                // The tick ad shows over the presenting activity. The stored tip is applied only
                // when setDeeplinkTipWithTitle did not already apply it.
                case "tick":
                    ((AdInterstitial) adObject).setActivity(this.activity);
                    if (!this.deeplinkTipSet) {
                        ((AdInterstitial) adObject).setDeeplinkShowTips(this.deeplinkTip);
                    }

                    ((AdInterstitial) adObject).showAd();
                    break;
                case "tick_native":
                    TickAPNative nativeAd = (TickAPNative) this.getChosenAd().ad;
                    Log.e(TAG, "doShowStuff: Tick isVideo : " + nativeAd.isVideoAd());
                    if (!this.deeplinkTipSet) {
                        nativeAd.setDeeplinkTips(this.deeplinkTip);
                    }

                    // Video native ads get the full-screen video dialog with countdown, skip and
                    // volume controls; other native ads get the plain native dialog.
                    if (nativeAd.isVideoAd()) {
                        this.showTickNativeDialog(nativeAd);
                    } else {
                        this.showNativeDialog((APNativeBase) this.getChosenAd().ad);
                    }
                    break;
                case "appicplay":
                    APIAPNative aPIAPNative = (APIAPNative) this.getChosenAd().ad;
                    if (!this.deeplinkTipSet) {
                        aPIAPNative.setDeeplinkTips(this.deeplinkTip);
                    }

                    // An appicplay video runs in its own APIVideoADActivity, started from the
                    // application context with the mute flag, and the video-start events are
                    // reported right away. Image ads use the native dialog instead.
                    if (aPIAPNative.getApiAd().isVideo()) {
                        aPIAPNative.onShow();
                        APIVideoADActivity.start(APCore.getContext(), aPIAPNative, this.getSlotID(), true, this.mute);
                        APAdInterstitial.this.reportEvent(APAdInterstitial.this.getChosenAd().name, APAdInterstitial.this.getChosenAd().params.slotId, APBaseAD.ADEvent.AD_EVENT_VIDEO_START);
                        APAdInterstitial.this.reportSlotEvent(APBaseAD.ADEventForSlot.AD_EVENT_VIDEO_START);
                    } else {
                        this.showNativeDialog((APNativeBase) this.getChosenAd().ad);
                    }
                    break;
                // The video interstitial receives the activity and mute flag before showAd. There
                // is no break because this is the last case.
                case "tick_video_interstitial":
                    if (!this.deeplinkTipSet) {
                        ((AdVideo) adObject).setDeeplinkShowTips(this.deeplinkTip);
                    }

                    ((AdVideo) adObject).setActivity(this.activity);
                    ((AdVideo) adObject).setMute(this.mute);
                    ((AdVideo) adObject).showAd();
            }
            // The shown ad leaves the loaded list, so the next load and present pick the new one.
            this.removeLoadedAd(this.getChosenAd());

            // Not after a dialog that has already reported PresentFail.
            if (this.interstitialListener != null && !this.presentFailed) {
                this.interstitialListener.onApAdInterstitialPresentSuccess(this);
            }

        }
    }

    private void showTickNativeDialog(final TickAPNative nativeAd) {
        // Builds a full-screen, non-cancelable dialog around a new InterstitialViewHolder and
        // stores the holder in nativeVideoView for the progress and download callbacks. The close
        // view dismisses the dialog and then calls notifyDismiss. Any exception while building or
        // showing is logged and reported as ERROR_ACTIVITY_DESTROYED.
        try {
            final Dialog tickNativeDialog = new Dialog(this.activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            tickNativeDialog.setCancelable(false);
            tickNativeDialog.setCanceledOnTouchOutside(false);
            FrameLayout cv = new FrameLayout(this.activity);
            this.nativeVideoView = new InterstitialViewHolder(this.activity, nativeAd, this.mute);
            InterstitialViewHolder holder = this.nativeVideoView;
            View.OnClickListener closeListener = new View.OnClickListener() {
                public void onClick(View view) {
                    tickNativeDialog.dismiss();
                    APAdInterstitial.this.notifyDismiss();
                }
            };
            // The layout and its bindings are built only when the holder has no root view yet. The
            // attach and show steps after this block run either way.
            if (holder.rootView == null) {
                holder.markView = SplashAdMarkView.createSplashAdMark();
                View view = LayoutInflater.from(holder.context).inflate(IdentifierGetter.getLayoutIdentifier(holder.context, "appicplay_interstitial_video"), cv, false);
                holder.rootLayout = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(holder.context, "appic_interstitial_video_portrait_rootLayout"));
                holder.adContainer = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(holder.context, "appic_interstitial_video_portrait_ad_container"));
                holder.appInfoContainer = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(holder.context, "appic_interstitial_video_portrait_app_info_view"));
                holder.markContainer = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(holder.context, "appic_interstitial_video_portrait_bottom_mark_view"));
                holder.bottomAppInfoContainer = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(holder.context, "appic_interstitial_video_portrait_bottom_app_info_view"));
                holder.closeView = view.findViewById(IdentifierGetter.getIDIdentifier(holder.context, "appic_interstitial_video_closeView"));
                holder.skipButton = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(holder.context, "appic_interstitial_video_skipBtn"));
                holder.volumeView = (ImageView) view.findViewById(IdentifierGetter.getIDIdentifier(holder.context, "appic_interstitial_video_volumeView"));
                holder.countdownView = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(holder.context, "appic_interstitial_video_countdownView"));
                holder.rootView = view;
                if (holder.nativeAd instanceof TickAPNative) {
                    // The video is scaled to the screen width. videoHeight is its height at that
                    // scale, and remainingHeight is the space left below it.
                    int[] videoSize = ((AdNative) ((TickAPNative) holder.nativeAd).getAdObject()).doGetVideoSize();
                    float scale = (float) holder.screenWidth / videoSize[0];
                    int videoHeight = Math.round(videoSize[1] * scale);
                    float remainingHeight = holder.screenHeight - videoHeight;
                    holder.markView = SplashAdMarkView.createSplashAdMark();
                    holder.rootLayout.setVisibility(View.VISIBLE);
                    // The ratio decides the layout only when title, description, icon and action
                    // text are all present. Otherwise the video takes the full screen height with
                    // the mark over it, the app info view is still added to the top container, and
                    // no container is bound.
                    if (holder.nativeAd.getSafeTitle() != null && holder.nativeAd.getSafeDesc() != null && holder.nativeAd.getSafeIconUrl() != null && holder.nativeAd.getSafeActionText() != null) {
                        // Example on a 1080 x 2340 screen: a 1280 x 720 video scales by 0.84375 to
                        // a height of 608, leaving 1732, so the ratio is about 0.35 and the app
                        // info sits under the video. A 720 x 1280 video scales by 1.5 to 1920,
                        // leaving 420, so the ratio is about 4.57 and the bottom layout is used.
                        float ratio = (float) (videoHeight * 1.0 / remainingHeight);
                        holder.adContainer.setVisibility(View.VISIBLE);
                        // the app info goes under the video when enough space is left below it
                        if (ratio >= 0.0F && ratio < 2.6) {
                            holder.appInfoContainer.setVisibility(View.VISIBLE);
                            AppInfoViewD appInfo = new AppInfoViewD(holder.context, holder.nativeAd);
                            holder.appInfoContainer.addView(appInfo.getView(holder.appInfoContainer));
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, videoHeight);
                            holder.adContainer.addView(((TickAPNative) holder.nativeAd).getVideoView(), params);
                            holder.adContainer.addView(holder.markView, SplashAdMarkView.createSplashAdMarkLayoutParams());
                            holder.nativeAd.bindContainer(holder.appInfoContainer);
                        } else {
                            // In this layout the video gets the full screen height, and the mark
                            // goes into its own container instead of over the video.
                            holder.appInfoContainer.setVisibility(View.GONE);
                            holder.bottomAppInfoContainer.setVisibility(View.VISIBLE);
                            holder.markContainer.setVisibility(View.VISIBLE);
                            AppInfoViewD appInfo = new AppInfoViewD(holder.context, holder.nativeAd);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, holder.screenHeight);
                            holder.adContainer.addView(((TickAPNative) holder.nativeAd).getVideoView(), params);
                            holder.bottomAppInfoContainer.addView(appInfo.getView(holder.bottomAppInfoContainer));
                            holder.markContainer.addView(holder.markView);
                            holder.nativeAd.bindContainer(holder.bottomAppInfoContainer);
                        }
                    } else {
                        holder.adContainer.setVisibility(View.VISIBLE);
                        AppInfoViewD appInfo = new AppInfoViewD(holder.context, holder.nativeAd);
                        holder.appInfoContainer.addView(appInfo.getView(holder.appInfoContainer));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, holder.screenHeight);
                        holder.adContainer.addView(((TickAPNative) holder.nativeAd).getVideoView(), params);
                        holder.adContainer.addView(holder.markView, SplashAdMarkView.createSplashAdMarkLayoutParams());
                    }
                    // In landscape the root layout is bound too, after any container bound above.
                    if (!CoreUtils.isActivityPortrait(holder.context)) {
                        holder.nativeAd.bindContainer(holder.rootLayout);
                    }
                    ((TickAPNative) holder.nativeAd).setMute(holder.muted);
                }
                holder.skipButton.setOnClickListener(new SkipClickListener(holder));
                holder.volumeView.setOnClickListener(new VolumeClickListener(holder));
                holder.closeView.setOnClickListener(closeListener);
                holder.handler.sendEmptyMessageDelayed(10001, 5000L);
                AdConfig.load(holder.context);
                String muteImageUrl = AdConfig.getVoiceImageUrl();
                String unmuteImageUrl = AdConfig.getSilentVoiceImageUrl();
                MaterialLoader.loadBitmapList(holder.context, new ImagesLoadCallback(holder), muteImageUrl, unmuteImageUrl);
                // The video controller's mute state is set from holder.muted, which came from
                // setMute before presentation.
                if (holder.muted) {
                    holder.nativeAd.getSafeVideoController().mute();
                } else {
                    holder.nativeAd.getSafeVideoController().unmute();
                }
            }
            cv.addView(holder.rootView);
            tickNativeDialog.setContentView(cv);
            // The activity is checked only after the dialog is built. A dead activity reports
            // ERROR_ACTIVITY_DESTROYED, and then neither onShow nor show is called.
            if (!ActivityUtils.isActivityAlive(this.activity)) {
                this.notifyPresentFail(ERROR_ACTIVITY_DESTROYED, ACTIVITY_DESTROYED);
            } else {
                nativeAd.onShow();
                if (!tickNativeDialog.isShowing()) {
                    tickNativeDialog.show();
                }

            }
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
            this.notifyPresentFail(ERROR_ACTIVITY_DESTROYED, ACTIVITY_DESTROYED);
        }
    }

    // Tells whether the call comes from the fail callback of an APInterstitialADListener.
    private static boolean isCalledFromListenerFail() {
        boolean calledFromFail = false;

        try {
            // Walks the current stack and resolves each frame's class by name. A frame counts only
            // if its class is APInterstitialADListener or a subtype of it and its method is named
            // fail. Classes that cannot be loaded are logged and skipped, so the result is false
            // when no frame matches.
            StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
            Class clazz = APInterstitialADListener.class;
            StackTraceElement[] elements = stackTraceElements;
            int length = stackTraceElements.length;

            for (int index = 0; index < length; ++index) {
                StackTraceElement e = elements[index];
                String className = e.getClassName();
                Class reflectClazz = null;

                try {
                    reflectClazz = Class.forName(className);
                } catch (Exception ex) {
                    LogUtils.w(TAG, ex.toString());
                }

                if (reflectClazz != null && clazz.isAssignableFrom(reflectClazz) && e.getMethodName().equals("fail")) {
                    calledFromFail = true;
                    break;
                }
            }
        } catch (Exception ex) {
            LogUtils.w(TAG, ex.toString());
        }

        return calledFromFail;
    }

    private boolean isChosenAdReady() {
        // The result is false once the impression was sent or when no ad is chosen. For tick and
        // tick_video_interstitial it then asks the core ad's isReady; any other platform counts as
        // ready.
        boolean ready = !APAdInterstitial.this.impressionSent && APAdInterstitial.this.getChosenAd() != null;
        if (ready) {
            switch (APAdInterstitial.this.getChosenAd().name) {
                case "tick":
                    ready = ((AdInterstitial) APAdInterstitial.this.getChosenAd().ad).isReady();
                    break;
                case "tick_video_interstitial":
                    ready = ((AdVideo) APAdInterstitial.this.getChosenAd().ad).isReady();
                    break;
                default:
                    break;
            }
        }

        return ready;
    }

    private void showNativeDialog(final APNativeBase nativeAd) {
        try {
            // Shows a native ad in a dialog themed with the appic_interstitial style. The holder
            // builds the ad view and wires its close view to a listener that dismisses the dialog
            // and then calls notifyDismiss. The view is sized to the activity's full screen.
            final Dialog nativeDialog = new Dialog(this.activity, IdentifierGetter.getStyleIdentifier(APCore.getContext(), "appic_interstitial"));
            nativeDialog.setCancelable(false);
            nativeDialog.setCanceledOnTouchOutside(false);
            FrameLayout container = new FrameLayout(this.activity);
            NativeInterstitialViewHolder holder = new NativeInterstitialViewHolder(this.activity, nativeAd);
            View adView = holder.getView(container, new View.OnClickListener() {
                public void onClick(View view) {
                    nativeDialog.dismiss();
                    APAdInterstitial.this.notifyDismiss();
                }
            });
            container.addView(adView, CoreUtils.getScreenWidth(this.activity), CoreUtils.getScreenHeight(this.activity));
            nativeDialog.setContentView(container);
            // Same order as the video dialog: build first, then check the activity, then call
            // onShow and show.
            if (!ActivityUtils.isActivityAlive(this.activity)) {
                this.notifyPresentFail(ERROR_ACTIVITY_DESTROYED, ACTIVITY_DESTROYED);
            } else {
                nativeAd.onShow();
                if (!nativeDialog.isShowing()) {
                    nativeDialog.show();
                }

            }
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
            this.notifyPresentFail(ERROR_ACTIVITY_DESTROYED, ACTIVITY_DESTROYED);
        }
    }

    private void attachNativeView(final ViewGroup group, final APNativeBase apNativeBase) {
        // Attaches the native view once the group has a width. Example: called before layout, with
        // width 0 and the group visible, it posts itself and tries again after the next layout
        // pass; a group that is not visible gets no retry. With width 720 the view is built for
        // 720, replaces the group's children, and onShow is called.
        if (group.getWidth() > 0) {
            View nativeView = apNativeBase.getView(group, group.getWidth());
            group.removeAllViews();
            group.addView(nativeView);
            apNativeBase.onShow();
        } else if (group != null && group.getVisibility() == View.VISIBLE) {
            group.post(new Runnable() {
                public void run() {
                    APAdInterstitial.this.attachNativeView(group, apNativeBase);
                }
            });
        }

    }

    @Override
    public void destroy() {
        // Base cleanup runs first. Then each loaded ad is released: native ones get onDestroy and
        // tick ones get destroyAd. An exception ends the loop early, but the loaded list is still
        // cleared and the callbacks unregistered.
        super.destroy();

        try {
            for (ADPlatform ad : APAdInterstitial.this.loadedAds) {
                if (ad.ad instanceof APNativeBase) {
                    ((APNativeBase) ad.ad).onDestroy();
                }

                switch (ad.name) {
                    case "tick":
                        ((AdInterstitial) ad.ad).destroyAd();
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "destroy exception ");
        }

        APAdInterstitial.this.loadedAds.clear();
        // activity is null when the slot was never presented, so there is nothing to unregister.
        if (this.activity != null) {
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }

        this.deeplinkTipSet = false;
        this.activity = null;
        this.mute = false;
    }

    @Override
    public final void onLoadSuccessFallback() {
        // After the base handling, notifyLoadSuccess reports to the listener and sets adLoaded.
        super.onLoadSuccessFallback();
        this.notifyLoadSuccess();
    }

    @Override
    public final void onLoadFailed(int code, String message) {
        // load also uses this path for a duplicate request.
        super.onLoadFailed(code, message);
        this.notifyLoadFail(code, message);
    }

    @Override
    public final void onClickFallback() {
        super.onClickFallback();
        // The click reaches the listener only after the base handling.
        if (this.interstitialListener != null) {
            this.interstitialListener.onApAdInterstitialClick(APAdInterstitial.this);
        }

    }


    private void notifyLoadSuccess() {
        if (this.interstitialListener != null) {
            // adLoaded is set after the listener call. A listener that calls presentWithActivity
            // from inside onApAdInterstitialLoadSuccess still sees it false and gets a
            // PresentFail.
            this.interstitialListener.onApAdInterstitialLoadSuccess(this);
            this.adLoaded = true;
        }

    }

    private void notifyLoadFail(int code, String message) {
        if (this.interstitialListener != null) {
            this.interstitialListener.onApAdInterstitialLoadFail(this, new APAdError(code, message));
        }

    }

    private void notifyPresentSuccess() {
        if (this.interstitialListener != null) {
            this.interstitialListener.onApAdInterstitialPresentSuccess(this);
        }

    }

    private void notifyPresentFail(int code, String message) {
        // Unlike the flags in the other notify methods, this one is set even when there is no
        // listener, so onShowInternal still skips its success report.
        this.presentFailed = true;
        if (this.interstitialListener != null) {
            this.interstitialListener.onApAdInterstitialPresentFail(this, new APAdError(code, message));
        }

    }

    private void notifyClick() {
        if (this.interstitialListener != null) {
            this.interstitialListener.onApAdInterstitialClick(this);
        }

    }

    private void notifyDidPresentLanding() {
        if (this.interstitialListener != null) {
            this.interstitialListener.onApAdInterstitialDidPresentLanding(this);
        }

    }

    private void notifyDidDismissLanding() {
        if (this.interstitialListener != null) {
            this.interstitialListener.onApAdInterstitialDidDismissLanding(this);
            // Clearing the flag keeps a later resume of the presenting activity from reporting
            // both dismissals a second time.
            this.landingShowing = false;
        }

    }

    private void notifyWillEnterBackground() {
        if (this.interstitialListener != null) {
            this.interstitialListener.onApAdInterstitialApplicationWillEnterBackground(this);
        }

    }

    /**
     * Reports the ad as dismissed and clears adLoaded, so load can run again. Every close path,
     * skip, completion and failed ad event ends here.
     */
    private void notifyDismiss() {
        if (this.interstitialListener != null) {
            this.interstitialListener.onAPAdInterstitialDismiss(this);
            this.adLoaded = false;
        }

    }

}
