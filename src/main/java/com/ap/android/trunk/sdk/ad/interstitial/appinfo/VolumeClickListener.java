/*
 * Toggles sound on each tap by muting or unmuting the ad's video controller, flipping the holder's
 * muted flag and showing the matching icon.
 */
package com.ap.android.trunk.sdk.ad.interstitial.appinfo;

import android.view.View;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

public final class VolumeClickListener implements View.OnClickListener {
    final InterstitialViewHolder holder;

    public VolumeClickListener(InterstitialViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // The flag flips only after the controller call returns, so an exception is logged and
        // leaves the flag and icon unchanged.
        try {
            if (!holder.muted) {
                holder.nativeAd.getSafeVideoController().mute();
            } else {
                holder.nativeAd.getSafeVideoController().unmute();
            }
            holder.muted = !holder.muted;
            // Shows slot 1 (the mute icon) when muted and slot 0 (the sound icon) when not; an
            // unloaded slot sets a null bitmap.
            holder.volumeView.setImageBitmap(holder.muted ? holder.volumeBitmaps[1] : holder.volumeBitmaps[0]);
        } catch (Exception e) {
            LogUtils.w("APAdInterstitialViewHolder", e.toString());
        }
    }
}
