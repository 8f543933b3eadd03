/*
 * Wraps one MaterialMeta for the host's own layout, and its getters pass the material's texts and
 * media straight through. The constructor picks the report tag from the request type: 2 gives
 * "draw_ad", and any other type gives "native_ad". It also builds the bridge that opens the ad.
 * getVideoView builds a frame with a RewardVideoPlayer the first time it is called. The player
 * plays while the frame is attached to a window and stops when it is detached, and its events are
 * forwarded to the video listener. Both registration paths set click listeners that call the
 * callback, then open the ad, and report the first exposure once per item.
 */
package com.ap.x.t.ipc.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ap.x.t.d.worker.AdClickReporter;
import com.ap.x.t.ipc.AdContext;
import com.ap.x.t.ipc.MediaItem;
import com.ap.x.t.ipc.NativeAdCore;
import com.ap.x.t.ipc.VideoFeedCore;
import com.ap.x.t.ipc.core.video.reward.RewardVideoPlayer;
import com.ap.x.t.ipc.core.video.session.AdSession;
import com.ap.x.t.ipc.nativead.AdViewFactory;
import com.ap.x.t.ipc.nativead.bridge.NativeAdBridge;
import com.ap.x.t.wrapper.AdActionListener;

import java.util.List;

/**
 * A native ad (request type 5) or a feed video ad (type 2): its assets for the host's own views,
 * its video view (for a video material, played while on screen) and the host's views it watches
 * for clicks and for being shown.
 */
public final class NativeAdItem implements NativeAdCore, VideoFeedCore {
    private final Context context;
    private final MaterialMeta meta;
    private final String tag;
    private final NativeAdBridge bridge;
    /**
     * Each playback callback reads this field when it fires, so a listener set after the video has
     * started still gets the later events.
     */
    private NativeAdListener videoListener;
    private FrameLayout videoView;
    private RewardVideoPlayer player;
    /**
     * The mute state is kept here so that a later play call uses the latest setting, even one made
     * before the player existed.
     */
    private boolean muted;
    /**
     * This flag is reset on every attach, so onVideoAdStartPlay fires once per playback, at the
     * first progress update.
     */
    private boolean started;
    private boolean shown;

    public NativeAdItem(Context context, MaterialMeta meta, int requestType, String slotId) {
        this.context = context;
        this.meta = meta;
        this.tag = requestType == 2 ? "draw_ad" : "native_ad";
        this.bridge = AdViewFactory.create(context, meta, tag);
    }

    @Override
    public int getAdType() {
        return meta.adType;
    }

