/*
 * Supplies do-nothing adapters for banner, splash, interstitial, video and native ads and for the
 * SDK. Each ad variant's realCreate at once reports code 10002 with NO_WRAPPER_MESSAGE to the
 * given listener, and its realLoadAd loads nothing, so a caller receives an error callback rather
 * than an ad. The native variant returns empty values from every asset getter, and the SDK variant
 * initialises without doing any work but reports itself unavailable.
 */
package com.ap.android.trunk.sdk.core.base.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.core.base.listener.AdListener;

import java.util.Map;

public final class AdWrapperFallbacks {

    public static final class NoWrapBanner extends AdBanner {

        @Override
        public final void initPlugin() {
        }

        @Override
        protected final void realCreate(Context ctx, String placementId, AdListener l) throws Exception {
            // The listener is called without a null check, so callers must pass one; the same
            // holds for every realCreate below.
            l.onCallback(10002, NO_WRAPPER_MESSAGE);
        }

        @Override
        protected final void realLoadAd(Map<String, Object> params) throws Exception {

        }

    }

    public static final class NoWrapSplash extends AdSplash {
        @Override
        public final void initPlugin() {
        }

        @Override
        protected final void realCreate(Context ctx, String placementId, AdListener l) throws Exception {
            l.onCallback(10002, NO_WRAPPER_MESSAGE);
        }

        @Override
        protected final void realLoadAd(Map<String, Object> params) throws Exception {

        }
    }

    /**
     * Shared by every realCreate in this class, so changing it changes the error text for all ad
     * types.
     */
    private static final String NO_WRAPPER_MESSAGE = "find no wrapper for this ad type, it seems like you forgot to setup wrapper classes in 'ad_config.appic'";

    /**
     * The constructor only records the wrapped name; through getKeyPrefix the other keys resolve
     * to names such as no_wrap_sdk_placementid.
     */
    public static final class NoWrapSDK extends AdSDK {

        public NoWrapSDK(String wrappedSDKName){
            setWrapperedSDKName(wrappedSDKName);
        }

        @Override
        protected final String getKeyPrefix() {
            return "no_wrap_sdk";
        }

        @Override
        public final String getAppIDKey(){
            // Overrides the base getter, so this key is null instead of no_wrap_sdk_id, while
            // every other key getter still returns a prefixed name.
            return null;
        }

        /**
         * Doing nothing lets AdSDK.init succeed, so hasSuccessFullyInited becomes true while
         * isSDKAvaliable stays false; check availability, not just initialisation.
         */
        @Override
        public final void realInit(Map<String, Object> initParams) throws Exception {
        }

        /**
         * 判断sdk当前是否可用
         *
         * @param ctx 需要传入上下文
         * @return 可用返回true，否则返回false
         */
        @Override
        public final boolean isSDKAvaliable(Context ctx) {
            return false;
        }
    }

    public static final class NoWrapInterstitial extends AdInterstitial {

        @Override
        public final void initPlugin() {
        }

        @Override
        protected final void realCreate(Context ctx, String placementId, AdListener l) throws Exception {
            l.onCallback(10002, NO_WRAPPER_MESSAGE);
        }

        @Override
        protected final void realLoadAd(Map<String, Object> params) throws Exception {

        }

    }

    public static final class NoWrapVideo extends AdVideo {
        @Override
        public final void initPlugin() {

        }

        /**
         * Returns false, so callers that check readiness before showing will not try to show this
         * video ad.
         */
        @Override
        public final boolean isReady() {
            return false;
        }

        @Override
        protected final void realCreate(Context ctx, String placementId, AdListener l) throws Exception {
            l.onCallback(10002, NO_WRAPPER_MESSAGE);
        }

        @Override
        protected final void realLoadAd(Map<String, Object> params) throws Exception {

        }

    }
    public static final class NoWrapNative extends AdNative {
        @Override
        public final void initPlugin() {

        }

        @Override
        protected final void realCreate(Context ctx, String placementId, AdListener l) throws Exception {
            l.onCallback(10002, NO_WRAPPER_MESSAGE);
        }

        @Override
        protected final void realLoadAd(Map<String, Object> params) throws Exception {

        }

        @Override
        protected final View realGetExposureView(Map<String, Object> urlMap) throws Exception {
            return null;
        }

        @Override
        protected final String realGetIconUrl() throws Exception {
            return null;
        }


        @Override
        protected final String realGetImageUrl() throws Exception {
            return null;
        }


        @Override
        protected final String realGetDesc() throws Exception {
            return null;
        }


        @Override
        protected final String realGetTitle() throws Exception {
            return null;
        }


        @Override
        protected final String realGetActionText() throws Exception {
            return null;
        }

        @Override
        protected final void realRegisterViewForInteraction(ViewGroup view) throws Exception {

        }

        @Override
        protected final boolean realCheckIsVideoADType() throws Exception {
            // With false here, doCheckIsVideoADType reports an image-and-text ad.
            return false;
        }

        @Override
        protected final View realGetVideoView() throws Exception {
            return null;
        }

        @Override
        protected final double realGetVideoLength() throws Exception {
            return 0;
        }

        @Override
        protected final void realSetMute(boolean mute) throws Exception {

        }

        @Override
        protected final int[] realGetVideoSize() throws Exception {
            // An empty array rather than null, so doGetVideoSize returns a zero-length array for
            // this type instead of null.
            return new int[0];
        }

        @Override
        protected final void realVideoPause() throws Exception {

        }

        @Override
        protected final void realVideoResume() throws Exception {

        }

    }
}
