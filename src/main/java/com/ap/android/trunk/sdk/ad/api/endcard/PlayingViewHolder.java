/*
 * Wraps a NativeVideoTextureView in a centered LinearLayout and drives its playback from the video
 * file whose path is ad.apkPath. getView creates the layout once at the given size, and later
 * calls ignore width and height. Playback reuses the view's existing MediaPlayer when the file is
 * unchanged; otherwise it releases that player and prepares a new one. Each play call then records
 * the uri and loop flag on the view and starts its progress timer.
 */
package com.ap.android.trunk.sdk.ad.api.endcard;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.components.NativeVideoTextureView;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.File;

public final class PlayingViewHolder {

    private static final String TAG = "PlayingViewHolder";

    private APIAPNative nativeAd;
    private Context context;
    private View rootView;
    public APIAD ad;
    public NativeVideoTextureView videoView;
    private APNativeFitListener listener;
    /**
     * Loop flag for the current playback; play sets it and copies it to videoView.repeated.
     */
    public boolean repeated = false;

    public PlayingViewHolder(Context context, APIAPNative nativeAd, APIAD ad, APNativeFitListener listener) {
        this.ad = ad;
        this.nativeAd = nativeAd;
        this.context = context;
        this.listener = listener;
    }

    public View getView(int width, int height) {

        if (rootView == null) {
            rootView = createView(width, height);
        }

        return rootView;
    }

    /**
     * videoView is only assigned here, so the playback methods below need getView to have been
     * called first.
     */
    private View createView(int width, int height) {
        videoView = new NativeVideoTextureView(context, nativeAd, listener);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER);
        root.addView(videoView, new ViewGroup.LayoutParams(width, height));
        return root;
    }

    private void play(boolean repeated) {
        this.repeated = repeated;
        Uri uri = Uri.fromFile(new File(ad.apkPath));
        LogUtils.i("NativeVideoTextureView", "play: uri: " + uri + ", isRepeated: " + this.repeated);
        // Clears the completion flag before any of the branches below runs.
        videoView.completed = false;
        if (videoView.mediaPlayer != null) {
            LogUtils.i("NativeVideoTextureView", "already has a mediaplayer here, no need to recreate");
            // 同一个 uri 时复用已有的 mediaPlayer
            if (videoView.uri.equals(uri)) {
                LogUtils.i("NativeVideoTextureView", "invoking play method with the same uri...");
                videoView.setMutePlay(videoView.muted);
                // If the player is already playing, only the loop flag changes. If it is paused,
                // it resumes and the listener's onAdShakeTriggered is called with null.
                if (videoView.mediaPlayer.isPlaying()) {
                    videoView.mediaPlayer.setLooping(this.repeated);
                    LogUtils.i("NativeVideoTextureView",
                            "mediaPlayer is already playing, just ignore this play method invoke");
                } else {
                    videoView.mediaPlayer.setLooping(this.repeated);
                    videoView.resumePlayback();
                    if (videoView.listener != null) {
                        videoView.listener.onAdShakeTriggered(null);
                    }
                }
            } else {
                // A different file makes the old player get released, and a new one is prepared
                // with the current loop flag.
                videoView.uri = uri;
                LogUtils.i("NativeVideoTextureView",
                        "previous playing uri is not the same as the currently invoked one. destroy and recreate.");
                videoView.releasePlayer();
                videoView.prepareMediaPlayer(this.repeated);
            }
        } else {
            videoView.uri = uri;
            LogUtils.i("NativeVideoTextureView", "mediaplayer is null, create and play");
            videoView.prepareMediaPlayer(this.repeated);
        }
        // Runs after all three branches, so the view's uri and loop flag always match the latest
        // call and the progress timer restarts each time.
        videoView.uri = uri;
        videoView.repeated = this.repeated;
        videoView.startProgressTimer();
    }

    private void release() {
        videoView.pausePlayback();
    }

    private void pause() {
        videoView.mute();
    }

    private void resume() {
        videoView.unmute();
    }

    private void skip() {
        videoView.setSkipStatus(true);
    }

}
