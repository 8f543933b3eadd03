/*
 * Wraps the ad SDK's interstitial ad behind the AdInterstitial plugin hooks. realCreate turns the
 * JSON slot settings into an ADConfig, and realLoadAd hands it to ADManager.loadInterstitialAD.
 * The listener callbacks store the loaded ad, raise the ready flag and forward load, error, click,
 * dismiss, deeplink and web-view events to AdListener as numeric codes. Showing uses the Activity
 * given through setActivity rather than the creation context, so setActivity must run before
 * realShowAd.
 */
package com.ap.android.trunk.sdk.ad.tick;

import android.app.Activity;
import android.content.Context;

import com.ap.android.trunk.sdk.core.base.ad.AdInterstitial;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.x.t.ADConfig;
import com.ap.x.t.ADManager;
import com.ap.x.t.wrapper.InterstitialAD;

import java.util.Map;

import org.json.JSONObject;

/**
 * {@link AdInterstitial} 的TICK插件实现
 */
public class TickAdInterstitial extends AdInterstitial {

    @Override
    public void initPlugin() {
        LogUtils.i("AdWrap", "TAdInterstitial -> initPlugin. ");
    }

    private AdListener mAdListener;
    private InterstitialAD mInterstitialAD;
    /**
     * Becomes true only in onLoaded and goes back to false in realDestroy; realIsReady reports it
     * directly.
     */
    private boolean isReady = false;
    private boolean isExpress;
    private ADConfig mADConfig;
    private Context context;
    /**
     * Kept apart from context because the SDK's show call takes an Activity; it stays null until
     * setActivity is called.
     */
    private Activity mActivity;

    @Override
    protected void realCreate(Context context, String info, AdListener adListener) throws Exception {
        LogUtils.i("AdWrap", "TAdInterstitial -> realCreate(info) : " + info);
        this.context = context;
        mAdListener = adListener;
        // Required keys are ad_group_id, slot_id, width, height,
        // is_mobile_network_directly_download and express; any missing key makes its getter throw
        // JSONException.
        JSONObject js = new JSONObject(info);
        String ad_group_id = js.getString("ad_group_id");
        String slot_id = js.getString("slot_id");
        int width = js.getInt("width");
        int height = js.getInt("height");
        boolean is_mobile_network_directly_download = js.getBoolean("is_mobile_network_directly_download");
        isExpress = js.getBoolean("express");
        mADConfig = TickSDK.getADConfig(ad_group_id, slot_id, width, height, is_mobile_network_directly_download);
    }

    @Override
    protected void realLoadAd(Map<String, Object> adLoadExtras) throws Exception {
        ADManager.loadInterstitialAD(context, mADConfig, new ADManager.InterstitialListener() {
            @Override
            public void onError(String s) {
                LogUtils.i("AdWrap", "TAdInterstitial -> InterstitialAD --> error : " + s);
                mAdListener.onCallback(10002, s);
            }

            @Override
            public void onLoaded(InterstitialAD interstitialAD) {
                LogUtils.i("AdWrap", "TAdInterstitial -> InterstitialAD --> loaded ");
                // The ad is stored and marked ready before the listener hears about it, so the
                // listener can show it straight away.
                mInterstitialAD = interstitialAD;
                isReady = true;
                mAdListener.onCallback(10000, null);
            }

            @Override
            public void onClicked() {
                LogUtils.i("AdWrap", "TAdInterstitial -> InterstitialAD --> clicked ");
                mAdListener.onCallback(10005, null);
            }

            @Override
            public void onShowed() {
                // Showing is only logged; no code is forwarded to the listener for it.
                LogUtils.i("AdWrap", "TAdInterstitial -> InterstitialAD --> showed ");
            }

            @Override
            public void onDismiss() {
                LogUtils.i("AdWrap", "TAdInterstitial -> InterstitialAD --> onDismiss ");
                mAdListener.onCallback(10006, null);
            }

            @Override
            public void onDeeplinkOpened() {
                LogUtils.i("AdWrap", "TAdInterstitial -> InterstitialAD --> onDeeplinkOpened ");
                mAdListener.onCallback(200001, "");
            }

            @Override
            public void onWebViewOpened() {
                LogUtils.i("AdWrap", "TAdInterstitial -> InterstitialAD --> onWebViewOpened ");
                mAdListener.onCallback(200002, "");
            }

        });
    }

    @Override
    public void setActivity(Activity activity) {
        super.setActivity(activity);
        mActivity = activity;
    }

    @Override
    protected void realSetDeeplinkShowTips(String text) {
        super.realSetDeeplinkShowTips(text);
        // Any non-null text turns the deeplink alert on with that text, and null turns it off;
        // mInterstitialAD must already be loaded here.
        mInterstitialAD.setDeeplinkAlertDialog(text != null, text);
    }

    @Override
    protected void realShowAd() throws Exception {
        // Uses mActivity from setActivity, not the Context saved in realCreate.
        mInterstitialAD.show(mActivity);
    }

    @Override
    protected boolean realIsReady() {
        return isReady;
    }

    @Override
    protected void realDestroy() throws Exception {
        super.realDestroy();
        if (mInterstitialAD != null) {
            mInterstitialAD.destroy();
        }
        mInterstitialAD = null;
        // Resetting the flag keeps realIsReady false after destroy until a new load succeeds.
        isReady = false;
    }
}
