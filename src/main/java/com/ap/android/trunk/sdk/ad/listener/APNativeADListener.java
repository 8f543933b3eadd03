package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.APBaseAD;

/**
 * Native ad callbacks. Load, close and click pass the ad unit id. The deeplink, download and video
 * callbacks pass only the ad object.
 */
public interface APNativeADListener {
    /**
     * 信息流物料拉取成功,当有物料返回时,会回调本接口
     * @return void
     */
    void success(APBaseAD apNativeAD, String adUnitId);
    /**
     * 信息流物料拉取失败,当没有匹配物料或产生其它错误时,会回调本接口
     * @return void
     */
    void fail(APBaseAD apNativeAD, String adUnitId, String reason);
    /**
     * Called when the native ad is closed; returns the ad object and the ad unit id.
     */
    void close(APBaseAD apNativeAD,String adUnitId);
    /**
     * 信息流物料被点击,当用户点击了信息流物料时,会回调本接口
     * @return void
     */
    void click(APBaseAD apNativeAD,String adUnitId);

    /**
     * 信息流物料点击后去往 Deeplink
     * 当物料为 dp 类型时会回调
     * @return void
     */
    void gotoDeeplink(APBaseAD apNativeAD);
    /**
     * 信息流物料点击后去下载
     * 当物料为 dp 类型时会回调
     * @return void
     */
    void gotoDownload(APBaseAD apNativeAD);
    /**
     * 信息流视频播放失败
     * 当有视频素材时,会回调本接口
     * @return void
     */
    void videoShowFailed(APBaseAD apNativeAD,String what);

    /**
     * 信息流视频播放完成回调
     * 当有视频素材时,会回调本接口
     * @return void
     */
    void videoShowCompleted(APBaseAD apNativeAD);
    /**
     * 信息流视频播放时间回调
     * 当有视频素材时,会回调本接口
     * @return void
     */
    void videoShowCountDown(APBaseAD apNativeAD,int msTime);
}
