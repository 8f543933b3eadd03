/*
 * Builds and manages the views of a full-screen interstitial video ad and swaps them for a static
 * image layout once the video is skipped. The ad layout scales the video to the screen width and
 * compares its height with the screen height left over. Below a ratio of 2.6 the app info sits in
 * the top container and the mark sits over the video. Otherwise the video fills the screen and the
 * app info and mark go into the bottom containers. The helper listeners and the icon callback
 * share the muted, skipped and volumeBitmaps state through this holder. resetViews clears the
 * containers and lays out the ad image by the same ratio rule.
 */
package com.ap.android.trunk.sdk.ad.interstitial.appinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.TickAPNative;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.utils.MaterialLoader;
import com.ap.android.trunk.sdk.ad.utils.SplashAdMarkView;
import com.ap.android.trunk.sdk.core.base.ad.AdNative;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;

public final class InterstitialViewHolder {
    /**
     * VolumeClickListener logs its warnings under this same literal string.
     */
    private static final String TAG = "APAdInterstitialViewHolder";
    public Context context;
    public ViewGroup adContainer;
    public ViewGroup appInfoContainer;
    public ViewGroup bottomAppInfoContainer;
    public View closeView;
    public TextView countdownView;
    public APNativeBase nativeAd;
    public ViewGroup markContainer;
    /**
     * Current sound state, applied to the video controller on build and flipped by
     * VolumeClickListener on each tap.
     */
    public boolean muted;
    public int screenHeight;
    public int screenWidth;
    public TextView skipButton;
    public View rootView;
    public View markView;
    public ViewGroup rootLayout;
    public ImageView volumeView;
    /**
     * Set by SkipClickListener before it calls resetViews; resetIfNotSkipped reads it.
     */
    public boolean skipped = false;
    /**
     * Slot 0 holds the sound icon and slot 1 the mute icon; both stay null until
     * ImagesLoadCallback fills them.
     */
    Bitmap[] volumeBitmaps = new Bitmap[2];
    private static final int MSG_SHOW_SKIP = 10001;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the holder, so the
     * skip button is shown on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_SKIP:
                    skipButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * The skip button becomes visible 5000 ms after this call, which happens while buildView runs.
     */
    private void scheduleSkipShow() {
        handler.sendEmptyMessageDelayed(MSG_SHOW_SKIP, 5000);
    }

    /**
     * Screen size is read once here, and every later layout calculation reuses these values.
     */
    public InterstitialViewHolder(Context context, APNativeBase nativeAd, boolean muted) {
        this.nativeAd = nativeAd;
        this.context = context;
        screenHeight = CoreUtils.getScreenHeight(context);
        screenWidth = CoreUtils.getScreenWidth(context);
        this.muted = muted;
    }

    /**
     * Inflates only while rootView is null, so repeated calls return the same view without adding
     * children again or scheduling another skip message.
     */
    private View buildView(ViewGroup parent, View.OnClickListener closeListener) {
        if (rootView == null) {
            markView = SplashAdMarkView.createSplashAdMark();
            // Inflating with attachToRoot false takes layout params from the parent without adding
            // the view to it.
            View view = LayoutInflater.from(context).inflate(IdentifierGetter.getLayoutIdentifier(context, "appicplay_interstitial_video"), parent, false);
            rootLayout = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_portrait_rootLayout"));
            adContainer = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_portrait_ad_container"));
            appInfoContainer = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_portrait_app_info_view"));
            markContainer = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_portrait_bottom_mark_view"));
            bottomAppInfoContainer = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_portrait_bottom_app_info_view"));
            closeView = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_closeView"));
            skipButton = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_skipBtn"));
            volumeView = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_volumeView"));
            countdownView = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_countdownView"));
            rootView = view;
            // Must run after the lookups above, because it adds children to those containers and
            // sets listeners on the skip and volume views.
            setupAdLayout();
            setCloseListener(closeListener);
            scheduleSkipShow();
            applyVolumeState();
        }
        return rootView;
    }

