/*
 * Adapts an APIAD ad to APNativeBase. loadAd requests an ad by request id, loads the materials the
 * load style needs, and reports success once all of them are in or failure once one fails. The
 * style defaults to a large image and is forced to VIDEO for video ads, which need large image,
 * icon and video file. Getters read the ad's first entry; createView builds a video view from a
 * lazily created APIADVideoController or an image view, and attachVideoWidget calls onAdRequested
 * once the container is attached and visible.
 */
package com.ap.android.trunk.sdk.ad.nativ.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.api.APIADLoader;
import com.ap.android.trunk.sdk.ad.api.APIADVideoController;
import com.ap.android.trunk.sdk.ad.nativ.APNativeVideoController;
import com.ap.android.trunk.sdk.ad.utils.MaterialLoader;
import com.ap.android.trunk.sdk.ad.utils.ViewVisibilityUtils;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.List;

public class APIAPNative extends APNativeBase {

    /**
     * Chooses which materials must load before onLoadSuccess; a video ad overrides it with VIDEO
     * in setLoadStyle.
     */
    private MaterialLoadStyle loadStyle = MaterialLoadStyle.L_IMAGE;
    private String videoUrl = "";

    /**
     * Set by renderAd so that onLoadSuccess is called at most once, even though material callbacks
     * can arrive in any order.
     */
    private boolean rendered = false; // 数据是否已经 render 完成，异步返回
    /**
     * Set by renderFailed so that onLoadFail("render failed.") is called at most once, however
     * many materials fail.
     */
    private boolean failureReported = false; // 是否已经回调过 failure

    /**
     * One flag per material, set by its load or download callback and cleared by its failure
     * callback; renderAd is called when every flag the style needs is true.
     */
    private boolean imageReady = false;
    private boolean iconReady = false;
    private boolean videoReady = false;

    private APIADVideoController videoController;
    private String requestId; // 请求id，传给 APIADLoader.load

    public APIAPNative(APBaseAD.ADType adType, APBaseAD.ADParams config, String placementId, String adGroupId, String requestId, APNativeFitListener listener) {
        super(adType, config, placementId, adGroupId, listener);
        this.requestId = requestId;
    }

    public final void setLoadStyle(MaterialLoadStyle style) {
        loadStyle = style;
        // 如果是视频广告且有效，强行设置 loadStyle
        APIAD apiad = (APIAD) getAdObject();
        // A valid video ad always ends with VIDEO, whatever style was passed; with no ad object
        // yet the passed style stands.
        if (apiad != null && apiad.isValid() && apiad.isVideo()) {
            loadStyle = MaterialLoadStyle.VIDEO;
        }
    }

    @Override
    public final void setDeeplinkTips(String url) {
        // Kept so applyDeeplinkTips can apply it again when the ad is shown; it is pushed to APIAD
        // now only if an ad object exists.
        videoUrl = url;
        if (((APIAD) getAdObject()) != null) {
            APIAD.setDeepLinkTip(videoUrl);
        }
    }

    public enum MaterialLoadStyle {
        ICON, // just icon
        L_IMAGE, // just large image
        BOTH, // load both above
        VIDEO // 视频场景只能用 VIDEO 类型
    }

