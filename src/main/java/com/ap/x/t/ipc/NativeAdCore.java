package com.ap.x.t.ipc;

import android.view.View;
import android.view.ViewGroup;

import com.ap.x.t.wrapper.AdActionListener;

import java.util.List;

/**
 * A loaded native ad: its assets, its video (ad type 5) and the registration of the host's views.
 */
public interface NativeAdCore {
    int getAdType();

    View getVideoView();

    void setVideoListener(NativeAdListener listener);

    MediaItem getIcon();

    List getImageList();

    String getDescription();

    String getTitle();

    int getInteractionType();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdContext.AdActionCallback callback);

    void setDeeplinkAlertDialog(boolean isShow, String dialogTitle);

    /**
     * Hears the deep link and landing page a click opens.
     */
    void setActionListener(AdActionListener listener);

    void mute();

    void unmute();

    MediaItem getVideo();

    double getVideoDuration();

    void pause();

    void resume();

    interface NativeAdListener {
        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onVideoAdContinuePlay();

        void onVideoAdPaused();

        void onVideoAdStartPlay();

        void onVideoError(int errorCode);

        void onVideoLoad();
    }
}
