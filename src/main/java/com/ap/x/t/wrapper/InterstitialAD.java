/*
 * Hands showing and the deep-link dialog setting to an interstitial core.
 */
package com.ap.x.t.wrapper;

import android.app.Activity;
import android.support.annotation.Keep;

import com.ap.x.t.ipc.InterstitialCore;

/**
 * 外部使用的插屏控制器.
 */
@Keep
public class InterstitialAD implements IAD {
    private InterstitialCore ad;

    public InterstitialAD(InterstitialCore ad) {
        this.ad = ad;
    }

    @Keep
    public void show(Activity activity) {
        ad.show(activity);
    }

    @Override
    public void destroy() {
        // Exceptions from the core's destroy are printed and not rethrown, so callers can release
        // without their own try block.
        try {
            ad.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public void setDeeplinkAlertDialog(boolean isShow, String dialogTitle) {
        ad.setDeeplinkAlertDialog(isShow, dialogTitle);
    }
}
