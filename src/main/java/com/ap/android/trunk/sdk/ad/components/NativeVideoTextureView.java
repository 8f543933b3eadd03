/*
 * Plays a video from a Uri onto this TextureView's surface through a MediaPlayer and fits it
 * inside the view at its own aspect ratio. The surface listener wraps each new SurfaceTexture in a
 * Surface and prepares a player unless paused. When the texture is destroyed, it saves the
 * position and drops the player, and a later prepare or resume seeks back to that position. While
 * a player exists, a java.util.Timer calls reportProgress once a second on its own thread. That
 * method sends the seconds left to the listener and fires percentage tracking URLs taken from the
 * ad data.
 */
package com.ap.android.trunk.sdk.ad.components;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The type Native video texture view.
 */
public class NativeVideoTextureView extends TextureView {
    /**
     * Looping mode reused whenever the player is rebuilt from the surface callback or from
     * resumePlayback.
     */
    public boolean repeated = false;
    /**
     * Data source passed to setDataSource in prepareMediaPlayer, so it must be set before a player
     * is prepared.
     */
    public Uri uri;
    /**
     * Gates the automatic start in onPrepared, the preparation when a surface arrives, and the
     * completion callback; starts true so nothing plays until asked.
     */
    public boolean paused = true;
    public APNativeFitListener listener;
    /**
     * Shared with the timer thread and set to null on release, which is why reportProgress reads
     * it only once.
     */
    public MediaPlayer mediaPlayer;
    /**
     * The Muted.
     */
    public boolean muted = false;
    /**
     * The Surface.
     */
    Surface surface;
    /**
     * The Video width.
     */
    int videoWidth;
    /**
     * The Video height.
     */
    int videoHeight;
    /**
     * The Saved position.
     */
    int savedPosition = 0;
    /**
     * Source of the tracking data used in reportProgress; pausePlayback and resumePlayback also
     * call it.
     */
    private APIAPNative nativeAd;
    /**
     * Makes the completion callback fire at most once; nothing in this class sets it back to
     * false.
     */
    public boolean completed = false;
    /**
     * When true, pausePlayback skips nativeAd.pauseVideo().
     */
    private boolean skipStatus = false;
    private static final String TAG = "NativeVideoTextureView";
    private Timer progressTimer;

    /**
     * Instantiates a new Native video texture view.
     *
     * @param context        the context
     * @param nativeFitAd    the native fit ad
     * @param nativeFitAdExt the listener for ad events
     */
    public NativeVideoTextureView(Context context, APIAPNative nativeFitAd, APNativeFitListener nativeFitAdExt) {
        super(context);
        this.listener = nativeFitAdExt;
        this.nativeAd = nativeFitAd;
        setupSurfaceListener();
    }

    /**
     * Instantiates a new Native video texture view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public NativeVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor and the next leave listener and nativeAd null and install no
        // SurfaceTextureListener, so the surface field is never filled by this class.
        Log.e(TAG, "illegal constructor, no listener set");
    }

    /**
     * Instantiates a new Native video texture view.
     *
     * @param context         the context
     * @param attrs           the attrs
     * @param defaultAttrFrom the default attr from
     */
    public NativeVideoTextureView(Context context, AttributeSet attrs, int defaultAttrFrom) {
        super(context, attrs, defaultAttrFrom);
        Log.e(TAG, "illegal constructor, no listener set");
    }

    private void setupSurfaceListener() {
        LogUtils.i(TAG, "setup...");
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.i(TAG, "onSurfaceTextureAvailable: " + width + "," + height);
                // Kept for every later prepareMediaPlayer, which hands it to the player through
                // setSurface.
                NativeVideoTextureView.this.surface = new Surface(surface);
                // A play or resume that was requested before a surface existed shows up as paused
                // == false, so playback begins here once a surface is available.
                if (!paused) {
                    prepareMediaPlayer(repeated);
                }
            }

            @Override
            public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Log.i(TAG, "onSurfaceTextureSizeChanged: " + width + "," + height);

