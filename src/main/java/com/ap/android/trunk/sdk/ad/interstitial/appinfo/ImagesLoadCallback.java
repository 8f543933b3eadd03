/*
 * Stores the two loaded volume icons in the holder and shows the one that matches its current mute
 * state.
 */
package com.ap.android.trunk.sdk.ad.interstitial.appinfo;

import android.graphics.Bitmap;

import com.ap.android.trunk.sdk.ad.utils.MaterialLoader;

import java.util.List;

public final class ImagesLoadCallback implements MaterialLoader.BitmapListCallback {
    final InterstitialViewHolder holder;

    public ImagesLoadCallback(InterstitialViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onBitmapsLoaded(List<Bitmap> bitmaps) {
        // A null list leaves both icon slots as they were and the volume view unchanged.
        if (bitmaps == null) {
            return;
        }
        // Index 0 receives the sound icon and index 1 the mute icon, because applyVolumeState
        // passes the sound URL before the mute URL.
        for (int i = 0; i < bitmaps.size(); ++i) {
            holder.volumeBitmaps[i] = bitmaps.get(i);
        }
        holder.volumeView.setImageBitmap(holder.muted ? holder.volumeBitmaps[1] : holder.volumeBitmaps[0]);
    }
}
