/*
 * Base class for native feed ad adapters. A call to load() first asks an API for this slot's
 * tracking URLs, and TracksLoadListener then fills three queues and calls the subclass's loadAd.
 * The subclass reports back through the final on* methods, which log, forward to the listener and
 * fire fill or click tracking. The ad object stored by onLoadSuccess controls the other public
 * methods: while it is null, the getSafe getters return null and getView, bindContainer and onShow
 * do nothing. Tracking URLs are removed from their queue as they are sent, so each one goes out
 * once per load.
 */
package com.ap.android.trunk.sdk.ad.nativ.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.nativ.APNativeVideoController;
import com.ap.android.trunk.sdk.ad.utils.MaterialLoader;
import com.ap.android.trunk.sdk.ad.utils.VolleyTrackRequest;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.VolleyListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class APNativeBase implements Serializable {
    /**
     * Passed to requestAPI in load(); TracksLoadListener parses the response to that request.
     */
    private static final String API_CODE = "api_1002";
    private static final String TAG = "APNativeBase";
    APBaseAD.ADType adType;
    /**
     * Stays null until onLoadSuccess stores the subclass's result, and the null checks in the
     * public methods read it.
     */
    private Object adObject;
    /**
     * Package-private so the same-package subclass can read config and adGroupId when it builds
     * its request.
     */
    APBaseAD.ADParams config;
    private String placementId;
    String adGroupId;
    /**
     * Recorded by getView before its null check, so it is set even when no view is returned.
     */
    private ViewGroup containerView;

    private static boolean isEnabled() {
        return false;
    }

    /**
     * Both stay at -1 until setSize runs. TickAPNative copies them into its load parameters, so
     * setSize has to come before load() for a size to take effect.
     */
    int width = -1;
    int height = -1;
    public APNativeFitListener listener;
    /**
     * Only onShow writes this flag, setting it to true; nothing here resets it.
     */
    boolean exposed = false;

    /**
     * TracksLoadListener appends to these lists, and sendTrackUrls drains them from the front.
     */
    List<String> fillTrackUrls = new ArrayList<>();
    List<String> showTrackUrls = new ArrayList<>();
    List<String> clickTrackUrls = new ArrayList<>();

    public APNativeBase(APBaseAD.ADType adType, APBaseAD.ADParams config, String placementId, String adGroupId, APNativeFitListener listener) {
        this.listener = listener;
        this.config = config;
        this.placementId = placementId;
        this.adGroupId = adGroupId;
        this.adType = adType;
        // The fields are assigned before this check, so an instance with a null listener still
        // loads and tracks; only the notifications are skipped.
        if (null == listener) {
            Log.e(TAG, "listener should not be null, you might make a mistake here. check again.");
            return;
        }
        // This is the one place the constructor dereferences config, so a null config throws here
        // only when a listener was given.
        LogUtils.i(TAG, String.format("new ad platform :%s, appID:%s, slotID: %s, weight :%d.", getPlatform(), config.appId, config.slotId, config.weight));
    }

    /**
     * 获取广告的唯一标识
     */
    private String getAdGroupId() {
        return adGroupId;
    }

    /**
     * 获取广告类型
     */
    private APBaseAD.ADType getAdType() {
        return adType;
    }

    /**
     * 获取回调监听器
     */
    private APNativeFitListener getListener() {
        return listener;
    }

    /**
     * 错误回调
     */
    public final void onLoadFail(String reason) {
        LogUtils.i(TAG, String.format("[callbackFail] ad :%s, failed. reason: %s", getPlatform(), reason));
        if (null != listener) {
            listener.onAdFailed(this, reason);
        }
    }

    /**
     * 成功回调
     */
    public final void onLoadSuccess(Object o) {
        // The object is stored before the listener runs, so the getSafe getters already return
        // data inside onAdLoaded. The fill URLs are sent afterwards.
        this.adObject = o;
        LogUtils.i(TAG, String.format("[success] ad :%s load success.", getPlatform()));
        if (null != listener) {
            listener.onAdLoaded(this);
        }
        trackEvent(TrackType.FILL);
    }

    /**
     * 关闭回调
     */
    public final void onClose() {
        LogUtils.i(TAG, String.format("[callbackClose] ad :%s close.", getPlatform()));
        if (null != listener) {
            listener.onAdClosed(this);
        }
    }

    /**
     * 设置监听器
     */
    private APNativeBase setListener(APNativeFitListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 获取广告位id
     *
     * @return 广告位id
     */
    private String getPlacementId() {
        return placementId;
    }

    protected abstract String getPlatform();

    /**
     * 获取视频播放控制器
     */
    protected abstract APNativeVideoController getVideoController();

    /**
     * 检查信息流是否为视频类型
     */
    protected abstract boolean checkIsVideo();

    /**
     * 获取图标的地址
     */
    protected abstract String getIconUrl();

    /**
     * 获取图片的地址
     */
    protected abstract String getImageUrl();

    /**
     * 获取信息流的描述文字
     */
    protected abstract String getDesc();

    /**
     * 获取信息流的标题
     */
    protected abstract String getTitle();

    /**
     * 获取信息流的行为引导
     */
    protected abstract String getActionText();

    /**
     * 构建视图
     *
     * @param viewGroup 外部容器
     * @param finalW    指定的视图宽
     * @return 信息流的view视图
     */
    protected abstract View createView(ViewGroup viewGroup, int finalW);

    /**
     * 获取AdObject.
     */
    public Object getAdObject() {
        return adObject;
    }

    /**
     * 设置AdObject.
     *
     * @param o AdObject
     */
    private void setAdObject(Object o) {
        adObject = o;
    }

    /**
     * 设置Deeplink唤醒时，展示的提示文字
     *
     * @param tips 提示文字
     */
    public abstract void setDeeplinkTips(String tips);

    /**
     * 应用Deeplink提示文字
     */
    protected abstract void applyDeeplinkTips();

    /**
     * 信息流的深度链接被确认。
     */
    public final void onDeeplinkConfirm() {
        LogUtils.i(TAG, String.format("[ddeeplinkConfirm] ad :%s deepConfirmed.", getPlatform()));
        if (null != listener) {
            listener.onDeeplinkConfirmed(this);
        }
    }

    public final void onGotoDownload() {
        LogUtils.i(TAG, String.format("[callbackGotoDownload] ad :%s goto download.", getPlatform()));
        if (null != listener) {
            listener.onGotoDownload(this);
        }
    }

    public final void onLandingPresent() {
        LogUtils.i(TAG, String.format("[callbackLandingPresent] ad :%s open lading.", getPlatform()));
        if (null != listener) {
            listener.onLandingPresent();
        }
    }

    public final void onLandingDismiss() {
        LogUtils.i(TAG, String.format("[callbackLandingDismiss] ad :%s dismiss lading.", getPlatform()));
        if (null != listener) {
            listener.onLandingDismiss();
        }
    }

    /**
     * 获取上下文信息
     */
    public static Context getContext() {
        return APCore.getContext();
    }

    /**
     * 获取本次加载时的广告配置参数
     *
     * @return 广告配置参数
     */
    private APBaseAD.ADParams getAdConfig() {
        return config;
    }

    /**
     * The value is used only as the label in the trace log.
     */
    enum TrackType {
        FILL("fill"), SHOW("show"), CLICK("click");
        private String value;

        TrackType(String s) {
            value = s;
        }
    }

    /**
     * 埋点逻辑
     *
     * @param trackType SHOW 广告展示埋点; CLICK 广告点击埋点; FILL 广告填充埋点
     */
    private void trackEvent(final TrackType trackType) {
        LogUtils.i(TAG, "track event: " + trackType.value);
        List<String> urls = null;
        // The three cases cover every constant, so urls is always one of the three queues by the
        // time it is sent.
        switch (trackType) {
            case SHOW:
                urls = showTrackUrls;
                break;
            case CLICK:
                urls = clickTrackUrls;
                break;
            case FILL:
                urls = fillTrackUrls;
                break;
        }
        LogUtils.i(TAG, "track url list is: " + urls);

        sendTrackUrls(urls);
    }

    /**
     * 发送埋点urls，逐个发送，上一个请求结束后再发下一个
     */
    private void sendTrackUrls(final List<String> urls) {
        // The queue is both the work list and the stop condition: an empty list ends the chain of
        // sends.
        if (urls.isEmpty()) {
            return;
        }
        String url = urls.get(0);
        // Removing the URL before sending consumes it. For a show queue of [a, b], a is sent and b
        // remains; after() then sends b and the next call returns. A second onShow in the same
        // load sends nothing.
        urls.remove(0);
        LogUtils.i(TAG, "track url:  " + url);
        CoreUtils.volley(APCore.getContext(), new VolleyTrackRequest(url, new VolleyListener() {
            @Override
            public void before() {

            }

            @Override
            public void after() {
                // The next URL is requested only from after(), so the requests go out one at a
                // time in list order, never in parallel.
                sendTrackUrls(urls);
            }

            @Override
            public void success(Object o) {
            }

            @Override
            public void error(String error) {
                // just no op.
            }

            @Override
            public void cancel() {
                // just no op.
            }
        }));
    }

    /**
     * 广告被点击
     */
    public final void onClick() {
        LogUtils.i(TAG, String.format("[callbackClick] ad :%s click", getPlatform()));
        if (null != listener) {
            listener.onAdClicked(this);
        }
        // Click tracking drains the click queue on the first click, so later clicks reach the
        // listener but send no more URLs.
        trackEvent(TrackType.CLICK);
    }

    public final void setSize(int w, int h) {
        width = w;
        height = h;
    }

    private int getWidth() {
        return width;
    }

    private int getHeight() {
        return height;
    }

    protected abstract void loadAd();

    public void onDestroy() {
    }

    private boolean isExposed() {
        return exposed;
    }

    private static void onViewAttached() {
    }

    private static void onViewDetached() {
    }

    /**
     * 加载广告
     */
    public final void load() {
        // Asks api_1002 for this slot's load limit and fill/show/click tracking URLs first.
        // TracksLoadListener fills the queues and then calls the subclass's loadAd.
        CoreUtils.requestAPI(getContext(), API_CODE, true, CoreUtils.buildMap(new String[]{"slot_id", "placement_id", "platform"}, new Object[]{adGroupId, placementId, getPlatform()}), new TracksLoadListener(this));
    }

    /**
     * 获取图标的url。
     */
    public final String getSafeIconUrl() {
        // Each getSafe getter returns null until a load has succeeded, so subclasses can cast the
        // ad object without checking it.
        if (getAdObject() == null) {
            return null;
        }
        return getIconUrl();
    }

    /**
     * 获取图片url。
     */
    public final String getSafeImageUrl() {
        if (getAdObject() == null) {
            return null;
        }
        return getImageUrl();
    }

    /**
     * 获取可安全操作的描述文字
     */
    public final String getSafeDesc() {
        if (getAdObject() == null) {
            return null;
        }
        return getDesc();
    }

    /**
     * 获取可安全操作的标题
     */
    public final String getSafeTitle() {
        if (getAdObject() == null) {
            return null;
        }
        return getTitle();
    }

    /**
     * 获取操作行为文字
     */
    public final String getSafeActionText() {
        if (getAdObject() == null) {
            return null;
        }
        return getActionText();
    }

    /**
     * 获取视频播放控制器
     */
    public final APNativeVideoController getSafeVideoController() {
        if (getAdObject() == null) {
            return null;
        }
        return getVideoController();
    }

    /**
     * 判断是否是视频创意的广告
     */
    public final boolean isVideoAd() {
        return checkIsVideo();
    }

    /**
     * 获取信息流视图，并记录外部容器
     */
    public final View getView(ViewGroup viewGroup, int finalW) {
        // The container is recorded first, even when the method then returns null because no ad
        // has loaded.
        containerView = viewGroup;
        if (getAdObject() == null) {
            return null;
        }
        return createView(viewGroup, finalW);
    }

    /**
     * 将广告绑定到父容器
     *
     * @param viewGroup 父容器
     */
    protected abstract void attachVideoWidget(ViewGroup viewGroup);

    public final void bindContainer(ViewGroup viewGroup) {
        if (getAdObject() == null) {
            return;
        }
        attachVideoWidget(viewGroup);
    }

    private ViewGroup getContainer() {
        return containerView;
    }

    /**
     * 将视图根据image的自适应比例设置完成
     */
    private View createLoadingView(final ViewGroup widgetG, final int imageW, final int imageH) {
        // Builds a centered placeholder image of imageW by imageH right away, and FitImageCallback
        // resizes it when the download finishes.
        final LinearLayout container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER);

        final ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(image, new ViewGroup.LayoutParams(imageW, imageH));

        MaterialLoader.loadImage(getContext(), getSafeImageUrl(), new FitImageCallback(image, widgetG, imageW));

        return container;
    }

    /**
     * Sets the loaded bitmap on the image and sizes it by the bitmap's aspect ratio.
     */
    static final class FitImageCallback implements MaterialLoader.BitmapCallback {
        private final ImageView image;
        private final ViewGroup widgetG;
        private final int imageW;

        FitImageCallback(ImageView image, ViewGroup widgetG, int imageW) {
            this.image = image;
            this.widgetG = widgetG;
            this.imageW = imageW;
        }

            @Override
            public void onError() {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                image.setImageBitmap(bitmap);
                // The container's current width is the default, but any imageW other than -1
                // replaces it.
                int measuredWidth = widgetG.getWidth();
                // For a 1280x720 bitmap the ratio is about 1.778. With imageW at -1 and a
                // 1080-pixel container, the height is (int)(1080 / 1.778), which is 607 pixels.
                float ratio = 1.0F * bitmap.getWidth() / bitmap.getHeight();
                if (imageW != -1) {
                    measuredWidth = imageW;
                }
                // LinearLayout params are used because the image sits inside the LinearLayout
                // built by createLoadingView.
                ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(measuredWidth, (int) (measuredWidth / ratio));
                image.setLayoutParams(params);
            }
    }

    /**
     * A synchronous version of the same sizing that uses an already decoded bitmap, so the image
     * is added at its final size.
     */
    private static View createBitmapView(final ViewGroup widgetG, final int imageW, Bitmap bitmap) {
        final LinearLayout container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER);

        final ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(bitmap);
        int measuredWidth = widgetG.getWidth();
        float ratio = 1.0F * bitmap.getWidth() / bitmap.getHeight();
        if (imageW != -1) {
            measuredWidth = imageW;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(measuredWidth, (int) (measuredWidth / ratio));
        container.addView(image, params);

        return container;
    }

    /**
     * 展示上报
     */
    public final void onShow() {
        // Without a loaded ad, showing sends no tracking, applies no tips and leaves exposed
        // false.
        if (getAdObject() == null) {
            return;
        }
        // The deep-link tips are pushed to the ad before the show tracking is sent.
        applyDeeplinkTips();
        exposed = true;
        trackEvent(TrackType.SHOW);
    }
}
