package com.ap.android.trunk.sdk.core.base.ad;

import android.support.annotation.Keep;

/**
 * 横幅广告抽象基类
 *
 */
@Keep
public abstract class AdBanner extends Ad {

}