    private void setCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    /**
     * Only a TickAPNative gets the video layout and mute setting, but the skip and volume
     * listeners are set for any ad.
     */
    private void setupAdLayout() {
        if (nativeAd instanceof TickAPNative) {
            AdNative adn = (AdNative)((TickAPNative)nativeAd).getAdObject();
            int[] videoSize = adn.doGetVideoSize();
            int videoWidth = videoSize[0];
            int videoHeight = videoSize[1];

            // Example: on a 1080x1920 screen a 1280x720 video gives a ratio of 0.84375 and a
            // height of 608, leaving 1312.
            float ratio = (float)screenWidth / videoWidth;
            int videoViewHeight = Math.round(videoHeight * ratio);
            float restHeight = screenHeight - videoViewHeight;

            markView = SplashAdMarkView.createSplashAdMark();
            rootLayout.setVisibility(View.VISIBLE);

            // The ratio-based choice is made only when description, title, icon URL and image URL
            // are all non-null.
            if (nativeAd.getSafeDesc() != null && nativeAd.getSafeTitle() != null && nativeAd.getSafeIconUrl() != null && nativeAd.getSafeImageUrl() != null) {
                FrameLayout.LayoutParams rootParams;
                // Continuing the example, 608 / 1312 is about 0.46, so the top branch is taken. A
                // 720x1280 video scales to 1920 and leaves 0, which gives Infinity and the bottom
                // branch.
                float floatRelation = (float) (videoViewHeight * 1.0 / restHeight);
                adContainer.setVisibility(View.VISIBLE);

                // The video keeps its fitted height, the mark is overlaid in adContainer and the
                // top app info container is passed to bindContainer.
                if (floatRelation >= 0 && floatRelation < 2.6) {
                    appInfoContainer.setVisibility(View.VISIBLE);
                    AppInfoViewD appInfoView = new AppInfoViewD(context, nativeAd);
                    appInfoContainer.addView(appInfoView.getView(appInfoContainer));
                    rootParams = new FrameLayout.LayoutParams(-1, videoViewHeight);
                    adContainer.addView(((TickAPNative)nativeAd).getVideoView(), rootParams);
                    adContainer.addView(markView, SplashAdMarkView.createSplashAdMarkLayoutParams());
                    nativeAd.bindContainer(appInfoContainer);
                } else {
                    appInfoContainer.setVisibility(View.GONE);
                    bottomAppInfoContainer.setVisibility(View.VISIBLE);
                    markContainer.setVisibility(View.VISIBLE);
                    AppInfoViewD appInfoView = new AppInfoViewD(context, nativeAd);
                    rootParams = new FrameLayout.LayoutParams(-1, screenHeight);
                    adContainer.addView(((TickAPNative)nativeAd).getVideoView(), rootParams);
                    bottomAppInfoContainer.addView(appInfoView.getView(bottomAppInfoContainer));
                    markContainer.addView(markView);
                    nativeAd.bindContainer(bottomAppInfoContainer);
                }
            } else {
                // With incomplete text or image fields, the app info still goes into the top
                // container, but bindContainer is called only in the landscape case below.
                adContainer.setVisibility(View.VISIBLE);
                AppInfoViewD appInfoView = new AppInfoViewD(context, nativeAd);
                appInfoContainer.addView(appInfoView.getView(appInfoContainer));
                FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(-1, screenHeight);
                adContainer.addView(((TickAPNative)nativeAd).getVideoView(), rootParams);
                adContainer.addView(markView, SplashAdMarkView.createSplashAdMarkLayoutParams());
            }
            // In landscape the whole rootLayout is also passed to bindContainer, on top of any
            // container bound above.
            boolean isPortrait = CoreUtils.isActivityPortrait(context);
            if (!isPortrait) {
                nativeAd.bindContainer(rootLayout);
            }

            ((TickAPNative)nativeAd).setMute(muted);
        }

        skipButton.setOnClickListener(new SkipClickListener(this));
        volumeView.setOnClickListener(new VolumeClickListener(this));
    }

    /**
     * Leaves the views alone when the skip button has already reset them.
     */
    private void resetIfNotSkipped() {
        if (!skipped)
            resetViews();
    }

    /**
     * Shows the whole seconds remaining: the video length in ms minus latestDuration, using
     * integer division. Example: a 30 s video at 12500 ms shows (30000 - 12500) / 1000 = 17.
     */
    private void updateCountdown(final int latestDuration) {
        TickAPNative tickNative = (TickAPNative)nativeAd;
        // The length is cast to int, and a non-video ad counts from 0.
        int videoLengthSeconds = tickNative.isVideoAd() ? (int)((AdNative)tickNative.getAdObject()).doGetVideoLength() : 0;
        int startMillis = videoLengthSeconds * 1000;

        countdownView.setText((startMillis - latestDuration) / 1000 + "");
    }

    /**
     * AdConfig.load runs before the icon URLs are read from it. The controller's mute state is set
     * here whether or not the icons have been delivered yet.
     */
    private void applyVolumeState() {
        AdConfig.load(context);
        String soundUrl = AdConfig.getVoiceImageUrl();
        String muteUrl = AdConfig.getSilentVoiceImageUrl();
        MaterialLoader.loadBitmapList(context, new ImagesLoadCallback(this), soundUrl, muteUrl);

        if (muted) {
            nativeAd.getSafeVideoController().mute();
        } else {
            nativeAd.getSafeVideoController().unmute();
        }
    }

