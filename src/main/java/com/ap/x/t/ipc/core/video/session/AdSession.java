package com.ap.x.t.ipc.core.video.session;

import android.media.MediaPlayer;

/**
 * One playback of an ad video: its player and whether it is playing.
 */
public final class AdSession {
    public final MediaPlayer player;
    boolean playing;

    public AdSession(MediaPlayer player) {
        this.player = player;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public interface PlaybackListener {
        void onComplete();

        void onError();

        void onSkip();

        /**
         * Position and length in milliseconds.
         */
        void onProgress(long position, long duration);
    }
}
