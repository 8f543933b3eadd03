/*
 * Hands showing, the deep-link dialog setting and sound control to a reward video core; mute and
 * unmute also broadcast the change through VoiceControl.
 */
package com.ap.x.t.wrapper;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.ap.x.t.ipc.RewardVideoCore;

@Keep
public class RewardVideoAD implements IAD {

    private RewardVideoCore ad;

    public RewardVideoAD(RewardVideoCore ad) {
        this.ad = ad;
    }

    @Keep
    public void show(Activity activity) {
        ad.show(activity);
    }

    @Override
    public void destroy() {
        // Only clears the reference, so show and the other methods must not be called afterwards.
        ad = null;
    }

    @Keep
    public void setDeeplinkAlertDialog(boolean isShow, String dialogTitle) {
        ad.setDeeplinkAlertDialog(isShow, dialogTitle);
    }

    @Keep
    public void mute(Context ctx) {
        // The broadcast is sent before the core call, and a failure of the core call is ignored,
        // so the broadcast is not undone.
        VoiceControl.mute(ctx);
        try {
            ad.mute();
        } catch (Exception e) {
            // ignore.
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
