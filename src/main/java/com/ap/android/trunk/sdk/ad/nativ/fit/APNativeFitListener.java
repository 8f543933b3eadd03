/*
 * Receives the native ad's events from the adapters. Most callbacks carry the adapter instance;
 * the request, presentation, completion and landing-page callbacks take no argument. APNativeBase
 * and TickAPNative both call these methods directly.
 */
package com.ap.android.trunk.sdk.ad.nativ.fit;

import java.io.Serializable;

/**
 * 信息流回调接口
 */
public interface APNativeFitListener extends Serializable {

    void onAdLoaded(APNativeBase ad);

    void onAdFailed(APNativeBase ad, String reason);

    void onAdClosed(APNativeBase ad);

    void onAdClicked(APNativeBase ad);

    /**
     * TickAPNative calls this directly on callback code 10001, without the null check that
     * APNativeBase applies.
     */
    void onAdRequested();

    void onDeeplinkConfirmed(APNativeBase ad);

    void onAdPresented();

    void onAdDismissed();

    void onGotoDownload(APNativeBase adAdapter);

    void onAdEventFailed(APNativeBase ad, String msg);

    void onAdDownloadFinished(APNativeBase ad);

    void onAdVideoCompleted(APNativeBase ad);

    void onAdVideoPaused(APNativeBase ad);

    void onAdShakeTriggered(APNativeBase ad);

    /**
     * The progress value comes from parsing the platform's callback data as a decimal int.
     */
    void onVideoProgress(APNativeBase ad, int progress);

    void onAdExposed(APNativeBase ad);

    void onAdCompleted();

    void onLandingPresent();

    void onLandingDismiss();

    /**
     * The deep-link confirm dialog is shown / cancelled. No format handles these.
     */
    default void onDeeplinkPrompted() {
    }

    default void onDeeplinkDismissed() {
    }

}
