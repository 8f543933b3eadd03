/*
 * Gives typed, fail-soft reads of the SDK's locally stored ad configuration. load reads the named
 * config through CoreUtils and wraps it. It replaces the shared static instance, and parses it,
 * only when checkEqual reports a difference. Every static getter then reads whatever load last
 * installed. The getters walk the nested map from getMap: the "ad" flag, the "ad_config",
 * "ad_native_config" and "ad_mediation_config" maps, and per-slot maps under "ad_slots" that hold
 * "ad_type" and an "ad_mediation" map. Each getter catches any exception (missing key, wrong type,
 * no config loaded yet) and returns a fixed default instead.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.util.Base64;

import com.ap.android.trunk.sdk.core.utils.APConfig;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.List;
import java.util.Map;

public final class AdConfig extends APConfig {
    /**
     * Name passed to CoreUtils.loadConfigFromLocal to find the stored config.
     */
    public static final String configName = "AdConfig";

    private static final String TAG = "ADConfig";
    /**
     * Shared instance read by every static getter; before the first load it is null, so each
     * getter's catch block returns its default.
     */
    private static AdConfig config;

    private AdConfig(APConfig config) {
        super(config.getConfigObject(), config.getConfigMD5());
    }

    public static AdConfig load(Context context) {
        APConfig conf = CoreUtils.loadConfigFromLocal(context, AdConfig.configName);
        AdConfig newConfig = new AdConfig(conf);
        // Only a differing config replaces the shared one and is parsed; otherwise the already
        // parsed instance is kept and returned.
        if (!newConfig.checkEqual(AdConfig.config)) {
            AdConfig.config = newConfig;
            AdConfig.config.parse();
        }
        return AdConfig.config;
    }

    public static boolean isAdEnabled() {
        try {
            // Only the exact value 1 enables ads; 0, 2, a non-numeric value or a missing key all
            // give false.
            if (Integer.parseInt(config.getMap().get("ad").toString()) == 1) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static Map<String, Object> getAdSlots() {
        try {
            return (Map<String, Object>) ((Map<String, Object>) config.getMap().get("ad_mediation_config")).get("ad_slots");
        } catch (Exception ignored) {
        }
        return null;
    }

    public static Map<String, Object> getMediationConfig() {
        try {
            return (Map<String, Object>) config.getMap().get("ad_mediation_config");
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getMediationString(String key) {
        try {
            return getMediationConfig().get(key).toString();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns the first slot whose ad_type is "incentivized", in the key order of the slots map,
     * or "" when there is no match or no slots map.
     */
    public static String getIncentivizedSlot() {
        Map<String, Object> ad_slots = AdConfig.getAdSlots();
        if (ad_slots != null) {
            for (String slot : ad_slots.keySet()) {
                String ad_type = AdConfig.getAdType(slot);
                if (ad_type != null) {
                    if (ad_type.equals("incentivized")) {
                        return slot;
                    }
                }
            }
        }
        return "";
    }

    private static Map<String, Object> getAdConfig() {
        try {
            return (Map<String, Object>) config.getMap().get("ad_config");
        } catch (Exception ignored) {
        }
        return null;
    }

    private static Map<String, Object> getNativeConfig() {
        try {
            return (Map<String, Object>) config.getMap().get("ad_native_config");
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String getSpullApi() {
        try {
            return getAdConfig().get("ad_spull_api").toString();
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String getSpushApi() {
        try {
            return getAdConfig().get("ad_spush_api").toString();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Clamps to at least 1: "0" or "-3" gives 1, "4" stays 4, and a missing or non-numeric value
     * also gives 1.
     */
    public static int getAdConfigIntAtLeastOne(String key) {
        try {
            return Math.max(1, Integer.parseInt(getAdConfig().get(key).toString()));
        } catch (Exception ignored) {
        }
        return 1;
    }

    /**
     * A configured value below 1 becomes 1, but a missing or unparsable value gives 30 seconds'
     * worth of the default instead.
     */
    public static int getBannerRefreshInterval() {
        try {
            return Math.max(1, Integer.parseInt(getAdConfig().get("ad_banner_refresh_interval").toString()));
        } catch (Exception ignored) {
        }
        return 30;
    }

    /**
     * Same clamp as getAdConfigIntAtLeastOne, but a missing or unparsable value gives 10 rather
     * than 1.
     */
    public static int getAdConfigPositiveInt(String key) {
        try {
            return Math.max(1, Integer.parseInt(getAdConfig().get(key).toString()));
        } catch (Exception ignored) {
        }
        return 10;
    }

    /**
     * Positive values enable and zero or negative ones disable, while a missing key or non-numeric
     * value throws and so counts as enabled.
     */
    public static boolean isAdConfigEnabled(String key) {
        try {
            if (Integer.parseInt(getAdConfig().get(key).toString()) > 0) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Negative values become 0, so "-2" gives 0; a missing or unparsable value gives 5.
     */
    public static int getAdConfigNonNegativeInt(String key) {
        try {
            return Math.max(0, Integer.parseInt(getAdConfig().get(key).toString()));
        } catch (Exception ignored) {
        }
        return 5;
    }

    public static String getNativeRequestApi() {
        try {
            return getNativeConfig().get("ad_native_reqapi").toString();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Clamped to 10..60: "5" gives 10, "90" gives 60, "30" stays 30; a missing value gives 10.
     */
    public static int getRequestTimeout() {
        try {
            return Math.max(10, Math.min(60, Integer.parseInt(getAdConfig().get("ad_request_timeout").toString())));
        } catch (Exception ignored) {
        }
        return 10;
    }

    /**
     * Parsed as a double and floored at 1, so "0.5" gives 1.0 and "2.5" stays 2.5.
     */
    public static double getSplashWaitTime() {
        try {
            return Math.max(1, Double.parseDouble(getAdConfig().get("ad_splash_wait_time").toString()));
        } catch (Exception ignored) {
        }
        //默认三秒
        return 3.000;
    }

    private static List getImageUrls() {
        try {
            return (List) getAdConfig().get("ad_resource_image_url");
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Takes the second-to-last list entry as Base64 text and decodes it with the platform default
     * charset; a missing list, fewer than two entries or bad Base64 logs a warning and returns the
     * fallback.
     */
    public static String getVoiceImageUrl() {
        try {
            List urls = getImageUrls();
            byte[] data = Base64.decode(urls.get(urls.size() - 2).toString(), Base64.DEFAULT);
            return new String(data);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            return "https://img.adsdk.example/static/sdk/ka_voice.png";
        }
    }

    public static String getSilentVoiceImageUrl() {
        try {
            List urls = getImageUrls();
            // Same scheme as getVoiceImageUrl, but reads the last list entry.
            byte[] data = Base64.decode(urls.get(urls.size() - 1).toString(), Base64.DEFAULT);
            return new String(data);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            return "https://img.adsdk.example/static/sdk/ka_voice_silent.png";
        }
    }

    public static int getSplashShowTime() {
        try {
            // Clamped to 1..10: "0" gives 1, "15" gives 10; a missing value gives 3.
            return Math.max(1, Math.min(10, Integer.parseInt(getAdConfig().get("ad_splash_show_time").toString())));
        } catch (Exception ignored) {
        }
        return 3;
    }

    /**
     * Gives null when there is no slots map or the entry is absent; a non-map entry throws
     * ClassCastException, which is caught and also gives null.
     */
    private static Map<String, Object> getSlot(String key) {
        Map<String, Object> ad_slots = getAdSlots();
        if (ad_slots == null) {
            return null;
        }
        try {
            return (Map<String, Object>) ad_slots.get(key);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Null when slots are missing, the slot is absent or has no ad_type; the NullPointerException
     * from chained gets is caught.
     */
    public static String getAdType(String key) {
        if (getAdSlots() == null) {
            return null;
        }
        try {
            return ((Map<String, Object>) getAdSlots().get(key)).get("ad_type").toString();
        } catch (Exception ignored) {
        }
        return null;
    }

    public static Map<String, Object> getMediation(String key) {
        Map<String, Object> adtype = getSlot(key);
        if (adtype == null) {
            return null;
        }
        try {
            return (Map<String, Object>) adtype.get("ad_mediation");
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Counts as limited when the slot, the mediation map or the key is missing, or on any failure;
     * only a value other than "1" after trimming lifts the limit.
     */
    private static boolean isToutiaoVideoNetworkLimited(String key) {
        Map<String, Object> slot = getSlot(key);
        if (slot == null) {
            return true;
        }
        try {
            Map<String, Object> mediationMap = (Map<String, Object>) slot.get("ad_mediation");
            String networkLimit = mediationMap.get("toutiao_video_network_limit").toString();
            if (networkLimit == null || networkLimit.trim().equals("1")) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as the video limit above, read from "toutiao_tick_video_network_limit": anything
     * but a trimmed value other than "1" means limited.
     */
    public static boolean isToutiaoTickVideoNetworkLimited(String key) {
        Map<String, Object> slot = getSlot(key);
        if (slot == null) {
            return true;
        }
        try {
            Map<String, Object> mediationMap = (Map<String, Object>) slot.get("ad_mediation");
            String networkLimit = mediationMap.get("toutiao_tick_video_network_limit").toString();
            if (networkLimit == null || networkLimit.trim().equals("1")) {
                return true;
            }
        } catch (Exception ignored) {
            return true;
        }
        return false;
    }

    /**
     * The value must be stored as a Boolean; a missing key makes the unboxing cast throw, and any
     * other type fails the cast, both giving false.
     */
    public static boolean isToutiaoTickExpress(String key) {
        Map<String, Object> slot = getSlot(key);
        if (slot == null) {
            return false;
        }
        try {
            Map<String, Object> mediationMap = (Map<String, Object>) slot.get("ad_mediation");
            return (boolean) mediationMap.get("toutiao_tick_express");
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The value must be stored as an Integer; a Long or Double fails the cast and gives 0, as does
     * a missing key.
     */
    public static int getToutiaoTickNativeWidth(String key) {
        Map<String, Object> slot = getSlot(key);
        if (slot == null) {
            return 0;
        }
        try {
            Map<String, Object> mediationMap = (Map<String, Object>) slot.get("ad_mediation");
            return (int) mediationMap.get("toutiao_tick_native_width");
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static int getToutiaoTickNativeHeight(String key) {
        Map<String, Object> slot = getSlot(key);
        if (slot == null) {
            return 0;
        }
        try {
            Map<String, Object> mediationMap = (Map<String, Object>) slot.get("ad_mediation");
            return (int) mediationMap.get("toutiao_tick_native_height");
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static int getNativeVideoLandingPageStyle(String key) {
        try {
            Map<String, Object> adtype = getMediation(key);
            // Parsed from its string form, so both 2 and "2" work, unlike the cast-based getters;
            // failures are logged and give 0.
            return Integer.parseInt(adtype.get("native_video_landingpage_style").toString());
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return 0;
    }

    public static int getNativeVideoUnderwayStyle(String key) {
        try {
            Map<String, Object> adtype = getMediation(key);
            return Integer.parseInt(adtype.get("native_video_underway_style").toString());
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return 0;
    }

    /**
     * Same string parsing as the other native video getters, but falls back to 5 instead of 0.
     */
    public static int getNativeVideoSkipInterval(String key) {
        try {
            Map<String, Object> adtype = getMediation(key);
            return Integer.parseInt(adtype.get("native_video_skip_interval").toString());
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return 5;
    }

    /**
     * Only a value equal to "1" after trimming turns the tip on; a missing slot, key or map gives
     * false.
     */
    private static boolean isNativeLandingPageDeeplinkTip(String key) {
        Map<String, Object> slot = getSlot(key);
        if (slot == null) {
            return false;
        }
        try {
            Map<String, Object> mediationMap = (Map<String, Object>) slot.get("ad_mediation");
            String islimit = mediationMap.get("native_landingpage_deeplink_tip").toString();
            if (islimit == null || !islimit.trim().equals("1")) {
                return false;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            return false;
        }
        return true;
    }

    private static String getNativeLandingPageDeeplinkTipTitle(String key) {
        Map<String, Object> slot = getSlot(key);
        if (slot == null) {
            return "";
        }
        try {
            Map<String, Object> mediationMap = (Map<String, Object>) slot.get("ad_mediation");
            // A non-String value fails the cast and gives "", but a missing key returns null
            // rather than "".
            return (String) mediationMap.get("native_landingpage_deeplink_tip_title");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Like isAdEnabled, only the exact value 1 counts as enabled.
     */
    public static boolean isActiveWallEnabled() {
        try {
            if (Integer.parseInt(getAdConfig().get("ad_active_wall").toString()) == 1) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Falls back to "" rather than null, unlike the other string getters.
     */
    public static String getActiveWallApi() {
        try {
            return getAdConfig().get("ad_active_wall_api").toString();
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getActiveWallReportApi() {
        try {
            return getAdConfig().get("ad_active_wall_report_api").toString();
        } catch (Exception ignored) {
        }
        return "";
    }
}
