/*
 * Splash-ad base whose countdown and skip hooks do nothing unless a subclass overrides them.
 */
package com.ap.android.trunk.sdk.core.base.ad;

import android.support.annotation.Keep;

@Keep
public abstract class AdSplash extends Ad {
    public void setCountDownTime(int time) {

    }

    /**
     * 当用户点击跳过时调用。
     */
    public void onSkipClick() {

    }
}
