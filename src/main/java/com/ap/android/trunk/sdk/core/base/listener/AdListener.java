package com.ap.android.trunk.sdk.core.base.listener;

import android.support.annotation.Keep;

/**
 * 被包装的广告SDK的事件回调，code 为 Ad 中的 AD_RESULT_* / AD_ERROR_* 事件码
 */
@Keep
public interface AdListener {
    void onCallback(int code, String msg);
}