    /**
     * Requests with requestId. Callbacks arrive through the listener built below.
     */
    @Override
    public final void loadAd() {
        // load ad
        APIADLoader apiadLoader = new APIADLoader(APCore.getContext(), config.slotId);
        APIAD.APIADListener apiadListener = new APIAD.APIADListener() {
            @Override
            public final void onAdLoaded(APIAD apiad) {
                // 这里判断下该广告是否为视频广告，如果是，则强行设置为 VIDEO 类型
                if (apiad.isVideo()) {
                    setLoadStyle(MaterialLoadStyle.VIDEO);
                }
                // Starts the downloads whose callbacks the listener below waits on; for example,
                // BOTH starts the large image and icon and renders when the second of them
                // arrives.
                switch (loadStyle) {
                    case ICON:
                        apiad.loadIconImage(getContext());
                        break;
                    case L_IMAGE:
                        apiad.loadLargeImage(getContext());
                        break;
                    case BOTH:
                        apiad.loadLargeImage(getContext());
                        apiad.loadIconImage(getContext());
                        break;
                    case VIDEO: {
                        apiad.loadLargeImage(getContext());
                        apiad.loadIconImage(getContext());
                        // download the video material into the cache directory (files/appic_video/);
                        // with no cache directory the ad's listener gets onDownloadFailed.
                        apiad.downloadVideo(getContext());
                        break;
                    }
                }
            }

            @Override
            public final void onAdFailed() {
                // An empty response reports "no fill." through onLoadFail without touching the
                // render flags.
                onLoadFail("no fill.");
            }

            @Override
            public final void onLargeImageLoaded(APIAD apiad) {
                imageReady = true;
                // L_IMAGE renders on this callback alone, ICON ignores it, and VIDEO still needs
                // the icon and the video.
                switch (loadStyle) {
                    case ICON:
                        break;
                    case L_IMAGE:
                        renderAd(apiad);
                        break;
                    case BOTH:
                        if (iconReady) {
                            renderAd(apiad);
                        }
                    case VIDEO:
                        if (videoReady && iconReady) {
                            renderAd(apiad);
                        }
                        break;
                }
            }

            @Override
            public final void onIconLoaded(APIAD apiad) {
                iconReady = true;
                // ICON renders on this callback alone, L_IMAGE ignores it, and VIDEO still needs
                // the large image and the video.
                switch (loadStyle) {
                    case ICON:
                        renderAd(apiad);
                        break;
                    case L_IMAGE:
                        break;
                    case BOTH:
                        if (imageReady) {
                            renderAd(apiad);
                        }
                    case VIDEO:
                        if (videoReady && imageReady) {
                            renderAd(apiad);
                        }
                        break;
                }
            }

            @Override
            public final void onLargeImageFailed() {
                imageReady = false;
                // Any single material failure is enough to report failure; readiness of the other
                // materials is not checked.
                renderFailed();
            }

            @Override
            public final void onIconFailed() {
                iconReady = false;
                renderFailed();
            }

            @Override
            public final void onDownloadComplete(APIAD apiad) {
                videoReady = true;
                // Only VIDEO waits on the video file; for the other styles the download is never
                // started, so these cases do nothing.
                switch (loadStyle) {
                    case ICON:
                        break;
                    case L_IMAGE:
                        break;
                    case BOTH:
                        break;
                    case VIDEO:
                        if (iconReady && imageReady) {
                            renderAd(apiad);
                        }
                        break;
                }
            }

            @Override
            public final void onDownloadFailed() {
                videoReady = false;
                renderFailed();
            }

            @Override
            public final void onAdClicked() {
                onClick();
            }

            @Override
            public final void onDeepLinkCancelled() {
                // Declining the deep link is treated as a close and is also reported on the ad.
                onClose();
                reportClose();
            }

            @Override
            public final void onDeepLinkStarted() {
                onDeeplinkConfirm();
            }

            @Override
            public final void onDeepLinkPrompted() {
                listener.onDeeplinkPrompted();
            }

            @Override
            public final void onDeepLinkDismissed() {
                listener.onDeeplinkDismissed();
            }

            @Override
            public final void onDownloadConfirmCancelled() {
                // Declining the download confirmation is handled like declining a deep link: close
                // plus a close report.
                onClose();
                reportClose();
            }

            @Override
            public final void onDownloadStarted() {
                onGotoDownload();
            }

            @Override
            public final void onVideoStarted() {
                onLandingPresent();
            }

            @Override
            public final void onVideoEnded() {
                onLandingDismiss();
            }

            @Override
            public final void onVideoError() {
            }

            @Override
            public final void onEndCardShown() {
            }

            // 渲染 ad
            private void renderAd(APIAD apiad) {
                if (!rendered) {
                    rendered = true;
                    onLoadSuccess(apiad);
                }
            }

            // render 失败
            private void renderFailed() {
                if (!failureReported) {
                    failureReported = true;
                    onLoadFail("render failed.");
                }
            }
        };
        // The listener is attached before load so no callback from this request is missed.
        apiadLoader.listener = apiadListener;

        apiadLoader.load(requestId);
    }

    public final void reportClose() {
        ((APIAD) getAdObject()).reportClose();
    }

    @Override
    protected final APNativeVideoController getVideoController() {
        // Created on first use and cached, so every caller shares the controller built from the ad
        // object present at that first call.
        if (videoController == null) {
            videoController = new APIADVideoController(
                    this,
                    (APIAD) getAdObject(),
                    adGroupId,
                    APCore.getContext(),
                    listener
            );
        }
        return videoController;
    }

    @Override
    protected final boolean checkIsVideo() {
        return ((APIAD) getAdObject()).isVideo();
    }

    public final APIAD getApiAd() {
        return (APIAD) getAdObject();
    }

    @Override
    protected final String getIconUrl() {
        // Icon, image, description and title all come from the first entry of ads; button text
        // comes from the ad itself.
        return ((APIAD) getAdObject()).ads.get(0).getIconUrl();
    }

    @Override
    protected final String getImageUrl() {
        return ((APIAD) getAdObject()).ads.get(0).getScreenshotUrl();
    }

    @Override
    protected final String getDesc() {
        return ((APIAD) getAdObject()).ads.get(0).getDescription();
    }

    @Override
    protected final String getTitle() {
        return ((APIAD) getAdObject()).ads.get(0).getTitle();
    }

    @Override
    protected final String getActionText() {
        return ((APIAD) getAdObject()).getButtonText();
    }

