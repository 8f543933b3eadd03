/*
 * Wraps the stored config of type TempConfig and reads two switches from its JSON object. Each
 * getter catches any failure, including a missing key or a bad value, logs a warning and falls
 * back to false or 0.
 */
package com.ap.android.trunk.sdk.core.temp;

import android.content.Context;
import android.support.annotation.Keep;

import com.ap.android.trunk.sdk.core.utils.APConfig;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import org.json.JSONObject;

@Keep
public class TempConfig extends APConfig {

    public static final String PARAMS_LOAD_CONFIG_TYPE = "TempConfig";

    public TempConfig(APConfig conf) {
        // Takes over the JSON object and MD5 from the config loaded from local storage.
        super(conf.getConfigObject(), conf.getConfigMD5());
    }

    public TempConfig(JSONObject config, String configMD5) {
        super(config, configMD5);
    }

    public static TempConfig loadLocalConfig(Context ctx) {
        APConfig config = CoreUtils.loadConfigFromLocal(ctx, TempConfig.PARAMS_LOAD_CONFIG_TYPE);
        return new TempConfig(config);
    }

    public boolean isVIVOSmartTouchOpen() {
        try {
            // Only a value read as the integer 1 counts as on; 0, 2 or a missing key give false.
            return getConfigObject().getInt("vivo_smart_touch") == 1;
        } catch (Exception e) {
            LogUtils.w(PARAMS_LOAD_CONFIG_TYPE, e.toString());
        }
        return false;
    }

    public float getVIVOSmartTouchPercent() {
        try {
            // Accepts a number or a numeric string: the value's text is trimmed before parsing, so
            // " 0.5 " yields 0.5f.
            return Float.parseFloat(getConfigObject().get("vivo_smart_touch_percent").toString().trim());
        } catch (Exception e) {
            LogUtils.w(PARAMS_LOAD_CONFIG_TYPE, e.toString());
        }
        return 0;
    }
}
