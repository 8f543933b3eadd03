package com.ap.android.trunk.sdk.core.base.ad;

import android.app.Activity;
import android.support.annotation.Keep;

/**
 * 视频广告抽象基类
 */
@Keep
public abstract class AdVideo extends Ad {

	/**
	 * No-op by default; subclasses that need the host Activity override it.
	 */
	public void setActivity(Activity activity) {
	}

	/**
	 * No-op by default; subclasses that can mute their player override it.
	 */
	public void setMute(boolean mute) {
	}
}
