/*
 * Wraps the ad SDK's splash ad behind the AdSplash plugin hooks. realCreate parses the JSON slot
 * settings, including waitTime, into an ADConfig. realLoadAd passes the config and waitTime to
 * ADManager.loadSplashAD, whose callbacks store the SplashAD and forward load, error, timeout,
 * show, click, skip, countdown-end, countdown tick, deeplink and web-view events to AdListener as
 * numeric codes. The view, countdown, skip and deeplink methods all act on the stored SplashAD, so
 * they need onLoaded to have run.
 */
package com.ap.android.trunk.sdk.ad.tick;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ap.android.trunk.sdk.core.base.ad.AdSplash;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.x.t.ADConfig;
import com.ap.x.t.ADManager;
import com.ap.x.t.wrapper.SplashAD;

import java.util.Map;

import org.json.JSONObject;

/**
 * {@link AdSplash} 的TICK插件实现
 */
public class TickAdSplash extends AdSplash {

    @Override
    public void initPlugin() {
        LogUtils.i("AdWrap", "TAdSplash -> initPlugin. ");
    }

    private SplashAD mSplashAD;
    private AdListener mAdListener;
    private boolean isExpress;
    /**
     * Read from the required waitTime key and passed unchanged as the load wait to loadSplashAD.
     */
    private int waitTime;
    private ADConfig mADConfig;
    private Context context;

    @Override
    protected void realCreate(Context context, String info, AdListener adListener) throws Exception {
        LogUtils.i("AdWrap", "TAdSplash -> realCreate(info) : " + info);
        this.context = context;
        mAdListener = adListener;
        JSONObject js = new JSONObject(info);
        String ad_group_id = js.getString("ad_group_id");
        String slot_id = js.getString("slot_id");
        int width = js.getInt("width");
        int height = js.getInt("height");
        waitTime = js.getInt("waitTime");
        boolean is_mobile_network_directly_download = js.getBoolean("is_mobile_network_directly_download");
        isExpress = js.getBoolean("express");
        mADConfig = TickSDK.getADConfig(ad_group_id, slot_id, width, height, is_mobile_network_directly_download);
    }

    @Override
    protected void realLoadAd(Map<String, Object> adLoadExtras) throws Exception {
        ADManager.loadSplashAD(context, mADConfig, waitTime, false, "", new ADManager.SplashListener() {
            @Override
            public void onError(String s) {
                LogUtils.i("AdWrap", "TAdSplash -> SplashAD --> error : " + s);
                mAdListener.onCallback(10002, s);
            }

            @Override
            public void onTimeout() {
                // A load timeout is reported to mAdListener as a load error.
                LogUtils.i("AdWrap", "TAdSplash -> SplashAD --> timeout ");
                mAdListener.onCallback(10002, "timeout");
            }

            @Override
            public void onLoaded(SplashAD splashAD) {
                LogUtils.i("AdWrap", "TAdSplash -> SplashAD --> loaded ");
                // Stored before 10000 is reported, so getView calls made in response find it.
                mSplashAD = splashAD;
                mAdListener.onCallback(10000, null);
            }

            @Override
            public void onClicked() {
                LogUtils.i("AdWrap", "TAdSplash -> SplashAD --> clicked ");
                mAdListener.onCallback(10005, null);
            }

            @Override
            public void onShowed() {
                LogUtils.i("AdWrap", "TAdSplash -> SplashAD --> showed ");
                mAdListener.onCallback(10001, null);
            }

            @Override
            public void onSkiped() {
                // Skip and countdown end share close code 10006 and are told apart only by the
                // message, skip or time_over.
                LogUtils.i("AdWrap", "TAdSplash -> SplashAD --> skip ");
                // 关闭类型为 跳过
                mAdListener.onCallback(10006, "skip");
            }

            @Override
            public void onShowedTimeOver() {
                LogUtils.i("AdWrap", "TAdSplash -> SplashAD --> showedTimeOver");
                // 关闭类型为 倒计时结束
                mAdListener.onCallback(10006, "time_over");
            }

            @Override
            public void onCountDown(int i) {
                // Each tick forwards the SDK's count as a string under 10015.
                mAdListener.onCallback(10015, "" + i);
            }

            @Override
            public void onDeeplinkOpened() {
                LogUtils.i("AdWrap", "TAdSplash -> SplashAD --> onDeeplinkOpened");
                mAdListener.onCallback(200001, "");
            }

            @Override
            public void onWebViewOpened() {
                LogUtils.i("AdWrap", "TAdSplash -> SplashAD --> onWebViewOpened");
                mAdListener.onCallback(200002, "");
            }
        });
    }

    @Override
    protected void realSetDeeplinkShowTips(String text) {
        // Any non-null text enables the alert with that text; null disables it.
        mSplashAD.setDeeplinkAlertDialog(text != null, text);
    }

    @Override
    protected View realGetView() throws Exception {
        // Passes no custom skip view or layout params, unlike the overload below.
        return mSplashAD.getView(null, null);
    }

    @Override
    protected View realGetView(Map<String, Object> data) throws Exception {
        // skipView and skipViewLayoutParams may be absent, which passes null as the no-argument
        // overload does; a value of another type throws ClassCastException.
        View customSkipView = (View) data.get("skipView");
        FrameLayout.LayoutParams customLayoutParams = (FrameLayout.LayoutParams) data.get("skipViewLayoutParams");
        // splashShowInterval must be present, because a missing entry unboxes null and throws
        // NullPointerException. The countdown is set before getView builds the view.
        mSplashAD.setCountDownTime((Integer) data.get("splashShowInterval"));
        return mSplashAD.getView(customSkipView, customLayoutParams);
    }

    @Override
    public void setCountDownTime(int time) {
        mSplashAD.setCountDownTime(time);
    }

    @Override
    public void onSkipClick() {
        // Forwards a skip tap from a custom skip view to the SDK's own skip handler, with no View
        // argument.
        mSplashAD.getSkipBtnCallbackListener().onClick(null);
    }

    @Override
    protected void realDestroy() throws Exception {
        super.realDestroy();
        if (mSplashAD != null) {
            mSplashAD.destroy();
        }
        mSplashAD = null;
    }

}
