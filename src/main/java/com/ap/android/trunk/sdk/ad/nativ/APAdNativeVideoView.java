/*
 * Shows a native ad's video inside an inflated frame layout and turns integer progress codes into
 * video state callbacks. The constructor registers the view with the shared ObservableHub,
 * inflates the layout, inserts the video view for the ad's platform and starts playback; the hub
 * then delivers codes to onProgress. The listener is static, so every instance reports to
 * whichever listener was set last. play, pause and setMute go straight to the ad's safe video
 * controller.
 */
package com.ap.android.trunk.sdk.ad.nativ;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ap.android.trunk.sdk.ad.api.APIADVideoController;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeVideoViewListener;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.TickAPNative;
import com.ap.android.trunk.sdk.ad.utils.Observable;
import com.ap.android.trunk.sdk.ad.utils.ProgressObserver;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

public class APAdNativeVideoView extends FrameLayout implements ProgressObserver {
    private static final String TAG = "APAdNativeExpressVideoView";
    // shared by all video views
    private static APAdNativeVideoViewListener videoViewListener;
    private APNativeBase nativeAd;

    @SuppressWarnings("ConstantConditions")
    @Keep
    public APAdNativeVideoView(@NonNull Context context, APNativeBase nativeAd) {
        super(context);
        this.nativeAd = nativeAd;
        try {
            // The hub is notified before this view joins its observer list; a failure here is only
            // logged, so construction goes on.
            ObservableHub.getInstance().notifyObservers();
        } catch (Exception e) {
            LogUtils.w(TAG, "APAdNativeVideoView", e);
        }
        Observable observable = ObservableHub.getInstance();
        // validateObserver checks this view before it is added to the hub's observers list
        // directly.
        Observable.validateObserver(this);
        observable.observers.add(this);
        // Playback starts only after the video view has been inserted; play(false) asks the
        // controller to play without its UI.
        inflateVideoView(context);
        nativeAd.getSafeVideoController().play(false);
    }

    private void inflateVideoView(Context context) {
        View adView = LayoutInflater.from(context).inflate(IdentifierGetter
                .getLayoutIdentifier(context, "appic_ad_native_express_video_view"), this);
        FrameLayout videoView = (FrameLayout) adView.findViewById(IdentifierGetter.getIDIdentifier(context, "native_express_video_view"));
        if (nativeAd != null) {
            // Only these two ad kinds add a video view; for any other APNativeBase subclass the
            // container stays empty.
            if (nativeAd instanceof APIAPNative) {
                APIADVideoController videoController = (APIADVideoController) nativeAd.getSafeVideoController();
                // WRAP_CONTENT is -2, the same value Android uses for wrap_content in layout
                // params, so the controller's view sizes to its content.
                videoView.addView(videoController.buildView(ViewLayoutSize.WRAP_CONTENT, ViewLayoutSize.WRAP_CONTENT));
            } else if (nativeAd instanceof TickAPNative) {
                videoView.addView(((TickAPNative) nativeAd).getVideoView());
                // Only the TickAPNative path unmutes here; the APIAPNative path keeps whatever
                // mute state its controller has.
                nativeAd.getSafeVideoController().unmute();
            }
        }
    }

    @Keep
    public void setApAdNativeVideoViewListener(APAdNativeVideoViewListener apAdNativeVideoViewListener) {
        APAdNativeVideoView.videoViewListener = apAdNativeVideoViewListener;
    }

    @Keep
    public void setMute(boolean mute) {
        if (mute) {
            nativeAd.getSafeVideoController().mute();
        } else {
            nativeAd.getSafeVideoController().unmute();
        }
    }

    @Keep
    public void play() {
        if (nativeAd != null) {
            nativeAd.getSafeVideoController().play(false);
        }
    }

    @Keep
    public void pause() {
        if (nativeAd != null) {
            nativeAd.getSafeVideoController().pause();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void onProgress(int value) {
        // Codes map to states: 0 failed, 1 buffering, 2 playing, 3 stop, 4 pause, 5 default; any
        // other value is ignored. Each call is wrapped, so if no listener is set or it throws, the
        // exception is logged and does not reach the notifier.
        switch (value) {
            case 2:
                try {
                    videoViewListener.onAPAdNativeVideoViewDidChangeState(this, APAdNativeVideoState.APAdNativeVideoStatePlaying);
                } catch (Exception e) {
                    LogUtils.w(TAG, "UPDATE_VIDEO_STATE_PLAY", e);
                }
                break;
            case 1:
                try {
                    videoViewListener.onAPAdNativeVideoViewDidChangeState(this, APAdNativeVideoState.APAdNativeVideoStateBuffering);
                } catch (Exception e) {
                    LogUtils.w(TAG, "UPDATE_VIDEO_STATE_BUFFERING", e);
                }
                break;
            case 4:
                try {
                    videoViewListener.onAPAdNativeVideoViewDidChangeState(this, APAdNativeVideoState.APAdNativeVideoStatePause);
                } catch (Exception e) {
                    LogUtils.w(TAG, "UPDATE_VIDEO_STATE_PAUSE", e);
                }
                break;
            case 3:
                try {
                    videoViewListener.onAPAdNativeVideoViewDidChangeState(this, APAdNativeVideoState.APAdNativeVideoStateStop);
                    // The finish callback follows the stop state and is skipped if the state
                    // callback throws.
                    videoViewListener.onAPAdNativeVideoViewDidPlayFinish(this);
                } catch (Exception e) {
                    LogUtils.w(TAG, "UPDATE_VIDEO_STATE_STOP", e);
                }
                break;
            case 5:
                try {
                    videoViewListener.onAPAdNativeVideoViewDidChangeState(this, APAdNativeVideoState.APAdNativeVideoStateDefault);
                } catch (Exception e) {
                    LogUtils.w(TAG, "UPDATE_VIDEO_STATE_DEFAULT", e);
                }
                break;
            case 0:
                try {
                    videoViewListener.onAPAdNativeVideoViewDidChangeState(this, APAdNativeVideoState.APAdNativeVideoStateFailed);
                } catch (Exception e) {
                    LogUtils.w(TAG, "UPDATE_VIDEO_STATE_SHOW_FAILE", e);
                }
                break;
            default:
                break;
        }
    }
}
