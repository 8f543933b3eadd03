package com.ap.android.trunk.sdk.core.base.channel;

import android.support.annotation.Keep;

/**
 * 渠道插件：由 channel_config.appic 中的 class_name 以无参构造创建，然后调用 load()
 */
@Keep
public interface Channel {
    void load();
}
