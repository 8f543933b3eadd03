/*
 * Adapts a native ad core for callers. It reads the title, description, icon URL and first image
 * URL, and maps the interaction type to a button label. Click, show and video events go to the
 * ADManager listeners with this wrapper as the source. Video-only operations check the core's type
 * first and fall back to zeros or do nothing for other ads, or when the core throws.
 */
package com.ap.x.t.wrapper;

import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

import com.ap.x.t.ADManager;
import com.ap.x.t.ipc.AdContext;
import com.ap.x.t.ipc.MediaItem;
import com.ap.x.t.ipc.NativeAdCore;

import java.util.Arrays;

@Keep
public class NativeAD {
    private NativeAdCore ad;
    private ADManager.NativeListener nativeListener;

    public NativeAD(NativeAdCore ad, ADManager.NativeListener nativeListener) {
        this.ad = ad;
        this.nativeListener = nativeListener;
    }

    @Keep
    public boolean isVideoAD() {
        // Ad type code 5 is the only one treated as video; every video-only method below depends
        // on this check.
        return ad.getAdType() == 5;
    }

    @Keep
    public View getVideoView() {
        return ad.getVideoView();
    }

    @Keep
    public void setVideoADListener(final ADManager.NativeVideoListener listener) {
        // Each core video event is passed on with this wrapper added as the first argument;
        // listener must be non-null by the time events arrive.
        ad.setVideoListener(new NativeAdCore.NativeAdListener() {
            @Override
            public void onProgressUpdate(long cur, long target) {
                listener.onProgressUpdate(NativeAD.this, cur, target);
            }

            @Override
            public void onVideoAdComplete() {
                listener.onVideoAdComplete(NativeAD.this);
            }

            @Override
            public void onVideoAdContinuePlay() {
                listener.onVideoAdContinuePlay(NativeAD.this);
            }

            @Override
            public void onVideoAdPaused() {
                listener.onVideoAdPaused(NativeAD.this);
            }

            @Override
            public void onVideoAdStartPlay() {
                listener.onVideoAdStartPlay(NativeAD.this);
            }

            @Override
            public void onVideoError(int errorCode) {
                listener.onVideoError(NativeAD.this, errorCode);
            }

            @Override
            public void onVideoLoad() {
                listener.onVideoLoad(NativeAD.this);
            }
        });
    }

    @Keep
    public String getIconUrl() {
        return ad.getIcon().url;
    }

    @Keep
    public String getImageUrl() {
        // Takes only the first image, so the image list must have at least one entry.
        return ((MediaItem) ad.getImageList().get(0)).url;
    }

    @Keep
    public String getDescription() {
        return ad.getDescription();
    }

    @Keep
    public String getTitle() {
        return ad.getTitle();
    }

    @Keep
    public String getActionText() {
        // Types 2 and 3 give 查看详情 and 4 gives 下载; 5 and any other value give 了解详情.
        switch (ad.getInteractionType()) {
            case 2:
            case 3:
                return "查看详情";
            case 4:
                return "下载";
            case 5:
                return "了解详情";
        }
        return "了解详情";
    }

    @Keep
    public void registerViewForInteraction(final ViewGroup view) {
        // The same ViewGroup is registered as both the click view and the creative view, and both
        // kinds of click map to the single onClicked callback.
        ad.registerViewForInteraction(view, Arrays.asList(view), Arrays.asList(view), new AdContext.AdActionCallback() {
            @Override
            public void onAdClicked() {
                nativeListener.onClicked();
            }

            @Override
            public void onAdCreativeClicked() {
                nativeListener.onClicked();
            }

            @Override
            public void onAdShow() {
                nativeListener.onShowed();
            }
        });
    }

    @Keep
    public void setDeeplinkAlertDialog(boolean isShow, String dialogTitle) {
        ad.setDeeplinkAlertDialog(isShow, dialogTitle);
    }

    @Keep
    public void mute() {
        if (isVideoAD()) {
            ad.mute();
        }
    }

    @Keep
    public void unmute() {
        if (isVideoAD()) {
            ad.unmute();
        }
    }

    @Keep
    public int[] getVideoSize() {
        // Returns {0, 0} for non-video ads or when reading the video info throws.
        if (isVideoAD()) {
            try {
                MediaItem item = ad.getVideo();
                return new int[]{item.width, item.height};
            } catch (Exception e) {
                // ignore.
            }
        }

        return new int[]{0, 0};
    }

    @Keep
    public double getVideoLength() {
        // The try also covers the type check, so any exception gives 0.
        try {
            if (!isVideoAD()) {
                return 0d;
            }
            return ad.getVideoDuration();
        } catch (Exception e) {
            return 0d;
        }
    }

    @Keep
    public void pause() {
        if (isVideoAD()) {
            try {
                ad.pause();
            } catch (Exception e) {
                // ignore.
            }
        }
    }

    @Keep
    public void resume() {
        if (isVideoAD()) {
            try {
                ad.resume();
            } catch (Exception e) {
                // ignore.
            }
        }
    }
}