    /**
     * Null for a material without video.
     */
    @Override
    public View getVideoView() {
        // A material without video returns null on every call, and no player is created.
        if (meta.videoInfo == null) {
            return null;
        }
        if (videoView == null) {
            videoView = new FrameLayout(context);
            player = new RewardVideoPlayer(context, videoView, meta);
            player.setPlaybackListener(new AdSession.PlaybackListener() {
                @Override
                public void onComplete() {
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onError() {
                    if (videoListener != null) {
                        // Player errors reach the listener as code -1, the same code a failed
                        // start gets.
                        videoListener.onVideoError(-1);
                    }
                }

                @Override
                public void onSkip() {
                }

                @Override
                public void onProgress(long position, long duration) {
                    if (videoListener != null) {
                        // The flag is set only while a listener is present. A listener added
                        // mid-play therefore still gets onVideoAdStartPlay at the next progress
                        // update.
                        if (!started) {
                            started = true;
                            videoListener.onVideoAdStartPlay();
                        }
                        videoListener.onProgressUpdate(position, duration);
                    }
                }
            });
            videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    started = false;
                    // Each attach calls play again with the current mute flag, so adding the frame
                    // again starts a new playback. The returned boolean picks onVideoLoad or
                    // onVideoError(-1).
                    boolean playing = player.play(meta.videoInfo.videoUrl, meta.videoInfo.width, meta.videoInfo.height, 0, muted);
                    if (videoListener != null) {
                        if (playing) {
                            videoListener.onVideoLoad();
                        } else {
                            videoListener.onVideoError(-1);
                        }
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Detaching the frame stops playback, so pause and resume only take effect
                    // while the frame is on screen.
                    player.stop();
                }
            });
        }
        return videoView;
    }

    @Override
    public void setVideoListener(NativeAdListener listener) {
        videoListener = listener;
    }

    @Override
    public MediaItem getIcon() {
        return meta.icon;
    }

    @Override
    public List getImageList() {
        return meta.images;
    }

    @Override
    public String getDescription() {
        return meta.description;
    }

    @Override
    public String getTitle() {
        return meta.title;
    }

    @Override
    public String getButtonText() {
        return meta.buttonText;
    }

    @Override
    public int getInteractionType() {
        return meta.interactionType;
    }

    /**
     * Clicks on clickViews count as clicks, on creativeViews as creative clicks (a view in both is
     * a creative click); both open the ad. The container counts as shown when first on screen.
     */
    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, final AdContext.AdActionCallback callback) {
        // Click views are wired before creative views because setOnClickListener replaces the
        // earlier listener, which makes a view in both lists end up as a creative click.
        watch(clickViews, callback, false);
        watch(creativeViews, callback, true);
        watchShown(container, callback);
    }

    @Override
    public void registerFeedViews(ViewGroup container, List<View> exposureViews, List<View> clickViews, AdContext.AdActionCallback callback) {
        watch(clickViews, callback, false);
        // Every exposure view is watched, but the shared shown flag lets only the first one on
        // screen report. The container is not watched on this path.
        for (View view : exposureViews) {
            watchShown(view, callback);
        }
    }

    private void watch(List<View> views, final AdContext.AdActionCallback callback, final boolean creative) {
        // Any click listener the host had already set on these views is replaced.
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (creative) {
                        callback.onAdCreativeClicked();
                    } else {
                        callback.onAdClicked();
                    }
                    bridge.open(v.getContext());
                }
            });
        }
    }

    private void watchShown(View view, final AdContext.AdActionCallback callback) {
        // A view that is already attached gets no attach event, so it is reported right away.
        if (view.isAttachedToWindow()) {
            onShown(callback);
            return;
        }
        // This listener is never removed. Later attaches still call onShown, and the flag stops a
        // second report.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onShown(callback);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void onShown(AdContext.AdActionCallback callback) {
        // The shown flag is shared by both registration methods and all their views, so at most
        // one show report goes out per item.
        if (!shown) {
            shown = true;
            AdClickReporter.reportShow(context, meta, tag, null);
            callback.onAdShow();
        }
    }

    @Override
    public void setDeeplinkAlertDialog(boolean isShow, String dialogTitle) {
        bridge.setDeeplinkAlertDialog(isShow, dialogTitle);
    }

    @Override
    public void setActionListener(AdActionListener listener) {
        bridge.actionListener = listener;
    }

    @Override
    public void mute() {
        muted = true;
        if (player != null) {
            // Before getVideoView has created the player, only the flag is stored, and play
            // applies it later.
            player.setMuted(true);
        }
    }

    @Override
    public void unmute() {
        muted = false;
        if (player != null) {
            player.setMuted(false);
        }
    }

    @Override
    public MediaItem getVideo() {
        // Each call builds a new MediaItem from videoInfo.
        return new MediaItem(meta.videoInfo.videoUrl, meta.videoInfo.width, meta.videoInfo.height);
    }

    @Override
    public double getVideoDuration() {
        return meta.videoInfo.duration;
    }

    @Override
    public void pause() {
        // Pausing happens only while a session exists and is playing. Otherwise the call does
        // nothing and the listener is not told.
        if (player != null && player.getSession() != null && player.getSession().isPlaying()) {
            player.pause();
            if (videoListener != null) {
                videoListener.onVideoAdPaused();
            }
        }
    }

    @Override
    public void resume() {
        // Resuming happens only while a session exists and is not playing. onVideoAdContinuePlay
        // follows the player's resume call.
        if (player != null && player.getSession() != null && !player.getSession().isPlaying()) {
            player.resume();
            if (videoListener != null) {
                videoListener.onVideoAdContinuePlay();
            }
        }
    }
}
