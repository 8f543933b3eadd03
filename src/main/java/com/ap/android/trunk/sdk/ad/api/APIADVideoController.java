/*
 * Shows an API video ad inside one FrameLayout and later swaps it for an end card. buildView
 * records the size and, according to viewState, lazily creates the video holder or an end card,
 * then replaces the container's child; relayout repeats this with the stored size. The wrapped fit
 * listener forwards some events to the caller. When a download finishes it reports video
 * completion and switches to the end card unless playback was started as repeating. play, pause,
 * mute and unmute act only in the video state and log an error otherwise, so buildView must run
 * before play.
 */
package com.ap.android.trunk.sdk.ad.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ap.android.trunk.sdk.ad.api.endcard.EndCardWebView;
import com.ap.android.trunk.sdk.ad.api.endcard.PlayingViewHolder;
import com.ap.android.trunk.sdk.ad.api.endcard.VideoEndCardViewHolder;
import com.ap.android.trunk.sdk.ad.components.NativeVideoTextureView;
import com.ap.android.trunk.sdk.ad.nativ.APNativeVideoController;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeFitListener;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.File;

public final class APIADVideoController implements APNativeVideoController {
    /**
     * Passed to EndCardWebView as its type: OPHTML when the first ad has an end card, HTML when it
     * only has end card HTML.
     */
    private final static int ENDCARD_TYPE_HTML = 10001;
    private final static int ENDCARD_TYPE_OPHTML = 10002;
    private final static String TAG = "APIADVideoController";
    private Context context;
    private APIAD ad;
    private APIAPNative nativeAd;
    private String adSlotId;

    /**
     * Width and height hold the last size given to buildView and are reused by relayout; they stay
     * 0 until buildView first runs.
     */
    private int width;
    private int height;


    /**
     * Starts at NONE, becomes VIDEO on the first buildView and ENDCARD when a download finishes;
     * nothing in this class moves it back from ENDCARD.
     */
    public ViewState viewState = ViewState.VIEW_STATE_NONE;

    /**
     * Read only when the end card web view is first built, so assigning a new listener afterwards
     * does not reach an existing end card.
     */
    public EndListener listener;

    private void setListener(EndListener listener) {
        this.listener = listener;
    }

    /**
     * Every buildView call returns this same container; only its single child changes.
     */
    private FrameLayout container;

    public PlayingViewHolder videoView;
    private EndCardWebView endCardView;
    private VideoEndCardViewHolder defaultEndCard;

    private APNativeFitListener fitListener;

    /**
     * Holds the isRepeated flag from the last play call, not whether playback is running. When
     * true, a finished download keeps the video view instead of showing the end card.
     */
    private boolean isPlaying;

    public APIADVideoController(APIAPNative nativeAd, APIAD ad, String slotId, Context context, final APNativeFitListener nativeFitListener) {
        this.ad = ad;
        this.context = context;
        this.adSlotId = slotId;
        this.nativeAd = nativeAd;

        container = new FrameLayout(context);

        // Given to the video holder. It forwards event failure, download finished, video
        // completion, pause, shake, progress and exposure to the caller's listener when that
        // listener is non-null; the other callbacks do nothing.
        fitListener = new APNativeFitListener() {
            @Override
            public void onAdRequested() {

            }

            @Override
            public void onAdLoaded(APNativeBase ad) {

            }

            @Override
            public void onAdFailed(APNativeBase ad, String message) {

            }

            @Override
            public void onAdClicked(APNativeBase ad) {

            }

            @Override
            public void onAdClosed(APNativeBase ad) {

            }

            @Override
            public void onDeeplinkConfirmed(APNativeBase ad) {

            }

            @Override
            public void onAdEventFailed(APNativeBase ad, String message) {
                if (nativeFitListener != null) {
                    nativeFitListener.onAdEventFailed(ad, message);
                }
            }

            @Override
            public void onAdPresented() {

            }

            @Override
            public void onAdDismissed() {

            }

            @Override
            public void onAdCompleted() {

            }

            @Override
            public void onGotoDownload(APNativeBase ad) {

            }

            @Override
            public void onAdDownloadFinished(APNativeBase ad) {
                if (nativeFitListener != null) {
                    nativeFitListener.onAdDownloadFinished(ad);
                }
                // The cast and reportVideoComplete may throw. The exception is logged and
                // swallowed so the end-card switch below still runs.
                try {
                    ((APIAPNative) ad).getApiAd().reportVideoComplete();
                } catch (Exception e) {
                    LogUtils.w(TAG, e.toString());
                }

                // switch to the end card once a non-repeating video has finished
                if (!isPlaying) {
                    // relayout rebuilds at the stored size, so the container's video child is
                    // replaced by the end card view in place.
                    viewState = ViewState.VIEW_STATE_ENDCARD;
                    relayout();
                }

            }

            @Override
            public void onAdVideoCompleted(APNativeBase ad) {
                if (nativeFitListener != null) {
                    nativeFitListener.onAdVideoCompleted(ad);
                }
            }

            @Override
            public void onAdVideoPaused(APNativeBase ad) {
                if (nativeFitListener != null) {
                    nativeFitListener.onAdVideoPaused(ad);
                }
            }

            @Override
            public void onLandingPresent() {

            }

            @Override
            public void onLandingDismiss() {

            }

            @Override
            public void onAdShakeTriggered(APNativeBase ad) {
                if (nativeFitListener != null) {
                    nativeFitListener.onAdShakeTriggered(ad);
                }
            }

            @Override
            public void onVideoProgress(APNativeBase ad, int progress) {
                if (nativeFitListener != null) {
                    nativeFitListener.onVideoProgress(ad, progress);
                }
            }

            @Override
            public void onAdExposed(APNativeBase ad) {
                if (nativeFitListener != null) {
                    nativeFitListener.onAdExposed(ad);
                }
            }
        };
    }

