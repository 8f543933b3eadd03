/*
 * Registers the external library with the AdSDK base class under its own key prefix and builds the
 * ADConfig that TickAdVideo loads with. Availability is decided only by whether the library's
 * ADManager class is present, and realInit does no setup.
 */
package com.ap.android.trunk.sdk.ad.tick;

import android.content.Context;

import com.ap.android.trunk.sdk.core.base.ad.AdSDK;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.x.t.ADConfig;

import java.util.Map;

public class TickSDK extends AdSDK {

    @Override
    protected String getKeyPrefix() {
        return "toutiao_tick";
    }

    @Override
    public void realInit(Map<String, Object> config) throws Exception {
    }

    @Override
    public boolean isSDKAvaliable(Context ctx) {
        return CoreUtils.isClassExist("com.ap.x.t.ADManager");
    }

    /**
     * Copies the five values into a new ADConfig without checking them; a new config is built on
     * each call.
     */
    public static ADConfig getADConfig(String
                                               ad_group_id, String slot_id, int width, int height,
                                       boolean is_mobile_network_directly_download) {
        ADConfig config = new ADConfig();
        config.setAdGroup(ad_group_id);
        config.setSlot(slot_id);
        config.setWidth(width);
        config.setHeight(height);
        config.setMobileNetworkDirectlyDownload(is_mobile_network_directly_download);

        return config;
    }
}
