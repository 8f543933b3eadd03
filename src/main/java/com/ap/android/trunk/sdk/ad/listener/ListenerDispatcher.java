/*
 * Fans one ad event out to up to five listener slots, one for each ad kind, and each slot is a
 * public field that stays null until it is assigned. Each notify method checks every slot it
 * serves for null and then calls the matching callback in a fixed order, so if several listeners
 * are set at once they all hear the same event. The incentivized listener's callbacks take no ad
 * or unit id, so it gets only the reason string or no arguments at all.
 */
package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.APBaseAD;

public final class ListenerDispatcher {
    /**
     * Each slot is public and may be assigned directly, bypassing the setters; every notify method
     * skips a slot that holds null.
     */
    public APNativeADListener nativeListener = null;
    public APInterstitialADListener interstitialListener = null;
    public APSplashADListener splashListener = null;
    public APBannerADListener bannerListener = null;
    public APIncentivizedADListener incentivizedListener = null;

    private void setIncentivizedListener(APIncentivizedADListener arvViewADListener) {
        this.incentivizedListener = arvViewADListener;
    }

    private void setSplashListener(APSplashADListener downloadListener) {
        this.splashListener = downloadListener;
    }


    private void setNativeListener(APNativeADListener videoPlayListener) {
        this.nativeListener = videoPlayListener;
    }

    private void setInterstitialListener(APInterstitialADListener downloadListener) {
        this.interstitialListener = downloadListener;
    }


    private void setBannerListener(APBannerADListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    private APNativeADListener getNativeListener() {
        return nativeListener;
    }

    private APInterstitialADListener getInterstitialListener() {
        return interstitialListener;
    }

    private APSplashADListener getSplashListener() {
        return splashListener;
    }

    private APBannerADListener getBannerListener() {
        return bannerListener;
    }
    private APIncentivizedADListener getIncentivizedListener(){
        return incentivizedListener;
    }
    /**
     * Reports a load failure to all five slots, in the order native, splash, interstitial, banner,
     * incentivized. The splash listener hears it through failed and the incentivized one through
     * loadFailed, which drops the ad and unit id. Example: with only native and banner set, both
     * receive fail with the same ad, unit id and reason, and nothing else is called.
     */
    public final void notifyFail(APBaseAD apNativeAD, String adUnitId, String reason) {
        if (nativeListener != null) {
            nativeListener.fail(apNativeAD, adUnitId, reason);
        }
        if (splashListener != null) {
            splashListener.failed(apNativeAD, adUnitId, reason);
        }
        if (interstitialListener != null) {
            interstitialListener.fail(apNativeAD, adUnitId, reason);
        }
        if (bannerListener != null) {
            bannerListener.fail(apNativeAD, adUnitId, reason);
        }
        if (incentivizedListener != null) {
            incentivizedListener.loadFailed(reason);
        }
    }

    private void notifySuccess(APBaseAD apNativeAD, String adUnitId) {
        if (nativeListener != null) {
            nativeListener.success(apNativeAD, adUnitId);
        }
        if (interstitialListener != null) {
            interstitialListener.success(apNativeAD, adUnitId);
        }
        if (bannerListener != null) {
            bannerListener.success(apNativeAD, adUnitId);
        }
        if (incentivizedListener != null) {
            incentivizedListener.loadSuccess();
        }
    }

    /**
     * Close becomes dismiss for the splash listener and showComplete for the incentivized one; the
     * banner slot is not told.
     */
    private void notifyClose(APBaseAD apNativeAD, String adUnitId) {
        if (nativeListener != null) {
            nativeListener.close(apNativeAD, adUnitId);
        }
        if (interstitialListener != null) {
            interstitialListener.close(apNativeAD, adUnitId);
        }
        if (splashListener != null) {
            splashListener.dismiss(apNativeAD, adUnitId);
        }
        if (incentivizedListener != null) {
            incentivizedListener.showComplete();
        }
    }

    private void notifyRewardComplete() {
        if (incentivizedListener != null) {
            incentivizedListener.showComplete();
        }
    }

    /**
     * The incentivized and interstitial listeners have a show-failure callback, and the splash
     * listener is told through failed. The other listeners are not told.
     */
    public final void notifyShowFailed(APBaseAD apNativeAD, String adUnitId, String reason) {
        if (incentivizedListener != null) {
            incentivizedListener.showFailed(reason);
        }
        if (splashListener != null) {
            splashListener.failed(apNativeAD, adUnitId, reason);
        }
        if(interstitialListener != null){
            interstitialListener.showFailed(apNativeAD,adUnitId,reason);
        }
    }

    private void notifyShow(APBaseAD apInterstitialAD, String adUnitId) {
        if (interstitialListener != null) {
            interstitialListener.show(apInterstitialAD, adUnitId);
        }
    }
    /**
     * A click reaches all five slots in the same order as notifyFail; the incentivized listener's
     * clicked takes no arguments.
     */
    private void notifyClick(APBaseAD apNativeAD, String adUnitId){
        if (nativeListener != null) {
            nativeListener.click(apNativeAD, adUnitId);
        }
        if (splashListener != null) {
            splashListener.clicked(apNativeAD, adUnitId);
        }
        if (interstitialListener != null) {
            interstitialListener.click(apNativeAD, adUnitId);
        }
        if (bannerListener != null) {
            bannerListener.click(apNativeAD, adUnitId);
        }
        if (incentivizedListener != null) {
            incentivizedListener.clicked();
        }
    }
}
