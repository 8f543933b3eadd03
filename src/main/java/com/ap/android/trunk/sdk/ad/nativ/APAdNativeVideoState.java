/*
 * Lists the native video playback states, each with a fixed integer code from 0 to 5, which
 * getState returns.
 */
package com.ap.android.trunk.sdk.ad.nativ;

import android.support.annotation.Keep;

public enum APAdNativeVideoState {
	APAdNativeVideoStateFailed (0),
	APAdNativeVideoStateBuffering (1),
	APAdNativeVideoStatePlaying (2),
	APAdNativeVideoStateStop (3),
	APAdNativeVideoStatePause (4),
	APAdNativeVideoStateDefault (5);
	
	private int stateCode;

	@Keep
    private APAdNativeVideoState(int stateCode) {
        this.stateCode = stateCode;
    }
	
	@Keep
	public final int getState() {
		return this.stateCode;
	}
	
}
