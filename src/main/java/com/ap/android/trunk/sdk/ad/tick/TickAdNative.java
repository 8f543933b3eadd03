/*
 * Wraps two kinds of ad from the ad SDK behind one AdNative plugin: plain native ads and video
 * feed ads. realCreate reads the JSON slot settings, maps assetsType to an internal adType and
 * builds an ADConfig; realLoadAd then picks loadNativeAD or loadVideoFeedAD by that adType. The
 * load callbacks store the resulting NativeAD or VideoFeedAD and forward events to AdListener as
 * numeric codes, and for native ads a video listener is attached before the load is reported. Most
 * getters and video controls branch on adType and fall back to null, 0, false or a fixed action
 * text when the ad is not native.
 */
package com.ap.android.trunk.sdk.ad.tick;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.core.base.ad.AdNative;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.x.t.ADConfig;
import com.ap.x.t.ADManager;
import com.ap.x.t.wrapper.NativeAD;
import com.ap.x.t.wrapper.VideoFeedAD;

import java.util.Map;

import org.json.JSONObject;

/**
 * {@link AdNative} 的TICK插件实现
 */
public class TickAdNative extends AdNative {

    @Override
    public void initPlugin() {
        LogUtils.i("AdWrap", "TAdNative -> initPlugin. ");
    }

    private boolean isExpress;
    private AdListener mAdListener;
    private NativeAD mNativeAD;
    /**
     * Holds 10003 for native, 10002 for feed, or 0 when assetsType matched no case; with 0,
     * realLoadAd starts no load and the getters return their fallbacks.
     */
    private int adType;
    private ADConfig mADConfig;
    private VideoFeedAD mVideoFeedAD;
    private Context context;

    @Override
    protected void realCreate(Context context, String info, AdListener adListener) throws Exception {
        LogUtils.i("AdWrap", "TAdNative -> realCreate(info) : " + info);
        this.context = context;
        mAdListener = adListener;
        JSONObject js = new JSONObject(info);
        String ad_group_id = js.getString("ad_group_id");
        String slot_id = js.getString("slot_id");
        int width = js.getInt("width");
        int height = js.getInt("height");
        boolean is_mobile_network_directly_download = js.getBoolean("is_mobile_network_directly_download");
        // assetsType is required like the other keys; a missing key throws JSONException before
        // adType is set.
        int assetsType = js.getInt("assetsType");
        isExpress = js.getBoolean("express");
        buildAdType(assetsType);
        mADConfig = TickSDK.getADConfig(ad_group_id, slot_id, width, height, is_mobile_network_directly_download);
    }

    private void buildAdType(int assetsType) {
        // Example: assetsType 4 sets adType 10002 and selects the feed loader, while 1, 2 or 5 set
        // 10003 and select the native loader. Any other value leaves adType unchanged.
        switch (assetsType) {
            case 1:
            case 2:
            case 5:
                adType = 10003;
                break;
            case 4:// feed
                adType = 10002;
                break;
        }
    }

