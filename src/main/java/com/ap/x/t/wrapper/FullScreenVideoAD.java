/*
 * Hands showing, the deep-link dialog setting and sound control to a full-screen video core; mute
 * and unmute also broadcast the change through VoiceControl.
 */
package com.ap.x.t.wrapper;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.ap.x.t.ipc.FullScreenVideoCore;

@Keep
public class FullScreenVideoAD implements IAD {

    private FullScreenVideoCore ad;

    public FullScreenVideoAD(FullScreenVideoCore ad) {
        this.ad = ad;
    }

    @Keep
    public void show(Activity activity) {
        ad.show(activity);
    }

    @Override
    public void destroy() {
        // Only drops the reference, so no other method may be called after destroy.
        ad = null;
    }

    @Keep
    public void setDeeplinkAlertDialog(boolean isShow, String dialogTitle) {
        ad.setDeeplinkAlertDialog(isShow, dialogTitle);
    }

    @Keep
    public void mute(Context ctx) {
        // The broadcast goes out first, and an exception from the core call is swallowed, so the
        // broadcast stands either way.
        VoiceControl.mute(ctx);
        try {
            ad.mute();
        } catch (Exception e) {
            // ignore
        }
    }

    @Keep
    public void unmute(Context ctx) {
        VoiceControl.unmute(ctx);
        try {
            ad.unmute();
        } catch (Exception e) {
            // ignore.
        }
    }
}
