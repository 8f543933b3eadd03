package com.ap.android.trunk.sdk.ad.video;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.core.base.ad.AdVideo;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

/**
 * Maps tick AdVideo callback codes: 10000 loaded, 10001 shown, 10002 failed as 51002, 10005
 * clicked, 10007 play complete, 10009 dismissed. Any other code is ignored.
 */
final class APAdRewardVideo$1 implements AdListener {
    final int platformRank;
    final AdVideo adVideo;
    final String requestId;
    final APBaseAD.ADParams params;
    final APAdRewardVideo rewardVideo;


    APAdRewardVideo$1(APAdRewardVideo video, int i, AdVideo AdVideo, String str, APBaseAD.ADParams params) {
        this.rewardVideo = video;
        this.platformRank = i;
        this.adVideo = AdVideo;
        this.requestId = str;
        this.params = params;
    }

    @Override
    public final void onCallback(final int i, String str) {
        switch (i) {
            case 10000:
                this.rewardVideo.onPlatformSuccess(new APBaseAD.ADPlatform(this.platformRank, "tick", this.adVideo, this.requestId, this.params));
                break;
            case 10001:
                this.rewardVideo.notifyPresentSuccess();
                break;
            case 10002:
                this.rewardVideo.onPlatformFailed(new APBaseAD.ADPlatform(this.platformRank, "tick", this.adVideo, this.requestId, this.params), "51002");
                break;
            case 10005:
                this.rewardVideo.onPlatformClick(new APBaseAD.ADPlatform(this.platformRank, "tick", this.adVideo, this.requestId, this.params));
                break;
            case 10007:
                try {
                    // currentAd is cleared before each show, so this report can throw. The
                    // exception is only logged, and the slot report and completion callback still
                    // run.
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
                this.rewardVideo.releaseCurrentAd();
                if (this.rewardVideo.videoListener != null) {
                    this.rewardVideo.videoListener.onAPAdRewardVideoDismiss(this.rewardVideo);
                    // Dismiss clears adLoaded only when a listener is attached.
                    this.rewardVideo.adLoaded = false;
                    break;
                }
                break;
        }

    }
}