    public final void relayout() {
        // Before any buildView call the stored size is 0 x 0, and that is the size passed here.
        buildView(this.width, this.height);
    }

    private void showEndCard() {
        viewState = ViewState.VIEW_STATE_ENDCARD;
        relayout();
    }

    public final View buildView(int width, int height) {
        this.width = width;
        this.height = height;

        View rootView = null;

        switch (viewState) {
            case VIEW_STATE_NONE:
            case VIEW_STATE_VIDEO:

                // NONE is promoted to VIDEO here, so play only works after the first buildView.
                viewState = ViewState.VIEW_STATE_VIDEO;
                if (videoView == null) {
                    // Created once and reused on every relayout, so the same texture view and
                    // player survive rebuilds.
                    videoView = new PlayingViewHolder(context, nativeAd, ad, fitListener);
                }
                rootView = videoView.getView(width, height);

                break;
            case VIEW_STATE_ENDCARD:

                // ad.ads must hold at least one entry, and only the first is consulted. A
                // dedicated end card wins over end card HTML, and the default holder is used when
                // the ad has neither.
                if (ad.ads.get(0).hasEndCard()) {
                    // The web view is created once, so the end card type chosen on the first end
                    // card build stays fixed afterwards.
                    if (endCardView == null) {
                        endCardView = new EndCardWebView(context, ad, ENDCARD_TYPE_OPHTML, listener);
                    }
                    rootView = endCardView.getView(container);
                } else if(ad.ads.get(0).hasEndCardHtml()) {
                    if (endCardView == null) {
                        endCardView = new EndCardWebView(context, ad, ENDCARD_TYPE_HTML, listener);
                    }
                    rootView = endCardView.getView(container);
                } else {
                    if (defaultEndCard == null) {
                        defaultEndCard = new VideoEndCardViewHolder(context, ad);
                    }
                    rootView = defaultEndCard.getView(container);
                }

                break;
        }

        // Clearing first keeps the container at exactly one child across repeated buildView calls.
        container.removeAllViews();

        if (rootView != null) {
            if (viewState == ViewState.VIEW_STATE_ENDCARD) {
                // The end card fills the full screen size, while the video uses the size the
                // caller asked for.
                container.addView(rootView, CoreUtils.getScreenWidth(context), CoreUtils.getScreenHeight(context));
            } else {
                container.addView(rootView, width, height);
            }
        }
        return container;
    }

    private void skip() {
        // videoView must already exist, which means buildView has run; otherwise this throws
        // NullPointerException.
        videoView.videoView.setSkipStatus(true);
    }

