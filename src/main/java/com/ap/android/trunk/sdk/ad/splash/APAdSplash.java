/*
 * Loads a splash ad from the "appicplay" or "tick" platform through the APBaseAD request flow,
 * then shows it in a view with a countdown and reports each stage to an APAdSplashListener. A
 * caller either calls load() and, after load success, presentWithViewContainer() or
 * getSplashView(), or calls loadAndPresentWithViewContainer(), which shows the ad as soon as
 * onLoadInternal runs. The base class starts each platform through onPlatformLoadStarted, and the
 * platform loaders answer with onPlatformSuccess or onPlatformFailed. SplashAdView holds the
 * layout settings and the countdown timer. Its finish callback and a hidden WindowFocusView both
 * end in notifyDismiss, which clears the load and present flags so a new load can start.
 */
package com.ap.android.trunk.sdk.ad.splash;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ap.android.trunk.sdk.ad.APAD;
import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.api.APIADLoader;
import com.ap.android.trunk.sdk.ad.listener.APAdSplashListener;
import com.ap.android.trunk.sdk.ad.utils.AdAuxiliaryUtils;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.ad.utils.SplashAdView;
import com.ap.android.trunk.sdk.ad.utils.ViewVisibilityUtils;
import com.ap.android.trunk.sdk.ad.widget.WindowFocusView;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.ad.AdSplash;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A <code>APAdSplash</code> instance is used to load and show(optional when load) ads from AP.
 *
 */
public class APAdSplash extends APBaseAD {
    private static final String TAG = "APAdSplash";

    /**
     * Every notify method checks this for null, so a null listener silently drops all callbacks.
     */
    APAdSplashListener listener;
    //----------------------各种flag标识---------------------//
    /**
     * 是否load过广告。即load()是否调用过
     */
    private boolean loadRequested = false;
    /**
     * 是否调用了loadAndPresentWithViewContainer，加载完成后立即展示
     */
    private boolean presentPending = false;
    /**
     * 广告是否被展示过
     */
    private boolean presented = false;
    /**
     * 广告view是否已生成
     */
    private boolean viewCreated = false;
    /**
     * 手机是否横屏
     */
    private boolean isLandscape = false;
    /**
     * 是否设置了底部Logo和按钮
     */
    private boolean bottomLayoutSet = false;
    /**
     * Logo和按钮是否覆盖在广告上面（true表示直接覆盖在广告上，false表示放在广告下面）
     */
    private boolean bottomLayoutCovers;

    //----------------------配置相关---------------------//
    /**
     * 开屏展示的秒数
     */
    private int timeoutSeconds = 5;
    /**
     * 开屏请求超时时间
     */
    private int requestTimeoutSeconds = 3;

    /**
     * 容器view
     */
    ViewGroup container;

    /**
     * Kept so the tip can be applied later, when a view is built for the chosen ad, if no ad was
     * chosen when the setter ran.
     */
    private String mDeeplinkTip;

