package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.splash.APAdSplash;
import com.ap.android.trunk.sdk.core.others.APAdError;

/**
 * Callbacks for one splash ad. View assembly has its own outcome pair
 * (onAPAdSplashDidAssembleViewFail and onAPAdSplashRenderSuccess), separate from loading and
 * presenting. onAPAdSplashPresentTimeLeft carries only the remaining time, not the ad object.
 */
public interface APAdSplashListener {

    /**
     * called when apAdSplash load ad success
     * 返回开屏广告对象
     */
    void onAPAdSplashLoadSuccess(APAdSplash apAdSplash);

    /**
     * called when apAdSplash load ad fail
     * 返回开屏广告对象,错误信息对象
     */
    void onAPAdSplashLoadFail(APAdSplash apAdSplash, APAdError apAdError);

    /**
     * called when apAdSplash assemble fail
     * 返回开屏广告对象,错误信息对象
     */
    void onAPAdSplashDidAssembleViewFail(APAdSplash apAdSplash, APAdError apAdError);

    /**
     * called when apAdSplash shows success
     * 返回开屏广告对象
     */
    void onAPAdSplashPresentSuccess(APAdSplash apAdSplash);

    /**
     * Called when apAdSplash fails to show; returns the splash ad object and the error object.
     */
    void onAPAdSplashPresentFail(APAdSplash apAdSplash, APAdError apAdError);

    /**
     * called when apAdSplash clicked
     * 返回开屏广告对象
     */
    void onAPAdSplashClick(APAdSplash apAdSplash);

    /**
     * called when apAdSplash into landing page
     * 返回开屏广告对象
     */
    void onAPAdSplashDidPresentLanding(APAdSplash apAdSplash);

    /**
     * called when apAdSplash close landing page
     * 返回开屏广告对象
     */
    void onAPAdSplashDidDismissLanding(APAdSplash apAdSplash);

    /**
     * called when user click apAdSplash to leave app
     * 返回开屏广告对象
     */
    void onAPAdSplashApplicationWillEnterBackground(APAdSplash apAdSplash);

    /**
     * called when apAdSplash release
     * 返回开屏广告对象
     */
    void onAPAdSplashDismiss(APAdSplash apAdSplash);

    /**
     * called while apAdSplash is presented
     * 返回展示广告时间
     */
    void onAPAdSplashPresentTimeLeft(long timeLeft);

    /**
     * called when apAdSplash assemble success
     * 返回开屏广告对象
     */
    void onAPAdSplashRenderSuccess(APAdSplash apAdSplash);
}
