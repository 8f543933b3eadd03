/*
 * Typed reads over one APConfig's JSON. Each API name looks up its own object under "apis", from
 * which host, route and proxy flag are read, while the auth API and debug switches come from the
 * top level.
 */
package com.ap.android.trunk.sdk.core.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 核心配置 "CoreConfig"，形如:
 * <pre>
 * {"auth_api": "api_100",
 *  "apis": {"api_101": {"host": "https://.../", "route": "api_101", "proxy": 0}, ...},
 *  "debug_devices": ["imei", ...],
 *  "debug_all": 0}
 * </pre>
 * 每个 API 名对应一个 host、route 与代理开关；另有测试设备列表。
 */
public class CoreConfig extends APConfig {

    public CoreConfig(APConfig config) {
        this(config.getConfigObject(), config.getConfigMD5());
    }

    public CoreConfig(JSONObject configObject, String configMD5) {
        super(configObject, configMD5);
    }

    /**
     * Returns null when either "apis" or the named entry is missing, which the three per-API
     * getters treat as not configured.
     */
    private JSONObject api(String apiName) {
        JSONObject apis = getConfigObject().optJSONObject("apis");
        return apis == null ? null : apis.optJSONObject(apiName);
    }

    public String getAuthApi() {
        return JSONUtils.getString(getConfigObject(), "auth_api");
    }

    /**
     * @return 该 API 的域名，未配置时为 null
     */
    public String getApiHost(String apiName) {
        JSONObject api = api(apiName);
        // The has check makes a missing key return null rather than optString's default; for
        // {"api_101":{"route":"r"}}, host is null and route is "r".
        return api == null || !api.has("host") ? null : api.optString("host");
    }

    /**
     * @return 该 API 的路由，未配置时为 null
     */
    public String getApiRoute(String apiName) {
        JSONObject api = api(apiName);
        return api == null || !api.has("route") ? null : api.optString("route");
    }

    public boolean isProxyEnabled(String apiName) {
        JSONObject api = api(apiName);
        // A missing entry or key, or any value other than 1, leaves the proxy off.
        return api != null && api.optInt("proxy") == 1;
    }

    public boolean isDebugDevice(String imei) {
        JSONArray devices = getConfigObject().optJSONArray("debug_devices");
        if (imei == null || devices == null) {
            return false;
        }
        for (int i = 0; i < devices.length(); i++) {
            // Matching is exact and case-sensitive; a null IMEI or an absent list never counts as
            // a debug device.
            if (imei.equals(devices.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean isDebugForAll() {
        return getConfigObject().optInt("debug_all") == 1;
    }
}