    /**
     * Attached to every hidden WindowFocusView built by createCountdownView. Nothing happens until
     * visible is true, which only a click sets. Losing focus after a click pauses the countdown.
     * Regaining focus ends the splash: if the tick landing page was reported shown, its dismissal
     * is reported first.
     */
    private WindowFocusView.FocusListener mSplashHelperListener = new WindowFocusView.FocusListener() {
        @Override
        public void onFocusChanged(boolean direct) {
            if (direct && visible) {
                if (renderFlag) {
                    notifyDismissLanding();
                }
                // Dismissal is posted to the main looper, so it runs as a later message on the
                // main thread rather than inside this focus callback.
                new Handler(APCore.getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDismiss();
                    }
                });
                return;
            } else if (!direct && visible) {
                // The timer stays paused while another window holds focus after the click.
                splashHelper.stopTimer();
            }
        }
    };

    /**
     * 落地页是否已展示，用于在返回时通知落地页关闭
     */
    boolean renderFlag = false;

    /**
     * 曝光的flag，用于判断tick广告是否曝光
     */
    boolean impressionFlag;

    /**
     * Owns the custom skip view, logo, background, duration and countdown timer, and builds the
     * splash layouts used by both present paths.
     */
    SplashAdView splashHelper;

    /**
     * Set true only on a click callback and cleared in notifyDismiss; it arms the focus listener.
     */
    boolean visible = false;

    /**
     * Set when a deeplink starts or on tick callback 200001; cleared when a platform load starts
     * and on dismiss.
     */
    boolean inBackground = false;

    static {
        // Runs once when the class is first loaded, so the ad manager is initialized before any
        // instance asks it for a platform ad.
        if (!AdAuxiliaryUtils.isInitialized()) {
            AdManager.init(APCore.getContext());
        }
    }

    /**
     * Sets up the slot, checks the stored configuration and wires the SplashAdView callbacks to
     * this ad's notify methods.
     */
    @Keep
    public APAdSplash(String slotID, APAdSplashListener listener) {
        // Registers the slot with the base class as a splash ad type, tagged "ad_splash".
        super(slotID, ADType.AD_TYPE_SPLASH.value, "", "", "ad_splash");
        this.listener = listener;

        // The listener is already assigned, so a missing CoreConfig or empty config manager is
        // reported as a load failure during construction, before load() can be called. Only one
        // failure is sent because of the else-if.
        if (!CoreUtils.loadConfigFromLocal(APCore.getContext(), "CoreConfig").isNotEmpty()) {
            notifyLoadFail(ErrorCodes.AD_ERROR_NO_PRELIMINARY_RUN);
        } else if (!getConfigManager().isNotEmpty()) {
            notifyLoadFail(ErrorCodes.AD_ERROR_NO_PRELIMINARY_RUN);
        }

        // The request timer keeps running after a platform succeeds: it calls onLoadInternal once
        // every platform has called back, or when it runs out.
        timerCancelOnLoad = false;
        // The orientation is captured once here; both present methods fail if the device is
        // rotated differently when they run.
        isLandscape = (CoreUtils.isPhoneInLandscape(APCore.getContext()));

        // Skip clicks go only to a chosen tick ad, each countdown tick is forwarded as time left,
        // and the end of the countdown dismisses the splash.
        splashHelper = new SplashAdView(new SplashAdView.SplashAdListener() {
            @Override
            public void onSkipClicked() {
                if (getChosenAd().name == "tick") {
                    AdSplash adSplash = (AdSplash) getChosenAd().ad;
                    adSplash.onSkipClick();
                }
            }

            @Override
            public void onCountdown(int countdownSeconds) {
                // The int widens to the long parameter of notifyTimeLeft.
                notifyTimeLeft(countdownSeconds);
            }

            @Override
            public void onFinished() {
                notifyDismiss();
            }
        });
    }

    /**
     * Runs the same two configuration checks as the constructor, returning after the first failure
     * so the listener gets at most one callback.
     */
    private void checkConfigAvailable() {
        if (!CoreUtils.loadConfigFromLocal(APCore.getContext(), "CoreConfig").isNotEmpty()) {
            notifyLoadFail(ErrorCodes.AD_ERROR_NO_PRELIMINARY_RUN);
            return;
        }

        if (!getConfigManager().isNotEmpty()) {
            notifyLoadFail(ErrorCodes.AD_ERROR_NO_PRELIMINARY_RUN);
            return;
        }
    }

    //----------------------自定义Logo和按钮---------------------//

    /**
     * 设置自定义的关闭按钮view
     *
     * @param closeButtonView 自定义的关闭按钮view
     */
    @Keep
    public void setSplashCloseButtonView(View closeButtonView) {
        // A null view is rejected with a log, and any earlier custom skip view stays in place.
        if (closeButtonView == null) {
            Log.e(TAG, "Custom skip button to view cannot be empty.");
            return;
        }
        // Both the flag and the view are set, so the helper sees the custom skip as present.
        splashHelper.hasCustomSkip = true;
        splashHelper.customSkipView = closeButtonView;
    }

    /**
     * 设置自定义按钮的位置
     *
     * @param layoutParams FrameLayout.LayoutParams的实例，用于设置按钮的位置
     */
    @Keep
    public void setSplashCloseButtonPosition(FrameLayout.LayoutParams layoutParams) {
        if (layoutParams == null) {
            Log.e(TAG, "Custom skip button position cannot be empty.");
            return;
        }
        // Used by splashHelper to place the custom skip view; a null value is rejected and the
        // previous parameters stay in place.
        splashHelper.customSkipParams = layoutParams;
    }

    /**
     * 设置屏幕底部的Logo图和按钮
     *
     * @param bottomLayoutView  用于显示屏幕下面部分的自定义Logo图和下面的按钮
     * @param bottomLayoutCover 用于表示Logo和按钮是否覆盖在广告上面（true表示直接覆盖在广告上，false表示放在广告下面）
     */
    @Keep
    public void setSplashBottomLayoutView(View bottomLayoutView, boolean bottomLayoutCover) {
        // A null view is ignored, so any earlier bottom layout stays set.
        if (bottomLayoutView != null) {
            // When the layout does not cover the ad, loadTickAd requests a tick ad only 80% of the
            // screen height tall.
            bottomLayoutCovers = bottomLayoutCover;
            bottomLayoutSet = true;

            splashHelper.logoFill = bottomLayoutCover;
            splashHelper.logoView = bottomLayoutView;
        }
    }

    /**
     * 给Splash设置背景图
     */
    @Keep
    public void setSplashBackgroundColor(Bitmap bitmap) {
        // This overload sets a background image despite its name; a null bitmap leaves the
        // previous one.
        if (bitmap != null) {
            splashHelper.backgroundBitmap = bitmap;
        }
    }

    /**
     * 给Splash设置背景色
     */
    @Keep
    public void setSplashBackgroundColor(int color) {
        // Zero is skipped, so fully transparent black cannot be set and the previous color stays.
        if (color != 0) {
            splashHelper.backgroundColor = color;
        }
    }

    /**
     * 设置开屏间隔，可设置区间为[3,5]，单位s
     */
    @Keep
    public boolean setSplashShowInterval(int interval) {
        // Accepted range is 3..5 seconds inclusive. Example: 4 gives timeoutSeconds 4 and
        // durationMs 4000.
        if (interval < 3) {
            Log.e(TAG, "Splash show interval minimum 3 seconds.");
            return false;
        } else if (interval > 5) {
            Log.e(TAG, "Splash show interval maximum 5 seconds.");
            return false;
        } else {
            timeoutSeconds = interval;
            // The same value is also passed to the tick ad as its countdown in buildTickView.
            splashHelper.durationMs = timeoutSeconds * 1000;
            return true;
        }
    }

    /**
     * 设置开屏加载超时时间，需大于0，单位s
     */
    @Keep
    public boolean setSplashMaxLoadInterval(int maxLoadInterval) {
        // Zero and negative values are refused and the previous value (3 by default) is kept.
        if (maxLoadInterval <= 0) {
            Log.e(TAG, "Splash load interval minimum 3 seconds.");
            return false;
        }
        // Copied into loadTimeout at the next load() or loadAndPresentWithViewContainer() call.
        requestTimeoutSeconds = maxLoadInterval;

        return true;
    }

    /**
     * 设置deeplink引导提示语
     *
     * @param deeplinkTip 提示语
     */
    @Keep
    public void setDeeplinkTipWithTitle(String deeplinkTip) {
        // Any exception is logged and swallowed; the tip may already be stored when it happens.
        try {
            if (deeplinkTip != null && deeplinkTip.length() > 0) {
                mDeeplinkTip = deeplinkTip;
                // With no ad chosen yet the tip is only stored, and is applied when the view is
                // built.
                if (getChosenAd().ad == null) {
                } else if (getChosenAd().name == "appicplay") {
                    getChosenAd();
                    // The tip is set through a static APIAD call rather than on the ad instance.
                    APIAD.setDeepLinkTip(mDeeplinkTip);
                } else
                    ((AdSplash) getChosenAd().ad).setDeeplinkShowTips(mDeeplinkTip);
            }

        } catch (Exception e) {
            LogUtils.w(TAG, "setDeeplinkTipWithTitle exception.", e);
        }
    }

    /**
     * True only for a non-null, non-empty tip.
     */
    private boolean hasDeeplinkTip() {
        try {
            if (mDeeplinkTip == null || mDeeplinkTip.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 开始加载开屏广告
     */
    @Keep
    public void load() {
        // While a load-and-present request is pending, another load is refused with "51003".
        if (presentPending) {
            notifyLoadFailed("51003");
            return;
        }
        // A new request, also after a dismiss. Its reset re-reads the base timeout, so the splash
        // timeout is set after it, before the posted startLoad() runs.
        reloadNow();

        // A value that is not positive falls back to the splash wait time from the freshly loaded
        // AdConfig.
        if (requestTimeoutSeconds <= 0) {
            AdConfig.load(APCore.getContext());
            loadTimeout = AdConfig.getSplashWaitTime();
        } else {
            loadTimeout = requestTimeoutSeconds;
        }
        // Set before startLoad() so a later loadAndPresentWithViewContainer() call is rejected.
        loadRequested = true;

        // A request event is reported on each accepted call.
        reportSlotEvent(ADEventForSlot.AD_EVENT_REQUEST);
    }

    /**
     * 展示开屏广告
     */
    @Keep
    public void presentWithViewContainer(ViewGroup group) {
        // Presenting before a successful load fails without touching the container.
        if (!loaded) {
            notifyPresentFail(ErrorCodes.AD_ERROR_AD_NOT_LOADED);
            return;
        }

        // A load-and-present in progress or a view already built by getSplashView blocks this
        // call.
        if (presentPending || viewCreated) {
            notifyPresentFail(ErrorCodes.AD_ERROR_DUPLICATE_PRESENT);
            return;
        }

        this.container = group;
        // The container is emptied so only the splash views added by the show path remain.
        this.container.removeAllViews();
        // Set before the orientation check, so even a failed orientation blocks getSplashView and
        // loadAndPresent until dismiss.
        presented = true;

        if (isLandscape != CoreUtils.isPhoneInLandscape(APCore.getContext())) {
            notifyPresentFail(ErrorCodes.AD_ERROR_SCREEN_ORIENTATION_IN_COMPATIBLE);
            return;
        }

        // Showing starts only if the base class has not already recorded an impression.
        if (!impressionSent) {
            showAd2();
        }
    }

    /**
     * Builds a full-size FrameLayout for the caller to attach; the visibility check, render and
     * present callbacks wait until the frame is attached to a window.
     */
    @Keep
    public View getSplashView() {
        if (!loaded) {
            notifyAssembleViewFail(ErrorCodes.AD_ERROR_AD_NOT_LOADED);
            return null;
        }

        if (presented || presentPending) {
            notifyAssembleViewFail(ErrorCodes.AD_ERROR_DUPLICATE_PRESENT);
            return null;
        }
        // Set before the platform switch, so it stays true even when an unknown platform makes
        // this return null.
        viewCreated = true;

        FrameLayout frameLayout = new FrameLayout(APCore.getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Only the two names from getPlatformNames build a view; any other chosen name returns
        // null.
        switch (getChosenAd().name) {
            case "appicplay":
                final APIAD appIAd = (APIAD) getChosenAd().ad;
                // The layout is built with true here and false in onShowInternal.
                View adView = splashHelper.buildImageLayout(appIAd.largeImage, true);
                // 判断deeplink文案
                if (hasDeeplinkTip()) {
                    APIAD.setDeepLinkTip(mDeeplinkTip);
                }
                appIAd.bindView(null, adView);
                // The hidden focus view is added first, so a dismissal can follow a click even in
                // this standalone view.
                frameLayout.addView(createCountdownView());
                frameLayout.addView(splashHelper.createSplashView(isLandscape, true));
                // On attach, the view passed to onAppicplayViewAttached is the frame itself, so
                // visibility is checked for the whole frame.
                frameLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        onAppicplayViewAttached(v);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        //Nothing to do
                    }
                });
                break;
            case "tick":
                frameLayout.addView(createCountdownView());

                // Passing true lets the helper handle the content as a view the caller attaches
                // later.
                View contentView = buildTickView(true);
                frameLayout.addView(contentView);
                frameLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        onTickViewAttached(v);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        //Nothing to do
                    }
                });
                break;
            default:
                return null;
        }

        return frameLayout;
    }

    /**
     * 加载并展示开屏广告
     */
    @Keep
    public void loadAndPresentWithViewContainer(ViewGroup group) {
        // Refused once load() has been called or an ad has been presented, until notifyDismiss
        // clears those flags.
        if (loadRequested || presented) {
            notifyLoadFail(ErrorCodes.AD_ERROR_DUPLICATE_REQUEST);
            return;
        }
        // The orientation is checked before the container is cleared, so a failed call leaves the
        // caller's views in place.
        if (isLandscape != CoreUtils.isPhoneInLandscape(APCore.getContext())) {
            notifyPresentFail(ErrorCodes.AD_ERROR_SCREEN_ORIENTATION_IN_COMPATIBLE);
            return;
        }
        this.container = group;
        group.removeAllViews();

        // Same timeout choice as load(): the setter value when positive, otherwise the AdConfig
        // splash wait time.
        if (requestTimeoutSeconds <= 0) {
            AdConfig.load(APCore.getContext());
            loadTimeout = AdConfig.getSplashWaitTime();
        } else {
            loadTimeout = requestTimeoutSeconds;
        }

        // Makes onLoadInternal show the ad right away and blocks load(),
        // presentWithViewContainer() and getSplashView() meanwhile.
        presentPending = true;
        // Unlike load(), this calls startLoad() directly instead of reloadNow().
        startLoad();
        reportSlotEvent(ADEventForSlot.AD_EVENT_REQUEST);
    }

    @Override
    public final List<String> getPlatformNames() {
        // Both names are handled in onPlatformLoadStarted, getSplashView and onShowInternal.
        return Arrays.asList("appicplay", "tick");
    }

    @Override
    public final void onPlatformLoadStarted(final String platformName, final ADParams params) {
        // The base handling runs first, then the background flag is cleared for the new request.
        super.onPlatformLoadStarted(platformName, params);
        inBackground = false;

        // A new Handler uses the calling thread's looper, so each platform load runs as a later
        // message on that thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                switch (platformName) {
                    case "appicplay":
                        loadAppicplayAd(params);
                        break;
                    case "tick":
                        loadTickAd(params);
                        break;
                    default:
                        // Unknown names fail at once with weight -1 and no ad object.
                        onPlatformFailed(new ADPlatform(-1, platformName, null, requestId, params), NO_PLATFORM_AVAILABLE);
                }
            }
        });
    }

    /**
     * Fills the caller's container directly; unlike getSplashView, the visibility check runs right
     * after the views are added.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public final void onShowInternal() {
        // Guards against showing twice or after destroy.
        if (impressionSent || destroyed) return;

        // The container's current size is handed to the helper as the layout bounds.
        int width = container.getWidth();
        int height = container.getHeight();
        splashHelper.viewHeight = height;
        splashHelper.viewWidth = width;
        splashHelper.viewRatio = splashHelper.viewWidth / splashHelper.viewHeight;
        switch (getChosenAd().name) {
            case "appicplay":
                final APIAD appIAd = (APIAD) getChosenAd().ad;
                // 判断deeplink文案
                if (hasDeeplinkTip()) {
                    APIAD.setDeepLinkTip(mDeeplinkTip);
                }
                // Passing false marks this as a direct show rather than a built view.
                appIAd.bindView(null, splashHelper.buildImageLayout(appIAd.largeImage, false));
                container.addView(createCountdownView());
                View appicplayView = splashHelper.createSplashView(isLandscape, true);
                container.addView(appicplayView);
                // The splash view is checked immediately, since it was just added to a container
                // the caller supplied.
                onAppicplayViewAttached(appicplayView);
                break;

            case "tick":
                container.addView(createCountdownView());

                View contentView = buildTickView(false);
                container.addView(contentView);
                onTickViewAttached(contentView);
                break;
        }
    }

    /**
     * Applies the deeplink tip and countdown seconds to the tick ad, hands its view to the helper
     * and returns the splash layout wrapping it.
     */
    private View buildTickView(boolean isTmp) {
        AdSplash adSplash = (AdSplash) getChosenAd().ad;
        // 判断deeplink文案
        if (hasDeeplinkTip()) {
            adSplash.setDeeplinkShowTips(mDeeplinkTip);
        }

        // Example: after setSplashShowInterval(4), the tick ad counts down 4 seconds, matching the
        // 4000 ms helper timer.
        adSplash.setCountDownTime(timeoutSeconds);
        splashHelper.setContentView(adSplash.getView(), isTmp);

        return splashHelper.createSplashView(isLandscape, false);
    }

    /**
     * A visible view reports render and present success and starts the countdown; an invisible one
     * reports a present failure, which also marks the load failed.
     */
    private void onAppicplayViewAttached(View adView) {
        if (ViewVisibilityUtils.isViewVisible(adView)) {
            notifyRenderSuccess();
            // For appicplay, present success is reported here; tick reports it only on its
            // impression callback 10001.
            notifyPresentSuccess();
            splashHelper.timer.start();
        } else {
            notifyPresentFail(ErrorCodes.AD_ERROR_AD_VIEW_INVISIBLE);
        }
    }

    /**
     * A visible tick view reports render events at slot and platform level and starts the
     * countdown; present success waits for the tick impression.
     */
    private void onTickViewAttached(View adView) {
        if (ViewVisibilityUtils.isViewVisible(adView)) {
            reportSlotEvent(ADEventForSlot.AD_EVENT_RENDER);
            reportEvent(getChosenAd().name, getChosenAd().params.slotId, ADEvent.AD_EVENT_RENDER);
            notifyRenderSuccess();
            splashHelper.timer.start();
        } else {
            notifyPresentFail(ErrorCodes.AD_ERROR_AD_VIEW_INVISIBLE);
        }
    }

    // 不可见的辅助view，用于监听窗口焦点变化
    private View createCountdownView() {
        // Every call makes a new instance, so each show path gets its own focus listener view;
        // GONE keeps it out of the layout.
        WindowFocusView coutdownView = new WindowFocusView(APCore.getContext(), mSplashHelperListener);
        coutdownView.setVisibility(View.GONE);
        return coutdownView;
    }

    /**
     * Runs when the base request completes; the listener hears of success before any automatic
     * show.
     */
    @Override
    public final void onLoadInternal() {
        if (listener != null) {
            listener.onAPAdSplashLoadSuccess(this);
        }

        //如果是loadAndPresent调用的加载，load成功立刻show
        if (presentPending) {
            // The show happens only when no impression has been recorded yet.
            if (!impressionSent) {
                showAd2();
            }
            // Cleared after the show so the pending state ends once per load-and-present.
            presentPending = false;
        }
    }

    @Override
    public final void onLoadFailed(int errorCode, String message) {
        // Base load failures reach the listener through the same path that marks the load failed.
        notifyLoadFail(errorCode);
    }

    @Override
    public final void onDestroyInternal() {
    }

    /**
     * Loads an appicplay ad in two steps: ad data first, then its large image; the platform counts
     * as succeeded only after the image arrives.
     */
    private void loadAppicplayAd(final ADParams params) {
        final String slotID = params.slotId;
        int weight = params.weight;
        // The request id is captured now, so callbacks from this load report the id it started
        // with.
        final String adRequestId = requestId;
        LogUtils.v(TAG, "api splash ad load, slotID:" + slotID + ",weight:" + weight);

        APIADLoader appIADLoader = new APIADLoader(APCore.getContext(), slotID);
        appIADLoader.listener = new APIAD.APIADListener() {
            @Override
            public void onAdLoaded(APIAD ad) {
                // Success waits for the large image, because the splash layout is built from it.
                ad.loadLargeImage(APCore.getContext());
            }

            @Override
            public void onAdFailed() {
                // Both ad and image failures report "51002" with no ad object.
                onPlatformFailed(new ADPlatform(params.weight, "appicplay", null, adRequestId, params), "51002");
            }

            @Override
            public void onLargeImageLoaded(APIAD ad) {
                onPlatformSuccess(new ADPlatform(params.weight, "appicplay", ad, adRequestId, params));
            }

            @Override
            public void onLargeImageFailed() {
                onPlatformFailed(new ADPlatform(params.weight, "appicplay", null, adRequestId, params), "51002");
            }

            @Override
            public void onIconLoaded(APIAD ad) {

            }

            @Override
            public void onIconFailed() {

            }

            @Override
            public void onDownloadComplete(APIAD ad) {

            }

            @Override
            public void onDownloadFailed() {

            }

            @Override
            public void onAdClicked() {
                // The click arms the focus listener so leaving and returning to the app ends the
                // splash.
                visible = true;
                notifyClick("appicplay", slotID);
            }

            @Override
            public void onDeepLinkCancelled() {

            }

            @Override
            public void onDeepLinkStarted() {
                // A deeplink pauses the countdown and warns the listener that the app is leaving
                // the foreground.
                notifyEnterBackground();
                splashHelper.stopTimer();
                inBackground = true;
            }

            @Override
            public void onDeepLinkPrompted() {

            }

            @Override
            public void onDeepLinkDismissed() {

            }

            @Override
            public void onDownloadConfirmCancelled() {

            }

            @Override
            public void onDownloadStarted() {

            }

            @Override
            public void onVideoStarted() {
                // Video playback pauses the countdown; onVideoEnded reports the landing closed and
                // resumes it.
                notifyDidPresentLanding();
                splashHelper.stopTimer();
            }

            @Override
            public void onVideoEnded() {
                notifyDismissLanding();
                // The timer is null-checked before resuming.
                if (splashHelper.timer != null) {
                    splashHelper.timer.resume();
                }
            }

            @Override
            public void onVideoError() {

            }

            @Override
            public void onEndCardShown() {
            }
        };
        appIADLoader.load(adRequestId);
    }

    /**
     * Builds a JSON request for the tick platform and maps its numeric callbacks onto the platform
     * and listener events.
     */
    private void loadTickAd(final ADParams params) {
        final String slotID = params.slotId;
        int weight = params.weight;
        final String adRequestId = requestId;
        getConfigManager();
        // The express flag is looked up by this ad's own slot id, not the platform slot id.
        boolean isExpress = AdConfig.isToutiaoTickExpress(getSlotID());

        JSONObject requestParams = new JSONObject();
        int h = CoreUtils.getScreenHeight(APCore.getContext());
        // The height is an int, so the compound multiply truncates: a 1920 px screen requests 1536
        // px.
        if (bottomLayoutSet && !bottomLayoutCovers) {
            h *= 0.8;
        }
        try {
            // ad_group_id carries this ad's slot id and slot_id carries the platform slot id from
            // params.
            requestParams.put("ad_group_id", getSlotID());
            requestParams.put("slot_id", slotID);
            requestParams.put("width", CoreUtils.getScreenWidth(APCore.getContext()));
            requestParams.put("height", h);
            requestParams.put("express", isExpress);
            AdConfig.load(APCore.getContext());
            // waitTime comes from AdConfig, not from setSplashMaxLoadInterval.
            requestParams.put("waitTime", AdConfig.getSplashWaitTime());
            requestParams.put("is_mobile_network_directly_download", APAD.isMobileNetworkDirectlyDownload());
        } catch (JSONException e) {
            // A JSON error is only logged; the request still goes out with whatever keys were
            // added before it.
            LogUtils.i(TAG, e.getMessage());
        }

        // Both flags are reset per load, so impression and landing state start clean for each
        // request.
        impressionFlag = false;
        renderFlag = false;

        final AdSplash adSplash = AdManager.getInstance().getAdSplash("tick");
        adSplash.create(APCore.getContext(), requestParams.toString(), new AdListener() {
            @Override
            public void onCallback(int what, String arg) {
                // 10000 reports platform success, 10001 the first impression, 10002 failure, 10005
                // a click, 200001 entering background and 200002 a landing page; other codes are
                // ignored.
                switch (what) {
                    case 10000:
                        onPlatformSuccess(new ADPlatform(weight, "tick", adSplash, adRequestId, params));
                        break;

                    case 10001:
                        // The flag limits impression reporting and present success to once per
                        // load.
                        if (!impressionFlag) {
                            reportSlotEvent(ADEventForSlot.AD_EVENT_IMPRESSION);
                            reportEvent(getChosenAd().name, getChosenAd().params.slotId, ADEvent.AD_EVENT_IMPRESSION);
                            notifyPresentSuccess();
                            impressionFlag = true;
                        }
                        break;

                    case 10002:
                        onPlatformFailed(new ADPlatform(weight, "tick", adSplash, adRequestId, params), "51002");
                        break;

                    case 10005:
                        notifyClick("tick", slotID);
                        visible = true;
                        break;

                    case 200001:
                        inBackground = true;
                        notifyEnterBackground();
                        splashHelper.stopTimer();
                        break;

                    case 200002:
                        // Makes the focus listener report the landing dismissed before dismissing
                        // the splash.
                        renderFlag = true;
                        notifyDidPresentLanding();
                        break;

                    default:
                        break;
                }
            }
        });

        adSplash.loadAd(null);
    }

    /**
     * Sends the same success callback as the first step of onLoadInternal.
     */
    private void notifyLoadSuccess() {
        if (listener != null) {
            listener.onAPAdSplashLoadSuccess(this);
        }
    }

    /**
     * Besides the listener callback, the base class is told the load failed silently.
     */
    private void notifyLoadFail(int errorCode) {
        if (listener != null) {
            listener.onAPAdSplashLoadFail(APAdSplash.this, new APAdError(errorCode, ErrorCodes.getErrorMsg(errorCode)));
        }
        markLoadFailedSilently();
    }

    private void notifyAssembleViewFail(int errorCode) {
        if (listener != null) {
            listener.onAPAdSplashDidAssembleViewFail(this, new APAdError(errorCode, ErrorCodes.getErrorMsg(errorCode)));
        }
    }

    /**
     * For appicplay the show is reported on the ad itself before the listener is called; with no
     * listener neither happens.
     */
    final void notifyPresentSuccess() {
        if (listener != null) {
            if (getChosenAd().name == "appicplay") {
                APIAD appIAd = (APIAD) getChosenAd().ad;
                appIAd.reportShow();
            }
            listener.onAPAdSplashPresentSuccess(this);
        }
    }

    /**
     * A present failure also marks the load failed in the base class.
     */
    private void notifyPresentFail(int errorCode) {
        if (listener != null) {
            listener.onAPAdSplashPresentFail(APAdSplash.this, new APAdError(errorCode, ErrorCodes.getErrorMsg(errorCode)));
        }
        markLoadFailedSilently();
    }

    /**
     * The click is reported at platform and slot level before the listener hears of it.
     */
    private void notifyClick(String platform, String slotID) {
        reportEvent(platform, slotID, ADEvent.AD_EVENT_CLICK);
        reportSlotEvent(ADEventForSlot.AD_EVENT_CLICK);
        if (listener != null) {
            listener.onAPAdSplashClick(this);
        }
    }

    private void notifyDidPresentLanding() {
        if (listener != null) {
            listener.onAPAdSplashDidPresentLanding(this);
        }
    }

    private void notifyDismissLanding() {
        if (listener != null) {
            listener.onAPAdSplashDidDismissLanding(this);
        }
    }

    private void notifyEnterBackground() {
        if (listener != null) {
            listener.onAPAdSplashApplicationWillEnterBackground(this);
        }
    }

    /**
     * Ends the splash: with a listener it reports the appicplay close, stops the timer and drops
     * the helper's root view. The flags are cleared in every case so a new load or present is
     * accepted.
     */
    private void notifyDismiss() {
        if (listener != null) {
            if (getChosenAd().name == "appicplay") {
                APIAD appIAd = (APIAD) getChosenAd().ad;
                appIAd.reportClose();
            }
            if (splashHelper != null) {
                splashHelper.stopTimer();
                // The root view is cleared so the helper builds a new one for the next show.
                splashHelper.rootView = null;
            }

            listener.onAPAdSplashDismiss(this);

        }
        presentPending = false;
        loadRequested = false;
        viewCreated = false;
        presented = false;
        visible = false;
        inBackground = false;
    }

    /**
     * The value passed here is the countdown seconds from onCountdown, despite the parameter name.
     */
    private void notifyTimeLeft(long millisUntilFinished) {
        if (listener != null) {
            listener.onAPAdSplashPresentTimeLeft(millisUntilFinished);
        }
    }

    private void notifyRenderSuccess() {
        if (listener != null) {
            listener.onAPAdSplashRenderSuccess(this);
        }
    }

    /**
     * Clears the same six flags that notifyDismiss clears.
     */
    private void resetFlags() {
        presentPending = false;
        loadRequested = false;
        viewCreated = false;
        presented = false;
        visible = false;
        inBackground = false;
    }
}
