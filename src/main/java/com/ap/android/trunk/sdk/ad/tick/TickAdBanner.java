/*
 * Wraps the ad SDK's banner ad behind the AdBanner plugin hooks. realCreate parses the JSON slot
 * settings into an ADConfig and keeps the context and listener. realLoadAd passes both to
 * ADManager.loadBannerAD, whose callbacks store the loaded BannerAD and forward load, error and
 * click events to the listener as numeric codes. realGetView and realDestroy then act on that
 * stored ad, so the view can only be taken after a load has finished.
 */
package com.ap.android.trunk.sdk.ad.tick;

import android.content.Context;
import android.view.View;

import com.ap.android.trunk.sdk.core.base.ad.AdBanner;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.x.t.ADConfig;
import com.ap.x.t.ADManager;
import com.ap.x.t.wrapper.BannerAD;

import java.util.Map;

import org.json.JSONObject;

/**
 * {@link AdBanner} 的TICK插件实现
 */
public class TickAdBanner extends AdBanner {

    @Override
    public void initPlugin() {
        LogUtils.i("AdWrap", "TAdBanner -> initPlugin. ");
    }

    private AdListener mAdListener;
    /**
     * Set only in onLoaded and cleared in realDestroy; realGetView dereferences it, so it needs a
     * successful load first.
     */
    private BannerAD mBannerAD;
    private boolean isExpress;
    private ADConfig mADConfig;
    private Context context;

    @Override
    protected void realCreate(Context context, String info, AdListener adListener) throws Exception {
        LogUtils.i("AdWrap", "TAdBanner -> realCreate(info) : " + info);
        this.context = context;
        mAdListener = adListener;
        // Every key is read with a required getter, so a missing or mistyped key throws
        // JSONException and no config is built.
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
    protected void realLoadAd(Map<String, Object> map) throws Exception {
        ADManager.loadBannerAD(context, mADConfig, new ADManager.BannerListener() {
            @Override
            public void onError(String s) {
                LogUtils.i("AdWrap", "TAdBanner -> BannerAD --> error : " + s);
                mAdListener.onCallback(10002, s);
            }

            @Override
            public void onLoaded(BannerAD bannerAD) {
                LogUtils.i("AdWrap", "TAdBanner -> BannerAD --> loaded ");
                mBannerAD = bannerAD;
                // The ad is stored before code 10000 is sent, so a listener that asks for the view
                // right away gets the loaded banner.
                mAdListener.onCallback(10000, null);
            }

            @Override
            public void onClicked() {
                LogUtils.i("AdWrap", "TAdBanner -> BannerAD --> clicked ");
                mAdListener.onCallback(10005, null);
            }
        });
    }

    @Override
    protected View realGetView() throws Exception {
        return mBannerAD.getView();
    }

    @Override
    protected void realDestroy() throws Exception {
        super.realDestroy();
        if (mBannerAD != null) {
            mBannerAD.destroy();
        }
        mBannerAD = null;
    }

}
