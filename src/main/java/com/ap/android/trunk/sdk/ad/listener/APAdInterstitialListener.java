package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.interstitial.APAdInterstitial;
import com.ap.android.trunk.sdk.core.others.APAdError;

/**
 * Callbacks for one interstitial ad. Each method receives the APAdInterstitial that raised it, so
 * one listener can serve several instances. Load and present each have their own success and
 * failure pair. Failures also carry an APAdError with the cause.
 */
public interface APAdInterstitialListener {

    /**
     * called when apAdInterstitial loads success
     * 返回全插屏广告对象
     */
    void onApAdInterstitialLoadSuccess(APAdInterstitial apAdInterstitial);

    /**
     * called when apAdInterstitial loads fail
     * 返回全插屏广告对象,错误信息对象
     */
    void onApAdInterstitialLoadFail(APAdInterstitial apAdInterstitial, APAdError apAdError);

    /**
     * called when apAdInterstitial shows success
     * 返回全插屏广告对象
     */
    void onApAdInterstitialPresentSuccess(APAdInterstitial apAdInterstitial);

    /**
     * called when apAdInterstitial shows fail
     * 返回全插屏广告对象,错误信息对象
     */
    void onApAdInterstitialPresentFail(APAdInterstitial apAdInterstitial, APAdError apAdError);

    /**
     * called when apAdInterstitial clicked
     * 返回全插屏广告对象
     */
    void onApAdInterstitialClick(APAdInterstitial apAdInterstitial);

    /**
     * called when apAdInterstitial into landing page
     * 返回全插屏广告对象
     */
    void onApAdInterstitialDidPresentLanding(APAdInterstitial apAdInterstitial);

    /**
     * called when apAdInterstitial close landing page
     * 返回全插屏广告对象
     */
    void onApAdInterstitialDidDismissLanding(APAdInterstitial apAdInterstitial);

    /**
     * called when user click apAdInterstitial to leave app
     * 返回全插屏广告对象
     */
    void onApAdInterstitialApplicationWillEnterBackground(APAdInterstitial apAdInterstitial);

    /**
     * called when apAdInterstitial dismissed
     * 返回全插屏广告对象
     */
    void onAPAdInterstitialDismiss(APAdInterstitial apAdInterstitial);
}
