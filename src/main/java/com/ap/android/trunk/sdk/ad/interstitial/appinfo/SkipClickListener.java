/*
 * Marks the holder as skipped and replaces the video with the static image layout through
 * resetViews.
 */
package com.ap.android.trunk.sdk.ad.interstitial.appinfo;

import android.view.View;

public final class SkipClickListener implements View.OnClickListener {
    final InterstitialViewHolder holder;

    public SkipClickListener(InterstitialViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // Set before the reset so resetIfNotSkipped will not reset a second time.
        holder.skipped = true;
        holder.resetViews();
    }
}