    @Override
    protected void realLoadAd(Map<String, Object> adLoadExtras) throws Exception {
        // adType is fixed by realCreate, so realCreate must run first; this branch decides which
        // of mVideoFeedAD or mNativeAD will be filled.
        if (adType == 10002) {
            // 信息流
            ADManager.loadVideoFeedAD(context, mADConfig, new ADManager.VideoFeedListener() {
                @Override
                public void onLoaded(VideoFeedAD videoFeedAD) {
                    LogUtils.i("AdWrap", "TAdNative -> FeedAD --> onLoaded");
                    // Stored before 10000 is reported, since realGetExposureView reads
                    // mVideoFeedAD.
                    mVideoFeedAD = videoFeedAD;
                    mAdListener.onCallback(10000, null);
                }

                @Override
                public void onError(String s) {
                    LogUtils.i("AdWrap", "TAdNative -> FeedAD --> error:" + s);
                    mAdListener.onCallback(10002, s);
                }

                @Override
                public void onClicked() {
                    LogUtils.i("AdWrap", "TAdNative -> FeedAD --> onClicked");
                    mAdListener.onCallback(10005, null);
                }

                @Override
                public void onShowed() {
                    // Feed showing is only logged; unlike the native branch, no 10001 is
                    // forwarded.
                    LogUtils.i("AdWrap", "TAdNative -> FeedAD --> showed");
                }
            });
        } else if (adType == 10003) {
            // 原生
            ADManager.loadNativeAD(context, mADConfig, false, "", new ADManager.NativeListener() {
                @Override
                public void onError(String s) {
                    LogUtils.i("AdWrap", "TAdNative -> NativeAD --> error:" + s);
                    mAdListener.onCallback(10002, s);
                }

                @Override
                public void onLoaded(NativeAD nativeAD) {
                    LogUtils.i("AdWrap", "TAdNative -> NativeAD --> loaded");
                    mNativeAD = nativeAD;
                    // The video listener is attached before the load is reported, so it is already
                    // in place when the listener starts using the ad.
                    mNativeAD.setVideoADListener(new ADManager.NativeVideoListener() {

                        @Override
                        public void onVideoLoad(NativeAD nativeAD) {
                            LogUtils.i("AdWrap", "TAdNative -> NativeAD --> videoLoad");
                        }

                        @Override
                        public void onVideoError(NativeAD nativeAD, int errorCode) {
                            LogUtils.i("AdWrap", "TAdNative -> NativeAD --> videoError : " + errorCode);
                            // Video errors reuse the load-error code 10002, with the SDK error
                            // number turned into a string.
                            mAdListener.onCallback(10002, "" + errorCode);
                        }

                        @Override
                        public void onVideoAdStartPlay(NativeAD nativeAD) {
                            LogUtils.i("AdWrap", "TAdNative -> NativeAD --> videoAdStartPlay");
                            mAdListener.onCallback(10010, "");
                        }

                        @Override
                        public void onVideoAdPaused(NativeAD nativeAD) {
                            LogUtils.i("AdWrap", "TAdNative -> NativeAD --> videoAdPaused");
                            mAdListener.onCallback(10011, "");
                        }

                        @Override
                        public void onVideoAdContinuePlay(NativeAD nativeAD) {
                            LogUtils.i("AdWrap", "TAdNative -> NativeAD --> videoAdContinuePlay");
                            mAdListener.onCallback(10016, "");
                        }

                        @Override
                        public void onProgressUpdate(NativeAD nativeAD, long current, long duration) {
                            // Only the current position is sent, as a string; duration is not
                            // passed on.
                            mAdListener.onCallback(10015, "" + current);
                        }

                        @Override
                        public void onVideoAdComplete(NativeAD nativeAD) {
                            LogUtils.i("AdWrap", "TAdNative -> NativeAD --> videoComplete");
                            mAdListener.onCallback(10007, "");
                        }
                    });
                    mAdListener.onCallback(10000, null);
                }

                @Override
                public void onClicked() {
                    LogUtils.i("AdWrap", "TAdNative -> NativeAD --> clicked");
                    mAdListener.onCallback(10005, null);
                }

                @Override
                public void onShowed() {
                    LogUtils.i("AdWrap", "TAdNative -> NativeAD --> showed");
                    mAdListener.onCallback(10001, null);
                }

                @Override
                public void onDeeplinkOpened() {
                    LogUtils.i("AdWrap", "TAdNative -> NativeAD --> onDeeplinkOpened");
                    mAdListener.onCallback(200001, "");
                }

                @Override
                public void onWebViewOpened() {
                    LogUtils.i("AdWrap", "TAdNative -> NativeAD --> onWebViewOpened");
                    mAdListener.onCallback(200002, "");
                }
            });
        }
    }

    /**
     * Expects "viewGroup" to be a ViewGroup and "view" to be a View, or the casts throw
     * ClassCastException. For native video ads the returned view is replaced by the SDK video
     * view. Feed ads return the feed video's own view, registered on the container.
     */
    @Override
    protected View realGetExposureView(Map<String, Object> info) throws Exception {
        ViewGroup viewContainer = (ViewGroup) info.get("viewGroup");
        View clickView = (View) info.get("view");
        // For native ads the container is registered here in both the video and non-video case;
        // the caller's view is returned unchanged when the ad is not video.
        if (adType == 10003) {
            if (mNativeAD.isVideoAD()) {
                clickView = mNativeAD.getVideoView();
            }
            mNativeAD.registerViewForInteraction(viewContainer);
        } else if (adType == 10002) {
            clickView = mVideoFeedAD.getExposureView(context, viewContainer);
        }
        // With adType 0 neither branch runs, and the caller's view comes back as given.
        return clickView;
    }

