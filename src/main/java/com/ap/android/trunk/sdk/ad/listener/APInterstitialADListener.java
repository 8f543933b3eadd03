package com.ap.android.trunk.sdk.ad.listener;

import android.support.annotation.Keep;

import com.ap.android.trunk.sdk.ad.APBaseAD;

@Keep
public interface APInterstitialADListener {
    /**
     * 插屏物料拉取成功,当有物料返回时,会回调本接口
     * @return void
     */
    void success(APBaseAD apBaseAD, String adUnitId);
    /**
     * 插屏物料拉取失败,当没有匹配物料或产生其它错误时,会回调本接口
     * @return void
     */
    void fail(APBaseAD apBaseAD, String adUnitId, String reason);

    /**
     * 插屏被关闭,当插屏展示完成,或者用户点击了右上角的 X 按钮时,会回调本接口
     * @return void
     */
    void close(APBaseAD apBaseAD, String adUnitId);
    /**
     * 插屏被点击,当用户点击了插屏时,会回调本接口
     * @return void
     */
    void click(APBaseAD apBaseAD, String adUnitId);

    /**
     * 展示失败时回调
     *
     * @param adUnitId 广告位 id
     * @param reason   展示失败时回调
     */
    void showFailed(APBaseAD baseAD, String adUnitId, String reason);

    /**
     * 广告被展示,当插屏广告成功展示在屏幕上显示给用户时会回调本接口。
     * @param adUnitId  广告位 id
     */
    void show(APBaseAD apBaseAD, String adUnitId);
}