                // Re-fits the video to the new view size; it does nothing until the player has
                // reported a video size.
                updateVideoTransform();
            }

            @Override
            public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Log.i(TAG, "onSurfaceTextureDestroyed: ");
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                boolean result = false;

                // Remember the position, then stop and drop the media player
                if (mediaPlayer != null) {
                    try {
                        // In milliseconds; onPrepared or resumePlayback seeks back here once a new
                        // surface and player exist.
                        savedPosition = mediaPlayer.getCurrentPosition();
                        LogUtils.i(TAG, "record current position: " + savedPosition);
                        mediaPlayer.pause();
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        // Stopped here as well so the timer does not keep polling a released
                        // player.
                        stopProgressTimer();
                    } catch (Exception e) {
                        LogUtils.w(TAG, e.toString());
                    }
                }
                return result;
            }

            @Override
            public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Invoked every time there is a call to SurfaceTexture.OnFrameAvailableListener.onFrameAvailable
            }
        });
    }

    /**
     * Start progress timer.
     */
    public final void startProgressTimer() {
        // Cancelling first keeps at most one timer alive. A cancelled Timer can't be rescheduled,
        // so a new one is always created, with the first run at once and then every 1000 ms.
        stopProgressTimer();
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    try {
                        reportProgress();
                    } catch (IllegalStateException e) {
                        LogUtils.w(TAG, e.toString());
                    }
                }
            }, 0, 1000);
        }
    }

    private void reportProgress() {
        // Copying the field to a local means a concurrent release that sets mediaPlayer to null
        // can't cause a null dereference in the middle of this method.
        MediaPlayer player = mediaPlayer;
        if (player == null || !player.isPlaying()) {
            return;
        }
        if (listener == null) {
            return;
        }

        // Position and duration are in milliseconds and are truncated to whole seconds here.
        int progress = player.getCurrentPosition() / 1000;
        int total = player.getDuration() / 1000;
        // Durations under one second give 0, and an unknown duration gives a negative value; both
        // skip reporting.
        if (total > 0) {
            int leftSeconds = total - progress;

            listener.onVideoProgress(null, leftSeconds);

            APIAD ad = nativeAd.getApiAd();
            // Only the first ad's tracking map is used. Its keys are cast to Integer and treated
            // as percentages of the total duration.
            HashMap progressUrls = ad.ads.get(0).eventTracking.progressTracks;
            if (progressUrls == null) {
                return;
            }
            if (progressUrls.isEmpty()) {
                return;
            }
            for (Object keyObj : progressUrls.keySet().toArray()) {
                int key = (Integer) keyObj;
                // Example: for total 30 and key 25, value is (int) 7.5 = 7, so the URL fires on
                // the tick where leftSeconds is 23, meaning about 7 s have played.
                int value = (int) (total * (key / 100.0f));
                if ((total - value) == leftSeconds) {
                    LogUtils.v("APIAD", "calculateVideoScheduleTrack() -> 上报进度：" + key + "% ,剩余：" + leftSeconds + "秒, 总时长：" + total + "秒。");
                    // A key fires on every tick whose leftSeconds matches, so while playback sits
                    // on that second, the same key can be sent again.
                    ad.sendProgressUrls(progressUrls, key);
                }
            }
        }
    }

    /**
     * Stop progress timer.
     */
    final void stopProgressTimer() {
        if (progressTimer != null) {
            try {
                // Only cancels future runs; a run already in progress finishes.
                progressTimer.cancel();
                progressTimer = null;
            } catch (Exception e) {
                LogUtils.w(TAG, e.toString());
            }
        }
    }

    /**
     * Sets mute play.
     *
     * @param mute the mute
     */
    public void setMutePlay(boolean mute) {
        LogUtils.v(TAG, "setMutePlay() : " + mute);
        if (mute) {
            mute();
        } else {
            unmute();
        }
    }

    /**
     * Prepare media player.
     *
     * @param isRepeated the is repeated
     */
    public final void prepareMediaPlayer(boolean isRepeated) {
        // Any earlier player is released first, so only one MediaPlayer is ever held.
        if (null != mediaPlayer) {
            releasePlayer();
        }
        mediaPlayer = new MediaPlayer();

        // mute and unmute only work on an existing player, so the stored muted flag is applied
        // again to the new player here.
        setMutePlay(muted);
        mediaPlayer.setLooping(isRepeated);

        setErrorListener();
        resetCompletionListener();

        try {
            // On IOException the listener is told of the failure, but setup continues with the
            // same player.
            mediaPlayer.setDataSource(getContext(), uri);
        } catch (IOException e) {
            LogUtils.w(TAG, e.toString());
            if (listener != null) {
                listener.onAdEventFailed(null, e.getMessage());
            }
        }
        mediaPlayer.setSurface(surface);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mediaPlayer) {
                Log.i(TAG, "onPrepared: ");
                if (!mediaPlayer.isPlaying() && !paused) {
                    if (savedPosition != 0) {
                        Log.i(TAG, "onPrepared: seekTo: " + savedPosition);
                        mediaPlayer.seekTo(savedPosition);
                    }
                    mediaPlayer.start();
                    if (listener != null) {
                        listener.onAdVideoCompleted(null);
                    }
                }
            }
        });
        setCompletionListener();
        try {
        // Preparation is asynchronous, so the size, prepared and completion callbacks arrive
        // later; a failure here is only logged.
        mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.w(TAG, "prepareAsync", e);
        }
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                // Stored so updateVideoTransform can compute the fit whenever either the video or
                // the view size changes.
                NativeVideoTextureView.this.videoWidth = width;
                NativeVideoTextureView.this.videoHeight = height;
                updateVideoTransform();
            }
        });

        startProgressTimer();
    }

    private void setCompletionListener() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer player) {
                // Ignored while paused. The first completion that passes these checks sets
                // completed so later completions, for example each pass of a looping video, report
                // nothing.
                if (listener != null && !paused) {
                    LogUtils.i(TAG, "media play completed.");
                    if (!completed) {
                        completed = true;
                        if (listener != null) {
                            listener.onAdDownloadFinished(nativeAd);
                        }
                    }
                }
            }
        });
    }

    /**
     * Mute.
     */
    public final void mute() {
        // With no player nothing changes, not even the muted flag, so a mute requested before
        // prepareMediaPlayer is not kept.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(0, 0);
                muted = true;
            } catch (Exception e) {
                LogUtils.w(TAG, "", e);
            }
        }
    }

    /**
     * Unmute.
     */
    public final void unmute() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(1, 1);
                muted = false;
            } catch (Exception e) {
                LogUtils.w(TAG, "", e);
            }
        }
    }

    private void updateVideoTransform() {
        int width = getWidth();
        int height = getHeight();
        // Returns early until both the view is laid out and the video size is known; releasePlayer
        // zeroes the video size so no stale size is used.
        if (width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int finalWidth = videoWidth;
        int finalHeight = videoHeight;

        float sx = (float) getWidth() / (float) finalWidth;
        float sy = (float) getHeight() / (float) finalHeight;

        // Scale and translate in concatenation, i.e. first scale, then translate
        Matrix matrix = new Matrix();
        // The pre calls give T·S, so a point is first scaled by S, which undoes TextureView's
        // default stretch to view size, and then moved by T, which centers the video at its own
        // pixel size.
        matrix.preTranslate((getWidth() - finalWidth) / 2, (getHeight() - finalHeight) / 2);
        matrix.preScale((float) finalWidth / (float) getWidth(), (float) finalHeight / (float) getHeight());
        // The smaller of the two ratios is applied about the view center, so the whole video fits
        // and bars fill the rest. Example: in a 1080×1920 view, a 1920×1080 video gives sx 0.5625
        // and sy about 1.78, so it is scaled to 1080×607.5 and centered with bars above and below.
        if (sx >= sy) {
            matrix.postScale(sy, sy, getWidth() / 2, getHeight() / 2);
        } else {
            matrix.postScale(sx, sx, getWidth() / 2, getHeight() / 2);
        }
        setTransform(matrix);
        // postInvalidate is used so the redraw request is also valid from the player's size
        // callback.
        postInvalidate();
    }

    private void setErrorListener() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public final boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        if (listener != null) {
                            // The failure message is the MediaPlayer what and extra codes joined
                            // by a comma.
                            listener.onAdEventFailed(null, i + "," + i1);
                        }
                        return false;// lets the completion listener run as well
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
    }

    private void resetCompletionListener() {
        try {
            if (mediaPlayer != null) {
                setCompletionListener();
            }
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
    }

    /**
     * Gets current position.
     *
     * @return the current position
     */
    public int getCurrentPosition() {
        try {
            // Reports 0 with no player or if the query throws.
            return (mediaPlayer == null) ? 0 : mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            return 0;
        }
    }

    /**
     * Gets duration.
     *
     * @return the duration
     */
    public int getDuration() {
        try {
            // Reports -1 with no player or if the query throws.
            return (mediaPlayer == null) ? -1 : mediaPlayer.getDuration();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            return -1;
        }
    }

    /**
     * Release player.
     */
    public final void releasePlayer() {
        try {
            // Zeroing the size makes updateVideoTransform wait for the next player's size report.
            videoWidth = 0;
            videoHeight = 0;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            stopProgressTimer();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        // Cleared outside the try, so the field becomes null even when release or the timer stop
        // throws.
        mediaPlayer = null;
    }

    private void playUri(Uri uri, boolean isRepeated) {
        LogUtils.i(TAG, "play: uri: " + uri + ", isRepeated: " + isRepeated);
        paused = false;

        if (mediaPlayer != null) {
            // the mediaplayer exists, so it is not recreated
            LogUtils.i(TAG, "already has a mediaplayer here, no need to recreate");
            if (this.uri.equals(uri)) {
                LogUtils.i(TAG, "invoking play method with the same uri...");
                setMutePlay(muted);
                if (mediaPlayer.isPlaying()) {
                    // already playing, only update the repeat mode
                    mediaPlayer.setLooping(isRepeated);
                    LogUtils.i(TAG, "mediaPlayer is already playing, just ignore this play method invoke");
                } else {
                    // set the proper repeat mode and pick up playing
                    mediaPlayer.setLooping(isRepeated);
                    resumePlayback();
                    if (listener != null) {
                        listener.onAdShakeTriggered(null);
                    }
                }
            } else {
                // release and recreate
                this.uri = uri;
                LogUtils.i(TAG, "previous playing uri is not the same as the currently invoked one. destroy and recreate.");
                releasePlayer();
                prepareMediaPlayer(isRepeated);
            }
        } else {
            // mediaplayer is null, should recreate.
            this.uri = uri;
            LogUtils.i(TAG, "mediaplayer is null, create and play");
            prepareMediaPlayer(isRepeated);
        }
        this.uri = uri;
        this.repeated = isRepeated;

        startProgressTimer();
    }

    /**
     * Pause playback.
     */
    public final void pausePlayback() {
        try {
            if (mediaPlayer != null) {
                // Saved so that resumePlayback, or onPrepared after the surface comes back,
                // continues from here.
                savedPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                Log.i(TAG, "pause: " + savedPosition);
                // Setting paused also blocks automatic starting in onPrepared and on a new
                // surface, as well as the completion callback.
                paused = true;
                if (listener != null) {
                    listener.onAdVideoPaused(null);
                }
            }
            stopProgressTimer();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }

        // Runs whether or not a player exists, unless setSkipStatus(true) was called.
        if (!skipStatus) {
            nativeAd.pauseVideo();
        }
    }

    /**
     * Resume playback.
     */
    public final void resumePlayback() {
        try {
            if (mediaPlayer != null) {
                // From API 26, SEEK_CLOSEST seeks to the exact saved frame; the older seekTo may
                // land on a nearby sync frame instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer.seekTo(savedPosition, MediaPlayer.SEEK_CLOSEST);
                } else {
                    mediaPlayer.seekTo(savedPosition);
                }
                // No progress timer is started here; it runs again only after a new
                // prepareMediaPlayer.
                mediaPlayer.start();

                paused = false;
            } else {
                // With no player, a new one is prepared and starts once it is ready.
                paused = false;
                // onPrepared starts the new player and seeks to savedPosition, since paused is
                // already false.
                prepareMediaPlayer(repeated);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }

        // Called on every resume, with or without a player, and regardless of skipStatus.
        nativeAd.resumeVideo();
    }

    /**
     * Sets skip status.
     *
     * @param skip the skip
     */
    public void setSkipStatus(boolean skip) {
        this.skipStatus = skip;
    }
}
