/*
 * Interstitial base whose setActivity does nothing unless a subclass overrides it.
 */
package com.ap.android.trunk.sdk.core.base.ad;

import android.app.Activity;
import android.support.annotation.Keep;

/**
 * 插屏广告抽象基类
 *
 */
@Keep
public abstract class AdInterstitial extends Ad {

	public void setActivity(Activity activity) {
	}
}
