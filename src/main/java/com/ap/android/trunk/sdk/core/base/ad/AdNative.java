/*
 * Defines the native-ad contract: subclasses supply the real* methods that read assets (title,
 * description, icon and image URLs, action text), register the ad layout for interaction, and
 * control an optional video. Callers use the public do* methods and setMute instead. Each calls
 * its real* counterpart, catches any Exception, logs it under the tag AdWrap and returns a neutral
 * value rather than propagating. A failing platform adapter therefore cannot crash the host, but a
 * null, false or 0.0 result may mean either that the adapter produced it or that it threw.
 */
package com.ap.android.trunk.sdk.core.base.ad;

import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Map;

@Keep
public abstract class AdNative extends Ad {
    /**
     * 获取广告的曝光View
     *
     * @return 曝光View，可能为null
     * @throws Exception 有可能抛出异常
     */
    protected abstract View realGetExposureView(Map<String, Object> urlMap) throws Exception;

    /**
     * 获取广告的图标URL
     *
     * @return 图标URL
     * @throws Exception 有可能抛出异常
     */
    protected abstract String realGetIconUrl() throws Exception;

    /**
     * 获取广告的图片URL
     *
     * @return 图片URL
     * @throws Exception 有可能抛出异常
     */
    protected abstract String realGetImageUrl() throws Exception;

    /**
     * 获取广告的文字描述
     *
     * @return 文字描述
     * @throws Exception 有可能抛出异常
     */
    protected abstract String realGetDesc() throws Exception;

    /**
     * 获取广告的标题文字
     *
     * @return 标题文字
     * @throws Exception 有可能抛出异常
     */
    protected abstract String realGetTitle() throws Exception;

    /**
     * 获取广告的触发文字
     *
     * @return 触发文字
     * @throws Exception 有可能抛出异常
     */
    protected abstract String realGetActionText() throws Exception;

    /**
     * 外部注册进这个view，作为需要触发点击等交互的元素
     *
     * @param view 可能是一个广告的布局等等
     * @throws Exception 有可能抛出异常
     */
    protected abstract void realRegisterViewForInteraction(ViewGroup view) throws Exception;

    /**
     * 外部调用，判断广告是否是视频广告类别 图文或者视频。
     *
     * @return 图文或者视频
     * @throws Exception 有可能抛出异常
     */
    protected abstract boolean realCheckIsVideoADType() throws Exception;

    /**
     * 获取广告的视频
     */
    protected abstract View realGetVideoView() throws Exception;

    /**
     * 外部调用获取自己的广告视频长度
     */
    protected abstract double realGetVideoLength() throws Exception;

    /**
     * 外部调用，控制是否静音
     */
    protected abstract void realSetMute(boolean mute) throws Exception;

    /**
     * 外部调用，获取广告的视频的大小
     */
    protected abstract int[] realGetVideoSize() throws Exception;

    //外部调用暂停广告的视频。
    protected abstract void realVideoPause() throws Exception;

    //外部调用重新启动广告的视频。
    protected abstract void realVideoResume() throws Exception;

    /**
     * urlMap is handed to the subclass unchanged; null comes back when the adapter returns null or
     * throws.
     */
    public View doGetExposureView(Map<String, Object> urlMap) {
        try {
            return realGetExposureView(urlMap);
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetExposureView()", e);
        }
        return null;
    }

    /**
     * The string getters below share this shape: the adapter's value on success, null after a
     * logged exception, so every asset must be null-checked by the caller.
     */
    public String doGetIconUrl() {
        try {
            return realGetIconUrl();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetIconUrl()", e);
            return null;
        }
    }

    public String doGetImageUrl() {
        try {
            return realGetImageUrl();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetImageUrl()", e);
            return null;
        }
    }

    public String doGetDesc() {
        try {
            return realGetDesc();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetDesc()", e);
            return null;
        }
    }

    public String doGetTitle() {
        try {
            return realGetTitle();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetTitle()", e);
            return null;
        }
    }

    public String doGetActionText() {
        try {
            return realGetActionText();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetActionText()", e);
            return null;
        }
    }

    /**
     * Failures are swallowed after logging, so a caller cannot tell whether the view was actually
     * registered.
     */
    public void doRegisterViewForInteraction(ViewGroup view) {
        try {
            realRegisterViewForInteraction(view);
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doRegisterViewForInteraction()", e);
        }
    }

    public View doGetVideoView() {
        try { //外部调用获取自己的视频。
            return realGetVideoView();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetVideoView()", e);
        }
        return null;
    }

    /**
     * false means an image-and-text ad but also any failure, so a video ad whose check throws is
     * treated as non-video.
     */
    public boolean doCheckIsVideoADType() {
        try { //图文或者视频
            return realCheckIsVideoADType();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doCheckIsVideoADType()", e);
        }
        return false;
    }

    /**
     * 0.0 is returned on failure, which a caller cannot tell apart from a real zero length.
     */
    public double doGetVideoLength() {
        try {
            return realGetVideoLength();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetVideoLength()", e);
        }
        return 0.0D;
    }

    /**
     * Has no do prefix, unlike the other wrappers, but follows the same catch-and-log pattern.
     */
    public void setMute(boolean mute) {
        try {
            realSetMute(mute);
        } catch (Exception e) {
            LogUtils.w("AdWrap", "setMute()", e);
        }
    }

    /**
     * null is returned on failure, while an adapter may itself return an empty array, so callers
     * should handle both.
     */
    public int[] doGetVideoSize() {
        try {
            return realGetVideoSize();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doGetVideoSize()", e);
        }
        return null;
    }

    /**
     * Pause and resume failures are logged and ignored; nothing is returned to signal them.
     */
    public void doVideoPause() {
        try {
            realVideoPause();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doVideoPause()", e);
        }
    }

    public void doVideoResume() {
        try {
            realVideoResume();
        } catch (Exception e) {
            LogUtils.w("AdWrap", "doVideoResume()", e);
        }
    }

}