    @Override
    protected final View createView(ViewGroup parentGroup, int width) {
        View ret;
        // Video ads get the controller's view at the given width; other ads get a centered image
        // view whose bitmap is loaded asynchronously and fitted by FitImageCallback.
        if (isVideoAd()) {
            ret = ((APIADVideoController) getSafeVideoController()).buildView(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            LinearLayout container = new LinearLayout(APCore.getContext()); // container
            container.setGravity(Gravity.CENTER);
            ImageView imageView = new ImageView(APCore.getContext()); // imageView
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(imageView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            MaterialLoader.loadImage(APCore.getContext(), getSafeImageUrl(), new FitImageCallback(imageView, parentGroup, width));
            ret = container;
        }
        ((APIAD) getAdObject()).bindView(parentGroup, ret);
        return ret;
    }

    @Override
    protected final void applyDeeplinkTips() {
        APIAD.setDeepLinkTip(videoUrl);
        // The show report and full-screen flag are applied only while exposed is false, so a
        // repeated call after exposure only re-applies the deep-link tip.
        if (!exposed) {
            applyFullScreenFlag();
            ((APIAD) getAdObject()).reportShow();
        }
    }

    @Override
    protected final String getPlatform() {
        return "appicplay";
    }

    private void applyFullScreenFlag() {
        // Video ads are marked not full screen and native ads full screen; any other type leaves
        // the flag as it was.
        if (adType == APBaseAD.ADType.AD_TYPE_VIDEO) {
            ((APIAD) getAdObject()).fullScreen = false;
        } else if (adType == APBaseAD.ADType.AD_TYPE_NATIVE) {
            ((APIAD) getAdObject()).fullScreen = true;
        }
    }

    private List<Bitmap> getBitmaps() {
        APIAD apiad = ((APIAD) getAdObject());
        // Returns null when no ad object exists, otherwise the ad's own bitmap list.
        if (apiad == null) {
            return null;
        }
        return apiad.bitmaps;
    }

    @Override
    protected final void attachVideoWidget(final ViewGroup parentGroup) {
        ((APIAD) getAdObject()).bindView(parentGroup, parentGroup);
        // Three paths: attached and visible reports at once; attached but hidden waits for a
        // layout pass where it is visible; not attached waits until it has a parent and is
        // visible. Any exception is logged and no report is made.
        try {
            if (parentGroup.getParent() != null) {
                if (ViewVisibilityUtils.isViewVisible(parentGroup)) {
                    LogUtils.i("doRegisterViewForInteraction", "方式1监听展示上报");
                    listener.onAdRequested();
                } else {
                    parentGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (ViewVisibilityUtils.isViewVisible(parentGroup)) {
                                LogUtils.i("doRegisterViewForInteraction", "方式1.1监听展示上报");
                                listener.onAdRequested();
                                // removeOnGlobalLayoutListener exists only from API level 16;
                                // older releases use the deprecated name. Removing the listener
                                // keeps later layout passes from reporting again.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    try {
                                        parentGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    try {
                                        //noinspection deprecation
                                        parentGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                parentGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (parentGroup.getParent() != null && ViewVisibilityUtils.isViewVisible(parentGroup)) {
                            LogUtils.i("doRegisterViewForInteraction", "方式2监听展示上报");
                            listener.onAdRequested();
                            if (Build.VERSION.SDK_INT >= 16) {
                                try {
                                    parentGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } catch (Exception ignored) {
                                }
                            } else {
                                try {
                                    //noinspection deprecation
                                    parentGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.w("doRegisterViewForInteraction", "", e);
        }
    }

    private void reportVideoSkip() {
        APIAD apiad = ((APIAD) getAdObject());
        // Skip, pause and resume are sent as tracking events with the ad's size parameters.
        apiad.trackEvent(APIAD.API_TRACK_EVENT.VIDEO_SKIP, apiad.getSizeParams());
    }

    private void reportVideoComplete() {
        ((APIAD) getAdObject()).reportVideoComplete();
    }

    /**
     * Only records a pause event on the ad; playback itself is controlled through the video
     * controller.
     */
    public final void pauseVideo() {
        APIAD apiad = ((APIAD) getAdObject());
        apiad.trackEvent(APIAD.API_TRACK_EVENT.VIDEO_PAUSE, apiad.getSizeParams());
    }

    public final void resumeVideo() {
        APIAD apiad = ((APIAD) getAdObject());
        apiad.trackEvent(APIAD.API_TRACK_EVENT.VIDEO_RESUME, apiad.getSizeParams());
    }

    @Override
    public final void onDestroy() {
        // Base cleanup runs first; then each cached bitmap is recycled, skipping nulls and
        // ignoring recycle errors.
        super.onDestroy();
        APIAD apiad = (APIAD) getAdObject();
        for (Bitmap bitmap : apiad.bitmaps) {
            try {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception ignored) {
            }
        }
        // Clearing the list drops the recycled bitmaps so no later reader gets them from the ad.
        apiad.bitmaps.clear();
    }
}
