/*
 * Playback controls that native ad views call on video ads.
 */
package com.ap.android.trunk.sdk.ad.nativ;

import android.support.annotation.Keep;

@Keep
public interface APNativeVideoController {

    void play(boolean withUI);

    void pause();

    void mute();

    void unmute();
}
