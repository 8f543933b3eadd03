package com.ap.x.t.ipc.core.config;

import android.content.Context;

import com.ap.x.t.report.ReportConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The network's settings for slots, ads and units, read from the saved settings (ReportConfig).
 * Without settings every slot is on, no image is cached ahead and units use the defaults below.
 */
public final class PlacementConfig {
    public final Context context;
    /**
     * Seconds between two refreshes of the stored templates ("template_refresh_interval", 300).
     */
    public final long templateRefreshInterval;

    public PlacementConfig(Context context) {
        this.context = context;
        this.templateRefreshInterval = ReportConfig.getConfig(context).optLong("template_refresh_interval", 300);
    }

    /**
     * Whether a slot or ad id is on: it is, unless listed under "disabled".
     */
    public boolean isEnabled(String id) {
        return !contains(ReportConfig.getConfig(context).optJSONArray("disabled"), id);
    }

    /**
     * Whether an ad's image is cached ahead: only the ids listed under "cached".
     */
    public boolean isCached(String id) {
        return contains(ReportConfig.getConfig(context).optJSONArray("cached"), id);
    }

    /**
     * The video page settings of a unit ("units" → unit id).
     */
    public UnitConfig getUnitConfig(String unitId) {
        JSONObject units = ReportConfig.getConfig(context).optJSONObject("units");
        JSONObject unit = units == null ? null : units.optJSONObject(unitId);
        UnitConfig config = new UnitConfig();
        if (unit != null) {
            config.endcardSec = unit.optInt("endcard_sec", config.endcardSec);
            config.rewardFlag = unit.optInt("reward_flag", config.rewardFlag);
            config.completePercent = unit.optInt("complete_percent", config.completePercent);
            config.skipSec = unit.optInt("skip_sec", config.skipSec);
        }
        return config;
    }

    private static boolean contains(JSONArray array, String id) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    public static final class UnitConfig {
        /**
         * The second the endcard bounce shows at, -1 none.
         */
        public int endcardSec = -1;
        /**
         * 1: skipping asks first, since the reward is lost.
         */
        public int rewardFlag = 1;
        /**
         * The share of the video (percent) that earns the reward.
         */
        public int completePercent = 90;
        /**
         * The second the skip button shows at, -1 never.
         */
        public int skipSec = 5;
    }
}
