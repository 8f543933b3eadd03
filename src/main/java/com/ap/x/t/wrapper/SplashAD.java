/*
 * Hands splash view creation, the countdown time, the deep-link dialog setting and the skip-button
 * listener to a splash core.
 */
package com.ap.x.t.wrapper;

import android.support.annotation.Keep;
import android.view.View;
import android.widget.FrameLayout;

import com.ap.x.t.ipc.SplashCore;

@Keep
public class SplashAD implements IAD {

    private SplashCore ad;

    public SplashAD(SplashCore ad) {
        this.ad = ad;
    }

    @Keep
    public View getView(View realSplashContainer, FrameLayout.LayoutParams lp) {
        return ad.getView(realSplashContainer, lp);
    }

    @Keep
    public int getCountDownTime() {
        return ad.getCountDownTime();
    }

    @Override
    public void destroy() {
        // destroy only clears the reference, so no other method may be called afterwards.
        ad = null;
    }

    @Keep
    public void setCountDownTime(int time) {
        ad.setCountDownTime(time);
    }

    @Keep
    public void setDeeplinkAlertDialog(boolean isShow, String dialogTitle) {
        ad.setDeeplinkAlertDialog(isShow, dialogTitle);
    }

    @Keep
    public View.OnClickListener getSkipBtnCallbackListener() {
        // Returns the listener the core supplies for the skip button, for the caller to use.
        return ad.getSkipBtnCallbackListener();
    }
}