    @Override
    protected String realGetIconUrl() throws Exception {
        String result = null;
        if (adType == 10003) {
            // Text getters return null for feed ads; only native ads supply icon, image,
            // description and title.
            result = mNativeAD.getIconUrl();
        }
        return result;
    }

    @Override
    protected String realGetImageUrl() throws Exception {
        String result = null;
        if (adType == 10003) {
            result = mNativeAD.getImageUrl();
        }
        return result;
    }

    @Override
    protected String realGetDesc() throws Exception {
        String result = null;
        if (adType == 10003) {
            result = mNativeAD.getDescription();
        }
        return result;
    }

    @Override
    protected String realGetTitle() throws Exception {
        String result = null;
        if (adType == 10003) {
            result = mNativeAD.getTitle();
        }
        return result;
    }

    @Override
    protected String realGetActionText() throws Exception {
        // The fixed text is the fallback for feed ads or an unmatched adType; for native ads the
        // SDK's action text replaces it, even when that is null.
        String result = "查看详情";
        if (adType == 10003) {
            result = mNativeAD.getActionText();
        }
        return result;
    }

    @Override
    protected View realGetVideoView() throws Exception {
        View result = null;
        if (adType == 10003) {
            // Null is returned for non-video native ads as well as for feed ads.
            if (mNativeAD.isVideoAD()) {
                result = mNativeAD.getVideoView();
            }
        }
        return result;
    }

    @Override
    protected void realRegisterViewForInteraction(ViewGroup viewGroup) throws Exception {
        // Feed ads are not registered here; their container is only handled through
        // realGetExposureView.
        if (adType == 10003) {
            mNativeAD.registerViewForInteraction(viewGroup);
        }
    }

    @Override
    protected boolean realCheckIsVideoADType() throws Exception {
        boolean result = false;
        if (adType == 10003) {
            result = mNativeAD.isVideoAD();
        }
        return result;
    }

    @Override
    protected double realGetVideoLength() throws Exception {
        double result = 0;
        if (adType == 10003) {
            // 0 is the fallback for feed ads and unmatched types.
            result = mNativeAD.getVideoLength();
        }
        return result;
    }

    @Override
    protected void realSetMute(boolean isMute) throws Exception {
        // Unlike the other native methods, this does not check adType, so it needs mNativeAD set
        // by a successful native load.
        if (isMute) {
            mNativeAD.mute();
        } else {
            mNativeAD.unmute();
        }
    }

    @Override
    protected int[] realGetVideoSize() throws Exception {
        // Returns the SDK's size array as is, or null when the ad is not native.
        int[] result = null;
        if (adType == 10003) {
            result = mNativeAD.getVideoSize();
        }
        return result;
    }

    @Override
    protected void realVideoPause() throws Exception {
        // Pause and resume are skipped for non-video native ads and for feed ads.
        if (adType == 10003) {
            if (mNativeAD.isVideoAD()) {
                mNativeAD.pause();
            }
        }
    }

    @Override
    protected void realVideoResume() throws Exception {
        if (adType == 10003) {
            if (mNativeAD.isVideoAD()) {
                mNativeAD.resume();
            }
        }
    }


    private String landingPageDeepLinkTip = "";
    private boolean isLandingPageDeepLinkTip;


    @Override
    public void realSetDeeplinkShowTips(String text) {
        if (adType == 10003) {
            if (mNativeAD != null) {
                // The alert is enabled only for non-null, non-empty text; the null check on
                // mNativeAD makes a call before a native load do nothing.
                mNativeAD.setDeeplinkAlertDialog(text != null && text.length() > 0, text);
            }
        }
    }
}
