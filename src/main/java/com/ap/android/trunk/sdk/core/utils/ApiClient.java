/*
 * Resolves the host and route of a named API from the stored CoreConfig and sends a POST request
 * whose JSON body merges device parameters with the caller's parameters. requestApi reads the
 * configured host and route. If the config API's host is invalid, it substitutes a local meta-data
 * host or a built-in Base64 host. For two other API names it fills in fixed addresses when both
 * parts are null. It then checks the joined URL against a pattern and hands an HttpRequest to
 * VolleyHandler. Results reach the caller only through the VolleyListener passed in, while
 * getApiUrl returns the configured URL with no fallback or check.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * API工具类
 */
public final class ApiClient {
    private static final String TAG = "APIHandler";

    private static final String DEFAULT_CONFIG_KEY = "api_101";

    /**
     * Base64-encoded candidate hosts for the config API; pickDefaultHost picks one at random on
     * each call and the caller decodes it.
     */
    private static String[] DEFAULT_HOSTS = new String[]{"aHR0cHM6Ly9nYXRlLmF0b21oaWtlLmNvbS8=", "aHR0cHM6Ly9zZXR0aW5ncy5hdG9taGlrZS5jb20v"};

    /**
     * Base64-encoded route used together with whichever DEFAULT_HOSTS entry is picked.
     */
    private static final String DEFAULT_ROUTE = "Z2F0ZS9jZmc=";

    /**
     * 默认广告路由
     */
    private static final String DEFAULT_AD_HOST = "aHR0cHM6Ly9nLmFwcGljcGxheS5jb20v";
    /**
     * Base64-encoded route paired with DEFAULT_AD_HOST, used for AD_API_KEY when the config gives
     * neither host nor route.
     */
    private static final String DEFAULT_AD_ROUTE = "bXlhcGkvcmVxdWVzdA==";

    private static final String SWITCH_API_KEY = "sg_fetch_api";

    /**
     * 应用 meta-data：本机上的配置服务地址 (如 http://127.0.0.1:8080/)，设置后代替默认地址加载配置，
     * 路由为配置接口名
     */
    private static final String LOCAL_CONFIG_HOST_META_KEY = "com.ap.android.trunk.android.LOCAL_CONFIG_HOST";

    /**
     * 广告接口名称
     */
    private static final String AD_API_KEY = "api_1001";

    /**
     * 获取指定API Url
     *
     * @param context 上下文
     * @param name    API名称
     * @return 完整的API路径
     */
    public static String getApiUrl(Context context, String name) {
        // A CoreConfig is rebuilt from the stored config on every call rather than cached in this
        // class.
        APConfig defaultRC = ConfigHandler.getConfig(context, "CoreConfig");
        CoreConfig coreConfig = new CoreConfig(defaultRC.getConfigObject(), defaultRC.getConfigMD5());
        String host = coreConfig.getApiHost(name);
        String apiRoute = coreConfig.getApiRoute(name);
        // Unlike requestApi, no fallback host and no URL pattern check are applied here.
        return host + apiRoute;
    }

    /**
     * Returns a still-encoded entry chosen uniformly, e.g. with two hosts nextInt(2) gives index 0
     * or 1; on any exception the first entry, assigned before the try, is returned.
     */
    private static String pickDefaultHost() {
        String host = DEFAULT_HOSTS[0];
        try {
            int length = DEFAULT_HOSTS.length;
            Random rand = new Random();
            int idx = rand.nextInt(length);
            host = DEFAULT_HOSTS[idx];
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return host;
    }

    /**
     * 当前请求应用中使用的API
     *
     * @param name 配置文件的中数组中的名称
     * @param api  回调
     */
    public static void requestApi(final Context context,
                                  String name,
                                  boolean isNeedUniqueID,
                                  Map<String, Object> params,
                                  final VolleyListener<String> api) {

        String data;

        APConfig defaultRC = ConfigHandler.getConfig(context, "CoreConfig");
        CoreConfig coreConfig = new CoreConfig(defaultRC.getConfigObject(), defaultRC.getConfigMD5());
        String host = coreConfig.getApiHost(name);
        String apiRoute = coreConfig.getApiRoute(name);
        LogUtils.i(TAG, "requestAPI: " + name + ", params: " + params);
        LogUtils.i(TAG, "apiKey: " + name + ", host: " + host + ", route: " + apiRoute);

        // 配置接口域名无效时，切换为默认域名
        if (host == null || !host.startsWith("http")) {
            if (name != null && name.equals(DEFAULT_CONFIG_KEY)) {
                String localHost = readLocalHost(context, LOCAL_CONFIG_HOST_META_KEY);
                if (localHost != null) {
                    host = localHost;
                    apiRoute = DEFAULT_CONFIG_KEY;
                    LogUtils.v(TAG, "use local host to load config...");
                } else {
                    host = new String(Base64.decode(pickDefaultHost(), Base64.DEFAULT));
                    apiRoute = new String(Base64.decode(DEFAULT_ROUTE, Base64.DEFAULT));
                    LogUtils.v(TAG, "use default url to load config...");
                }
            }
        }

        // host 与 route 均为空时，切换为内置默认地址
        if (host == null && apiRoute == null) {
            // Only these two names get built-in addresses here; any other name keeps its null host
            // and route.
            if (name != null && SWITCH_API_KEY.equals(name)) {
                host = "https://t.sdk-host.example/";
                apiRoute = "gate/switch";
            } else if (name != null && name.equals(AD_API_KEY)) {
                host = new String(Base64.decode(DEFAULT_AD_HOST, Base64.DEFAULT));
                apiRoute = new String(Base64.decode(DEFAULT_AD_ROUTE, Base64.DEFAULT));
                LogUtils.i(TAG, "use default url to load api ad.");
            }
        }

        final String url = host + apiRoute;
        LogUtils.i(TAG, "request url: " + url);
        // The proxy flag is looked up per API name and passed through to HttpRequest.
        boolean enabledSock = coreConfig.isProxyEnabled(name);
        // Requires an http or https scheme in any letter case, followed by dot-separated segments;
        // a failing URL gets error then after, before is never called, and nothing is sent.
        if (!Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)"
                + "(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$").matcher(url).matches()) {
            api.error("invalid URL.");
            api.after();
            return;
        }
        // Built after validation, so device parameters are only collected for requests that are
        // actually sent.
        data = buildParams(params, isNeedUniqueID);
        // 请求方法 1 为 POST
        VolleyHandler.add(context, new HttpRequest(1, url, data, enabledSock, api));
    }

    /**
     * Reads a host on this machine from the application meta-data key. Only 127.0.0.1 or
     * localhost is taken; anything else gives null.
     */
    public static String readLocalHost(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String value = ai.metaData == null ? null : ai.metaData.getString(metaKey);
            if (value != null) {
                String h = Uri.parse(value.trim()).getHost();
                if ("127.0.0.1".equals(h) || "localhost".equals(h)) {
                    return value.trim();
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return null;
    }

    private static String buildParams(Map<String, Object> requestParams, boolean isNeedUniqueID) {
        // Caller parameters are added after the device parameters, so on a shared key the caller's
        // value wins; a null map sends device parameters alone.
        Map<String, Object> defaultParams = DeviceParams.getInstance().collectParams(isNeedUniqueID);
        Map<String, Object> result = new HashMap<>();
        result.putAll(defaultParams);
        if (requestParams != null) {
            result.putAll(requestParams);
        }
        // The merged map becomes the POST body as a compact JSON string.
        JSONObject jsonObject = new JSONObject(result);
        return jsonObject.toString();
    }
}
