/*
 * Base for per-platform SDK adapters. init records the parameters and calls realInit, marking the
 * SDK initialised only if realInit returns without throwing, and reInitWithTheSameParams replays
 * the last recorded parameters. The key getters append fixed suffixes to the subclass's
 * getKeyPrefix, so a prefix of ab gives ab_id, ab_placementid, ab_native_weight and so on.
 */
package com.ap.android.trunk.sdk.core.base.ad;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Map;

@Keep
public abstract class AdSDK {

    private static final String TAG = "AdSDK";
    private String wrapperedSDKName;
    private Map<String, Object> initParams;
    private boolean hasInited = false;

    public AdSDK setWrapperedSDKName(String wrapperedSDKName) {
        this.wrapperedSDKName = wrapperedSDKName;
        return this;
    }

    public void init(Map<String, Object> initParams) {
        LogUtils.i(TAG, "init adSDK: " + wrapperedSDKName + " with params: " + initParams);
        // Stored before realInit runs, so a retry through reInitWithTheSameParams reuses these
        // parameters even when this attempt fails.
        this.initParams = initParams;
        try {
            realInit(initParams);
            // Reached only when realInit returns normally; a later failed init does not clear a
            // flag that is already set.
            hasInited = true;
        } catch (Exception e){
            LogUtils.w(TAG, e.toString());
            Log.i(TAG, "init failed due to exception occured: " + e.getMessage());
        }
    }

    /**
     * If init has never been called, the field is still null and null is what realInit receives.
     */
    public void reInitWithTheSameParams() {
        LogUtils.i(TAG, "redo init sdk with params: " + initParams);
        init(initParams);
    }

    public boolean hasSuccessFullyInited() {
        return hasInited;
    }

    public String getAppIDKey() {
        return getKeyPrefix() + "_id";
    }

    protected abstract String getKeyPrefix();

    public String getPlacementKey() {
        return getKeyPrefix() + "_placementid";
    }

    public String getPlacementWeightKey() {
        return getKeyPrefix() + "_weight";
    }

    public String getNativePlacmentKey() {
        return getKeyPrefix() + "_native_placementid";
    }

    public String getNativePlacementWeightKey() {
        return getKeyPrefix() + "_native_weight";
    }

    public String getVideoPlacementKey() {
        return getKeyPrefix() + "_video_placementid";
    }

    public String getVideoPlacementWeightKey() {
        return getKeyPrefix() + "_video_weight";
    }
    public String getNativeAssetsTypePlacementKey() {
        return getKeyPrefix() + "_native_asset_type";
    }

    /**
     * 初始化sdk用的方法
     *
     * @param initParams 初始化参数
     */
    public abstract void realInit(Map<String, Object> initParams) throws Exception;

    /**
     * 判断sdk当前是否可用
     *
     * @param ctx 需要传入上下文
     * @return 可用返回true，否则返回false
     */
    public abstract boolean isSDKAvaliable(Context ctx);
}
