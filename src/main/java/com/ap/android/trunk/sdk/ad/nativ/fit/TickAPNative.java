/*
 * Adapts the platform's "tick" AdNative from AdManager to APNativeBase. loadAd builds a JSON
 * request and routes each numeric callback code to a base or listener callback. Unless assetsType
 * is 4, the ad's image or icon is downloaded before success is reported, and createView sizes that
 * bitmap to the container's width. attachVideoWidget adds a zero-size visibility monitor and uses
 * it to detect that the user has returned from the landing page. The getters cast the stored ad
 * object to AdNative; the base class calls them only after a successful load.
 */
package com.ap.android.trunk.sdk.ad.nativ.fit;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ap.android.trunk.sdk.ad.APAD;
import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.nativ.APNativeVideoController;
import com.ap.android.trunk.sdk.ad.nativ.fit.video.VideoController;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.utils.MaterialLoader;
import com.ap.android.trunk.sdk.ad.widget.VisibilityMonitorView;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.ad.AdNative;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TickAPNative extends APNativeBase {

    private static final String TAG = "HeadAPNative";
    /**
     * Set to the pixel size of the downloaded bitmap when a load succeeds.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Holds at most one bitmap, because each successful download clears the list first. createView
     * reads index 0, so for any assetsType other than 4 it depends on that download.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();
    private VideoController videoController;
    /**
     * Replaced by config.assetsType in the constructor. The value 4 skips both the image download
     * and the image view.
     */
    private int assetsType = 5;

    public TickAPNative(APBaseAD.ADType adType, APBaseAD.ADParams config, String placementId, String adGroupId, APNativeFitListener listener) {
        super(adType, config, placementId, adGroupId, listener);
        assetsType = config.assetsType;
    }


    public enum MaterialType {
        L_IMAGE, ICON
    }

    /**
     * Chooses whether the load downloads the large image or the icon before it reports success.
     */
    public MaterialType materialType = MaterialType.L_IMAGE;

    private void setMaterialType(MaterialType materialType) {
        this.materialType = materialType;
    }

    /**
     * Kept so that applyDeeplinkTips, called from onShow, can push tips that were set before the
     * ad loaded.
     */
    private String deeplinkTips = "";

    @Override
    public final void setDeeplinkTips(String deeplinkTips) {
        // If the ad has loaded, the tips go to it right away; otherwise they wait for onShow.
        this.deeplinkTips = deeplinkTips;
        if (null != getAdObject()) {
            ((AdNative) getAdObject()).setDeeplinkShowTips(this.deeplinkTips);
        }
    }

    /**
     * Set when callback code 200002 arrives. Cleared on each new load and when the monitor view
     * reports the ad visible again.
     */
    private boolean landingOpened = false;

    @Override
    protected final void loadAd() {
        JSONObject params = new JSONObject();
        // The ad config is loaded before the express flag for this ad group is read from it.
        AdConfig.load(APCore.getContext());
        boolean isTickExpress = AdConfig.isToutiaoTickExpress(adGroupId);
        // If a put throws, the keys after it are skipped and the load still goes ahead with the
        // parameters added so far.
        try {
            params.put("ad_group_id", adGroupId);
            params.put("slot_id", config.slotId);
            params.put("width", width);
            params.put("height", height);
            params.put("express", isTickExpress);
            params.put("is_mobile_network_directly_download", APAD.isMobileNetworkDirectlyDownload());
            params.put("assetsType", assetsType);
        } catch (JSONException e) {
            LogUtils.i(TAG, e.getMessage());
        }

        // Reset so that a landing page opened during an earlier load cannot produce a dismiss
        // callback for this one.
        landingOpened = false;

        final AdNative adNative = AdManager.getInstance().getAdNative("tick");
        adNative.create(APCore.getContext(), params.toString(), new AdListener() {
            @Override
            public void onCallback(int code, String data) {
                // Each code below is routed to one callback, and any other code is ignored.
                switch (code) {
                    case 10000:
                        // 非弹窗素材需先下载图片后再回调加载成功
                        if (assetsType != 4) {
                            final String imageUrl = adNative.doGetImageUrl();
                            String iconUrl = adNative.doGetIconUrl();
                            MaterialLoader.loadImage(getContext(), materialType == MaterialType.L_IMAGE ? imageUrl : iconUrl, new MaterialLoader.BitmapCallback() {
                                @Override
                                public void onError() {
                                    // A failed image download fails the whole load, so the
                                    // listener never gets onAdLoaded without a bitmap.
                                    onLoadFail("51002");
                                }

                                @Override
                                public void onBitmapLoaded(Bitmap bitmap) {
                                    // The bitmap and its size are stored before onLoadSuccess, so
                                    // createView can use them as soon as the listener reacts.
                                    bitmaps.clear();
                                    bitmaps.add(bitmap);
                                    imageWidth = bitmap.getWidth();
                                    imageHeight = bitmap.getHeight();
                                    onLoadSuccess(adNative);
                                }
                            });
                        } else {
                            onLoadSuccess(adNative);
                        }
                        break;
                    case 10001:
                        listener.onAdRequested();
                        break;
                    case 10002:
                        onLoadFail("no fill.");
                        break;
                    case 10005:
                        onClick();
                        break;
                    case 10007:
                        listener.onAdDownloadFinished(TickAPNative.this);
                        break;
                    case 10010:
                        listener.onAdVideoCompleted(TickAPNative.this);
                        break;
                    case 10011:
                        listener.onAdVideoPaused(TickAPNative.this);
                        break;
                    case 10015:
                        // Integer.parseInt throws NumberFormatException when the data is not a
                        // decimal integer.
                        listener.onVideoProgress(TickAPNative.this, Integer.parseInt(data));
                        break;
                    case 10016:
                        listener.onAdShakeTriggered(TickAPNative.this);
                        break;
                    case 200001:
                        onDeeplinkConfirm();
                        break;
                    case 200002:
                        // The flag is set before the listener is told, so the monitor view can
                        // pair this open with a later dismiss.
                        landingOpened = true;
                        onLandingPresent();
                        break;
                    default:
                        break;
                }
            }
        });
        // Called after create has registered the callback, so every result of this load goes
        // through it.
        adNative.loadAd(null);
    }

    @Override
    protected final APNativeVideoController getVideoController() {
        // Created lazily on the first call and reused for the rest of this adapter's life.
        if (null == videoController) {
            videoController = new VideoController(this);
        }
        return videoController;
    }

    @Override
    protected final boolean checkIsVideo() {
        // The cast assumes the stored object is the AdNative passed to onLoadSuccess. These
        // getters are reached through the base class's null-checked wrappers.
        AdNative adNative = (AdNative) getAdObject();
        return adNative.doCheckIsVideoADType();
    }

    @Override
    protected final String getIconUrl() {
        AdNative adNative = (AdNative) getAdObject();
        return adNative.doGetIconUrl();
    }

    @Override
    protected final String getImageUrl() {
        AdNative adNative = (AdNative) getAdObject();
        return adNative.doGetImageUrl();
    }

    @Override
    protected final String getDesc() {
        AdNative adNative = (AdNative) getAdObject();
        return adNative.doGetDesc();
    }

    @Override
    protected final String getTitle() {
        AdNative adNative = (AdNative) getAdObject();
        return adNative.doGetTitle();
    }

    @Override
    protected final String getActionText() {
        AdNative adNative = (AdNative) getAdObject();
        return adNative.doGetActionText();
    }

    @Override
    protected final View createView(ViewGroup viewGroup, int finalW) {
        LinearLayout linearLayout;
        // For assetsType 4 no bitmap was downloaded, so an empty layout is passed on.
        if (assetsType == 4) {
            linearLayout = new LinearLayout(APCore.getContext());
        } else {
            Bitmap bitmap = bitmaps.get(0);
            linearLayout = new LinearLayout(APCore.getContext());
            linearLayout.setGravity(Gravity.CENTER);
            ImageView image = new ImageView(APCore.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageBitmap(bitmap);
            int measuredWidth = viewGroup.getWidth();
            // The height follows the bitmap's aspect ratio at the chosen width. A 600x300 bitmap
            // with finalW of 900 gives a ratio of 2.0 and a 900x450 image.
            float ratio = 1.0F * bitmap.getWidth() / bitmap.getHeight();
            if (finalW != -1) {
                measuredWidth = finalW;
            }
            linearLayout.addView(image, new ViewGroup.LayoutParams(measuredWidth, (int) (measuredWidth / ratio)));
        }
        View view = linearLayout;
        // The platform receives both the outer container and the built layout under fixed keys.
        // The view it returns, not the layout, is what the caller gets.
        Map<String, Object> extra = new HashMap<>();
        extra.put("viewGroup", viewGroup);
        extra.put("view", view);
        AdNative adNative = (AdNative) getAdObject();
        // 被埋点的视图.
        return adNative.doGetExposureView(extra);
    }

    private List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public final View getVideoView() {
        AdNative adNative = (AdNative) getAdObject();
        return adNative.doGetVideoView();
    }

    @Override
    protected final void applyDeeplinkTips() {
        AdNative adNative = (AdNative) getAdObject();
        adNative.setDeeplinkShowTips(deeplinkTips);
    }

    @Override
    protected final String getPlatform() {
        return "tick_native";
    }

    public final void setMute(boolean mute) {
        // Muting is passed on only for video ads; for other ads the call does nothing.
        if (isVideoAd()) {
            AdNative adNative = (AdNative) getAdObject();
            adNative.setMute(mute);
        }
    }

    private int getVideoLength() {
        if (isVideoAd()) {
            AdNative adNative = (AdNative) getAdObject();
            // The platform's length is cast to int, and a non-video ad reports 0.
            return (int) adNative.doGetVideoLength();
        }
        return 0;
    }

    private int[] getVideoSize() {
        AdNative adNative = (AdNative) getAdObject();
        return adNative.doGetVideoSize();
    }

    private void pauseVideo() {
        if (isVideoAd()) {
            AdNative mediation = (AdNative) getAdObject();
            mediation.doVideoPause();
        }
    }

    private void resumeVideo() {
        if (isVideoAd()) {
            AdNative mediation = (AdNative) getAdObject();
            mediation.doVideoResume();
        }
    }

    @Override
    public final void attachVideoWidget(ViewGroup viewGroup) {
        VisibilityMonitorView videoWidget = new VisibilityMonitorView(getContext(), new VisibilityMonitorView.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(boolean ready) {
                // 落地页打开后重新可见，视为落地页关闭
                if (ready) {
                    if (landingOpened) {
                        onLandingDismiss();
                        landingOpened = false;
                    }
                }
            }
        });
        // A zero-size view takes no layout space but still reports when the container becomes
        // visible or hidden.
        videoWidget.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        viewGroup.addView(videoWidget);

        AdNative adNative = (AdNative) getAdObject();
        // The whole container, not only the ad view, is registered for clicks and other
        // interaction.
        adNative.doRegisterViewForInteraction(viewGroup);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Recycles the downloaded bitmaps and empties the list. The ad object is then cast and
        // destroyed if one was set.
        for (Bitmap bitmap : bitmaps) {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // Clearing the list means a second onDestroy finds no bitmaps to recycle.
        bitmaps.clear();
        AdNative adNative = (AdNative) getAdObject();
        if (null != adNative) {
            adNative.destroyAd();
        }
    }
}
