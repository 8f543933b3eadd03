package com.ap.android.trunk.sdk.extra.utils;

import android.content.Context;

import com.ap.android.trunk.sdk.core.utils.APConfig;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.JSONUtils;

/**
 * Read-only view over the extra module's config "ExtraConfig". A switch is on only when its key
 * holds the int 1, as in TrackingConfig.
 */
public final class ExtraConfig extends APConfig {

    public static final String EXTRA_CONFIG_NAME = "ExtraConfig";

    private ExtraConfig(APConfig config) {
        super(config.getConfigObject(), config.getConfigMD5());
    }

    /**
     * Wraps the config stored locally under the name "ExtraConfig".
     */
    public static ExtraConfig load(Context context) {
        return new ExtraConfig(CoreUtils.loadConfigFromLocal(context, EXTRA_CONFIG_NAME));
    }

    private boolean isOn(String key) {
        return JSONUtils.getInt(getConfigObject(), key) == 1;
    }

    public boolean isExtraEnabled() {
        return isOn("extra");
    }

    public boolean isActiveEnabled() {
        return isOn("extra_active");
    }

    public boolean isTcodeEnabled() {
        return isOn("extra_tcode");
    }

    public boolean isCtEnabled() {
        return isOn("extra_ct");
    }

    public String getCtSlot() {
        return JSONUtils.getString(getConfigObject(), "extra_ct_slot");
    }

    public boolean isBloodyEnabled() {
        return isOn("extra_bloody");
    }

    public String getBloodyAppId() {
        return JSONUtils.getString(getConfigObject(), "extra_bloody_app_id");
    }
}
