/*
 * Callback pair reporting whether SDK initialization succeeded or failed with an error.
 */
package com.ap.android.trunk.sdk.core.utils;

import com.ap.android.trunk.sdk.core.others.APAdError;

public interface APSDKListener {
    /**
     * 初始化情况的回调
     */
    void onSDKInitializeSuccess();

    void onSDKInitializeFail(APAdError adError);
}
