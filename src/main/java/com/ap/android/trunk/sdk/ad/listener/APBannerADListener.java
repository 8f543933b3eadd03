package com.ap.android.trunk.sdk.ad.listener;

import com.ap.android.trunk.sdk.ad.APBaseAD;

/**
 * Banner callbacks. Failure gives a plain string reason, not an APAdError.
 */
public interface APBannerADListener {
    /**
     * called when banner loads success
     * 返回横幅广告对象,广告id
     */

    void success(APBaseAD apBaseAD, String adUnitId);
    /**
     * called when banner loads fail
     * 返回横幅广告对象,广告id,错误信息
     */
    void fail(APBaseAD apBaseAD, String adUnitId, String reason);

    /**
     * called when banner clicked
     * 返回横幅广告对象,广告id
     */
    void click(APBaseAD apBaseAD, String adUnitId);
}
