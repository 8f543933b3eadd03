/*
 * Exposes a core ad object's view and destroys it, printing any exception the core throws during
 * destroy.
 */
package com.ap.x.t.wrapper;

import android.support.annotation.Keep;
import android.view.View;

import com.ap.x.t.ipc.InterstitialCore;

@Keep
public class BannerAD implements IAD {

    private InterstitialCore ad;

    public BannerAD(InterstitialCore ad) {
        this.ad = ad;
    }

    public View getView() {
        return ad.getView();
    }

    @Override
    public void destroy() {
        try {
            ad.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
