/*
 * Plays one video at a time with a MediaPlayer wrapped in an AdSession, drawn on a surface view
 * added beneath the container's other children. play stops any previous session, prepares the new
 * one asynchronously and starts it from the saved position once prepared. The listener hears
 * completion, errors and progress; progress comes from a main-thread Runnable that repeats every
 * 500 ms while the session plays. Surface callbacks keep the holder so later plays reuse it, and
 * the public calls check session for null, so they do nothing after stop.
 */
package com.ap.x.t.ipc.core.video.reward;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ap.x.t.d.a.surface.WeakSurfaceCallback;
import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.core.video.session.AdSession;
import com.ap.x.t.ipc.util.Logger;
import com.ap.x.t.widget.VisibilityAwareSurfaceView;

import java.util.Map;

/**
 * Plays an ad video into a container view (a surface is added to it) and reports progress every
 * half second while playing.
 */
public final class RewardVideoPlayer implements SurfaceHolder.Callback {
    private static final String TAG = "RewardVideoPlayer";
    private static final long PROGRESS_INTERVAL = 500;

    private final Context context;
    private final View container;
    /**
     * Bound to the main looper, so progress callbacks run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, Object> extra;
    private AdSession.PlaybackListener listener;
    private AdSession session;
    private SurfaceHolder holder;
    private boolean muted;
    private boolean prepared;
    private long startPosition;
    /**
     * Reposts itself only while the session is playing, so pause or stop ends the loop and
     * onPrepared or resume starts it again. A 10 s video gives about 20 onProgress calls.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (session != null && session.isPlaying()) {
                if (listener != null) {
                    listener.onProgress(getPosition(), getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * The ad's material is not needed to play its video.
     */
    public RewardVideoPlayer(Context context, View container, MaterialMeta meta) {
        this.context = context;
        this.container = container;
    }

    /**
     * Values the page reports with its video events.
     */
    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }

    public void setPlaybackListener(AdSession.PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the video at position (ms); false when the source can't be opened.
     */
    public boolean play(String url, int width, int height, long position, boolean mute) {
        if (url == null) {
            return false;
        }
        // Releases the previous player and cancels its progress ticks before a new one is made.
        stop();
        prepared = false;
        muted = mute;
        startPosition = position;
        final MediaPlayer player = new MediaPlayer();
        session = new AdSession(player);
        // Captured so that onPrepared can tell it belongs to a session a later play has replaced,
        // and ignore it.
        final AdSession current = session;
        try {
            // If the source cannot be set, the player is released and false is returned without
            // telling the listener.
            player.setDataSource(url);
        } catch (Exception e) {
            Logger.error(TAG, "video not opened: " + url, e);
            player.release();
            session = null;
            return false;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (current != session) {
                    return;
                }
                prepared = true;
                // A start position of zero or less plays from the beginning.
                if (startPosition > 0) {
                    mp.seekTo((int) startPosition);
                }
                // Reapplies the stored mute now that setVolume works on the prepared player.
                setMuted(muted);
                mp.start();
                current.setPlaying(true);
                handler.post(progress);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                current.setPlaying(false);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extraCode) {
                current.setPlaying(false);
                if (listener != null) {
                    listener.onError();
                }
                // Returning true marks the error handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        attachSurface();
        player.prepareAsync();
        return true;
    }

    private void attachSurface() {
        // A surface from an earlier play is still alive, so it is reused rather than adding
        // another view.
        if (holder != null) {
            session.player.setDisplay(holder);
            return;
        }
        // The new surface fills the container at index 0, behind its other children; the display
        // is set later in surfaceCreated. A container that is not a ViewGroup gets no surface.
        if (container instanceof ViewGroup) {
            VisibilityAwareSurfaceView surface = new VisibilityAwareSurfaceView(context);
            surface.getHolder().addCallback(new WeakSurfaceCallback(this));
            ((ViewGroup) container).addView(surface, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (session != null) {
            session.player.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clears the display so the player does not keep drawing into a destroyed surface.
        holder = null;
        if (session != null) {
            session.player.setDisplay(null);
        }
    }

    public long getPosition() {
        try {
            // Returns 0 when there is no session or the player throws, for example once it is
            // released.
            return session == null ? 0 : session.player.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    public long getDuration() {
        try {
            return session == null ? 0 : session.player.getDuration();
        } catch (Exception e) {
            return 0;
        }
    }

    public void pause() {
        if (session != null && session.isPlaying()) {
            session.player.pause();
            session.setPlaying(false);
        }
    }

    /**
     * Only once the video is prepared; before that it starts by itself.
     */
    public void resume() {
        // Before preparation the player cannot start; onPrepared starts it anyway.
        if (session != null && prepared && !session.isPlaying()) {
            try {
                session.player.start();
                session.setPlaying(true);
                handler.post(progress);
            } catch (Exception e) {
                Logger.error(TAG, "video not resumed", e);
            }
        }
    }

    public void stop() {
        // Removed first so a pending tick cannot reach a released player.
        handler.removeCallbacks(progress);
        if (session != null) {
            session.setPlaying(false);
            try {
                session.player.release();
            } catch (Exception e) {
                // already released
            }
            session = null;
        }
    }

    public void setMuted(boolean mute) {
        muted = mute;
        if (session != null) {
            try {
                // Sets both channels to 0 when muted or 1 otherwise.
                session.player.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
            } catch (Exception e) {
                // not prepared yet: applied when it is
            }
        }
    }

    public AdSession getSession() {
        return session;
    }
}
