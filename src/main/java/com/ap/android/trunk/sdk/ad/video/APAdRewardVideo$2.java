package com.ap.android.trunk.sdk.ad.video;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

/**
 * Turns events from an appicplay APIAPNative into base-class and listener calls. Events with empty
 * bodies are ignored.
 */
class APAdRewardVideo$2 implements APNativeFitListener {
    final int platformRank;
    final String requestId;
    final APBaseAD.ADParams params;
    final APAdRewardVideo rewardVideo;


    APAdRewardVideo$2(APAdRewardVideo video, int i, String str, APBaseAD.ADParams params) {
        this.rewardVideo = video;
        this.platformRank = i;
        this.requestId = str;
        this.params = params;
    }

    @Override
    public final void onAdLoaded(APNativeBase aPNativeBase) {
        // Only a video creative counts as loaded; any other creative fails with 56001.
        if (aPNativeBase.isVideoAd()) {
            this.rewardVideo.onPlatformSuccess(new APBaseAD.ADPlatform(this.platformRank, "appicplay", aPNativeBase, this.requestId, this.params));
        } else {
            this.rewardVideo.onPlatformFailed(new APBaseAD.ADPlatform(this.platformRank, "appicplay", aPNativeBase, this.requestId, this.params), "56001");
        }
    }

    @Override
    public final void onAdFailed(APNativeBase aPNativeBase, String str) {
        LogUtils.i("AdVideo", "apiLoad-> fail : " + str);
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
        // Clearing adLoaded lets load() run again, but only when a listener is attached.
        if (this.rewardVideo.videoListener != null) {
            this.rewardVideo.videoListener.onAPAdRewardVideoDismiss(this.rewardVideo);
            this.rewardVideo.adLoaded = false;
        }
    }

    @Override
    public final void onAdEventFailed(APNativeBase aPNativeBase, String str) {
        LogUtils.i("AdVideo", "apiLoad-> videoShowFailed : " + str);
        new APBaseAD.ADPlatform(this.platformRank, "appicplay", null, this.requestId, this.params);
        // Only the error message reaches the caller through notifyError.
        this.rewardVideo.notifyError(str);
    }

    @Override
    public final void onAdExposed(APNativeBase aPNativeBase) {
    }

    @Override
    public final void onAdShakeTriggered(APNativeBase aPNativeBase) {
    }

    @Override
    public final void onAdDownloadFinished(APNativeBase aPNativeBase) {
        // A finished download fires the listener's play-complete callback.
        this.rewardVideo.notifyPlayComplete();
    }

    @Override
    public final void onVideoProgress(APNativeBase aPNativeBase, int i) {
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