    /**
     * Swaps the video layout for the static image. It empties all four containers, hides the
     * countdown, volume and skip views, and keeps the close view visible.
     */
    public final void resetViews() {
        adContainer.removeAllViews();
        appInfoContainer.removeAllViews();
        markContainer.removeAllViews();
        bottomAppInfoContainer.removeAllViews();
        countdownView.setVisibility(View.GONE);
        volumeView.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);

        loadBackgroundImage();
    }

    /**
     * Loads the ad image and lays it out through the same width-scaling and 2.6 ratio rule that
     * setupAdLayout uses.
     */
    private void loadBackgroundImage() {
        final ImageView imageView = new ImageView(context);
        MaterialLoader.loadImage(context, nativeAd.getSafeImageUrl(), new MaterialLoader.BitmapCallback() {
            @Override
            public final void onBitmapLoaded(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                int imgWidth = bitmap.getWidth();
                int imgHeight = bitmap.getHeight();

                // Example: a 1200x628 image on a 1080x1920 screen scales by 0.9 to a height of
                // 565, leaving 1355. The ratio of about 0.42 takes the top branch.
                float ratio = (float) screenWidth / (float) imgWidth;
                int imageViewHeight = Math.round(imgHeight * ratio);
                int restHeight = screenHeight - imageViewHeight;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, imageViewHeight);
                imageView.setLayoutParams(params);
                if (nativeAd.getSafeDesc() != null && nativeAd.getSafeTitle() != null && nativeAd.getSafeIconUrl() != null && nativeAd.getSafeImageUrl() != null) {
                    float floatRelation = (float) ((float)imageViewHeight * 1.0 / (float)restHeight);
                    // The bottom container is made visible before branching, so it stays visible
                    // in both branches.
                    bottomAppInfoContainer.setVisibility(View.VISIBLE);
                    if (floatRelation >= 0 && floatRelation < 2.6) {
                        appInfoContainer.setVisibility(View.VISIBLE);
                        AppInfoViewD appInfoView = new AppInfoViewD(context, nativeAd);
                        appInfoContainer.addView(appInfoView.getView(appInfoContainer));
                        adContainer.addView(imageView);
                        adContainer.addView(markView, SplashAdMarkView.createSplashAdMarkLayoutParams());
                        // Unlike the video layout, this branch passes rootLayout to bindContainer
                        // rather than the top app info container.
                        nativeAd.bindContainer(rootLayout);
                    } else {
                        appInfoContainer.setVisibility(View.GONE);
                        bottomAppInfoContainer.setVisibility(View.VISIBLE);
                        markContainer.setVisibility(View.VISIBLE);
                        AppInfoViewD appInfoView = new AppInfoViewD(context, nativeAd);
                        adContainer.addView(imageView);
                        bottomAppInfoContainer.addView(appInfoView.getView(bottomAppInfoContainer));
                        markContainer.addView(markView);
                        nativeAd.bindContainer(bottomAppInfoContainer);
                    }
                }else {
                    // A fresh mark view is created here in place of markView, and adContainer is
                    // passed to bindContainer.
                    appInfoContainer.setVisibility(View.VISIBLE);
                    adContainer.addView(imageView);
                    adContainer.addView(SplashAdMarkView.createSplashAdMark(), SplashAdMarkView.createSplashAdMarkLayoutParams());
                    nativeAd.bindContainer(adContainer);
                }
            }

            // On failure nothing is added, so the cleared layout shows only the close view.
            @Override
            public final void onError() {
            }
        });
    }

    /**
     * Does the same inflation and lookups as buildView but applies no layout, listeners, skip
     * timer or rootView caching.
     */
    private View inflateView(ViewGroup parent) {
        markView = SplashAdMarkView.createSplashAdMark();
        View view = LayoutInflater.from(context).inflate(IdentifierGetter.getLayoutIdentifier(context, "appicplay_interstitial_video"), parent, false);
        rootLayout = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_portrait_rootLayout"));
        adContainer = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_portrait_ad_container"));
        appInfoContainer = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_portrait_app_info_view"));
        markContainer = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_portrait_bottom_mark_view"));
        bottomAppInfoContainer = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_portrait_bottom_app_info_view"));
        closeView = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_closeView"));
        skipButton = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_skipBtn"));
        volumeView = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_volumeView"));
        countdownView = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_video_countdownView"));
        return view;
    }
}
