package com.ap.android.trunk.sdk.core.base.listener;

import android.support.annotation.Keep;

/**
 * SDK 操作回调事件
 */
@Keep
public interface CallbackListener {

    /**
     * 成功时回调
     */
    void onSuccess();

    /**
     * 失败时回调
     *
     * @param code 错误码
     * @param message 消息
     */
    void onFailure(int code, String message);
}
