/*
 * Loads config by type from the server and keeps it in two places, with getConfig as the single
 * read path: it returns the copy held in memory, or builds one from SharedPreferences and caches
 * it. loadConfig first reads the local md5 through getConfig and then reports exactly one outcome
 * to its listener. saveConfig updates both stores, and clearCache makes the next getConfig read
 * the preferences again. All access to the cache is synchronized on the cache map.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置的加载与本地保存。
 * 配置由配置接口 (api_101) 按类型下发，请求体带 config_type 与本地配置的 config_md5，
 * 响应形如 {"code":200, "md5":"...", "config":{...}}；md5 与本地相同 (或没有 config) 时本地配置即为最新。
 * 配置以 JSON 与 md5 保存在 SharedPreferences 中，并缓存在内存里。
 */
public final class ConfigHandler {
    private static final String TAG = "ConfigHandler";
    private static final String CONFIG_API = "api_101";
    private static final String PREFS_NAME = "excellent_appic_sdk_config";
    private static final String MD5_SUFFIX = "_md5";

    /**
     * Keyed by config type, it returns the same APConfig instance until saveConfig replaces it or
     * clearCache empties the map.
     */
    private static final Map<String, APConfig> cache = new HashMap<String, APConfig>();

    private ConfigHandler() {
    }

    public static void loadConfig(final Context context, final String type, final ConfigLoadListener listener) {
        final String localMD5 = getConfig(context, type).getConfigMD5();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("config_type", type);
        params.put("config_md5", localMD5);
        ApiClient.requestApi(context, CONFIG_API, false, params, new VolleyListener<String>() {
            @Override
            public void before() {
            }

            @Override
            public void success(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject config = json.optJSONObject("config");
                    String md5 = json.optString("md5", null);
                    // Nothing is saved in this branch; when a config arrives with no md5 field,
                    // md5 is null here and the config is still saved.
                    if (config == null || (md5 != null && md5.equals(localMD5))) {
                        LogUtils.v(TAG, type + " local config is up to date");
                        listener.localConfigUpToDate();
                        return;
                    }
                    // Any failure before this point, such as a response that is not JSON, ends in
                    // loadConfigFail with the exception text.
                    saveConfig(context, type, config, md5);
                } catch (Exception e) {
                    LogUtils.w(TAG, e.toString());
                    listener.loadConfigFail(e.toString());
                    return;
                }
                // This call sits outside the try, so an exception thrown by the listener here is
                // not reported back as loadConfigFail.
                listener.loadConfigSuccess(type);
            }

            @Override
            public void error(String message) {
                // HttpRequest 的网络错误字符串 (TimeoutError/NoConnectionError/NetworkError) 原样传递
                listener.loadConfigFail(message);
            }

            @Override
            public void cancel() {
            }

            @Override
            public void after() {
            }
        });
    }

    /**
     * @return 本地保存的配置，不存在时为空配置 (isNotEmpty() 为 false)，不会为 null
     */
    public static APConfig getConfig(Context context, String type) {
        synchronized (cache) {
            APConfig config = cache.get(type);
            if (config != null) {
                return config;
            }
            JSONObject object = new JSONObject();
            String md5 = "";
            try {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // The md5 is read only when config JSON is stored, so a missing config always
                // pairs with an empty md5.
                String stored = prefs.getString(type, null);
                if (stored != null) {
                    object = new JSONObject(stored);
                    md5 = prefs.getString(type + MD5_SUFFIX, "");
                }
            } catch (Exception e) {
                // Stored JSON that cannot be parsed leaves the empty object and md5 "", and that
                // empty config is still cached, so later calls do not read the preferences again.
                LogUtils.w(TAG, e.toString());
            }
            config = new APConfig(object, md5);
            cache.put(type, config);
            return config;
        }
    }

    public static void saveConfig(Context context, String type, JSONObject config, String md5) {
        synchronized (cache) {
            try {
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putString(type, config.toString())
                        .putString(type + MD5_SUFFIX, md5)
                        .commit();
            } catch (Exception e) {
                LogUtils.w(TAG, e.toString());
            }
            // The cache is updated even when the write failed, so this process sees the new config
            // while a later process would read the old one.
            cache.put(type, new APConfig(config, md5));
        }
    }

    public static void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
