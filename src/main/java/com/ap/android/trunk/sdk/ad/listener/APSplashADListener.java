package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.APBaseAD;

/**
 * Splash callbacks. failed covers a failure to show. ListenerDispatcher.notifyFail also routes
 * load failures here.
 */
public interface APSplashADListener {

    /**
     * 开屏物料消失了
     * 当开屏物料消失了,会回调本接口
     * @param apBaseAD
     * @param adUnitId
     */
    void dismiss(APBaseAD apBaseAD,String adUnitId);

    /**
     * 开屏物料被展示
     * 当开屏物料展示出来了,会回调本接口
     * @param apBaseAD
     * @param adUnitId
     */
    void present(APBaseAD apBaseAD, String adUnitId);

    /**
     * 开屏物料被点击
     * 当开屏物料被点击了,会回调本接口
     * @param apBaseAD
     * @param adUnitId
     */
    void clicked(APBaseAD apBaseAD, String adUnitId);

    /**
     * 开屏物料展示失败
     * 当开屏物料展示失败了,会回调本接口
     * @param apBaseAD
     * @param adUnitId
     */
    void failed(APBaseAD apBaseAD,String adUnitId ,String reason);
}
