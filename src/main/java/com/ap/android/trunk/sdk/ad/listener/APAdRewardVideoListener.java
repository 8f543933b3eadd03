package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.ad.video.APAdRewardVideo;

/**
 * Callbacks for one reward video. Play completion and dismiss are separate events, so a dismiss on
 * its own is not a completion. Each method receives the rewardVideo that raised it.
 */
public interface APAdRewardVideoListener {

    /**
     * called when rewardVideo loads success
     * 返回激励广告对象
     */
    void onAPAdRewardVideoLoadSuccess(APAdRewardVideo rewardVideo);

    /**
     * called when rewardVideo loads fail
     * 返回激励广告对象,错误信息对象
     */
    void onAPAdRewardVideoLoadFail(APAdRewardVideo rewardVideo, APAdError apAdError);

    /**
     * called when rewardVideo shows success
     * 返回激励广告对象
     */
    void onAPAdRewardVideoPresentSuccess(APAdRewardVideo rewardVideo);

    /**
     * called when rewardVideo shows fail
     * 返回激励广告对象,错误信息对象
     */
    void onAPAdRewardVideoPresentFail(APAdRewardVideo rewardVideo, APAdError apAdError);

    /**
     * called when rewardVideo clicked
     * 返回激励广告对象
     */
    void onAPAdRewardVideoClick(APAdRewardVideo rewardVideo);

    /**
     * called when rewardVideo completed
     * 返回激励广告对象
     */
    void onAPAdRewardVideoDidPlayComplete(APAdRewardVideo rewardVideo);

    /**
     * called when rewardVideo dismissed
     * 返回激励广告对象
     */
    void onAPAdRewardVideoDismiss(APAdRewardVideo rewardVideo);
}