    @Override
    public final void play(boolean isRepeated) {
        // The repeat flag is stored before the state check, so it is recorded even when the call
        // is rejected in NONE or ENDCARD.
        isPlaying = isRepeated;
        switch (viewState) {
            case VIEW_STATE_NONE:
                Log.e(TAG, "you should add video view to a container view first.");
                break;
            case VIEW_STATE_VIDEO: {
                videoView.repeated = isRepeated;
                NativeVideoTextureView textureView = videoView.videoView;
                // The video plays from the local file at ad.apkPath, wrapped as a file URI.
                Uri uri = Uri.fromFile(new File(videoView.ad.apkPath));
                boolean repeated = videoView.repeated;
                LogUtils.i("NativeVideoTextureView", "play: uri: " + uri + ", isRepeated: " + repeated);
                // Cleared before branching so a previous pause no longer blocks playback in any
                // branch.
                textureView.paused = false;
                if (textureView.mediaPlayer != null) {
                    LogUtils.i("NativeVideoTextureView", "already has a mediaplayer here, no need to recreate");
                    // With the same URI the player is reused. If it is already playing, only
                    // looping is updated; otherwise playback resumes and the texture view's
                    // listener gets onAdShakeTriggered with a null ad.
                    if (textureView.uri.equals(uri)) {
                        LogUtils.i("NativeVideoTextureView", "invoking play method with the same uri...");
                        textureView.setMutePlay(textureView.muted);
                        if (textureView.mediaPlayer.isPlaying()) {
                            textureView.mediaPlayer.setLooping(repeated);
                            LogUtils.i("NativeVideoTextureView", "mediaPlayer is already playing, just ignore this play method invoke");
                        } else {
                            textureView.mediaPlayer.setLooping(repeated);
                            textureView.resumePlayback();
                            if (textureView.listener != null) {
                                textureView.listener.onAdShakeTriggered(null);
                            }
                        }
                    } else {
                        textureView.uri = uri;
                        LogUtils.i("NativeVideoTextureView", "previous playing uri is not the same as the currently invoked one. destroy and recreate.");
                        // With a different URI the old player is released before a new one is
                        // prepared with the repeat flag.
                        textureView.releasePlayer();
                        textureView.prepareMediaPlayer(repeated);
                    }
                } else {
                    textureView.uri = uri;
                    LogUtils.i("NativeVideoTextureView", "mediaplayer is null, create and play");
                    textureView.prepareMediaPlayer(repeated);
                }
                // The URI and repeat flag are written again after every branch, and the progress
                // timer starts in all of them, even when the player was already playing.
                textureView.uri = uri;
                textureView.repeated = repeated;
                textureView.startProgressTimer();
                break;
            }
            case VIEW_STATE_ENDCARD:
                Log.e(TAG, "illegal state, you can not play video while you're now in the endcard view.");
                break;
        }
    }

    @Override
    public final void pause() {
        // Pause, mute and unmute share the same rule: they act on the texture view only in VIDEO
        // and log an error in NONE and ENDCARD.
        switch (viewState) {
            case VIEW_STATE_NONE:
                Log.e(TAG, "you should add video view to a container view first.");
                break;
            case VIEW_STATE_VIDEO:
                videoView.videoView.pausePlayback();
                break;
            case VIEW_STATE_ENDCARD:
                Log.e(TAG, "illegal state, you can not play video while you're now in the endcard view.");
                break;
        }
    }

    @Override
    public final void mute() {
        switch (viewState) {
            case VIEW_STATE_NONE:
                Log.e(TAG, "you should add video view to a container view first.");
                break;
            case VIEW_STATE_VIDEO:
                videoView.videoView.mute();
                break;
            case VIEW_STATE_ENDCARD:
                Log.e(TAG, "illegal state, you can not play video while you're now in the endcard view.");
                break;
        }
    }

    @Override
    public final void unmute() {
        switch (viewState) {
            case VIEW_STATE_NONE:
                Log.e(TAG, "you should add video view to a container view first.");
                break;
            case VIEW_STATE_VIDEO:
                videoView.videoView.unmute();
                break;
            case VIEW_STATE_ENDCARD:
                Log.e(TAG, "illegal state, you can not play video while you're now in the endcard view.");
                break;
        }
    }

    /**
     * Handed to EndCardWebView when it is created; the controller itself never calls onComplete.
     */
    public interface EndListener {
        void onComplete();
    }

    /**
     * NONE means not yet built, VIDEO means the video holder is shown and ENDCARD means an end
     * card has replaced it.
     */
    public enum ViewState {
        VIEW_STATE_NONE, VIEW_STATE_VIDEO, VIEW_STATE_ENDCARD
    }

}
