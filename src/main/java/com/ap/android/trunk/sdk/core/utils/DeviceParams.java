/*
 * Builds the common request parameters from APCore's ids, the shared token and build properties,
 * plus app, screen and network details when APCore has a Context. getInstance lazily creates one
 * shared instance, so a token set on it is seen by every later collectParams call.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ap.android.trunk.sdk.core.APCore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 每个 API 请求体中携带的公共参数：应用、设备、appID/channelID 与 token
 */
public final class DeviceParams {
    private static final String TAG = "DeviceParams";
    private static DeviceParams instance;

    /**
     * 鉴权接口返回的 token，未获取时为 null
     */
    public String token;

    private DeviceParams() {
    }

    public static synchronized DeviceParams getInstance() {
        if (instance == null) {
            instance = new DeviceParams();
        }
        return instance;
    }

    /**
     * @param needUniqueId 是否带上设备标识 (imei、android_id)
     */
    public Map<String, Object> collectParams(boolean needUniqueId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appid", APCore.getAppID());
        params.put("channelid", APCore.getChannelID());
        // The token is put even when null, since HashMap accepts null values; the key is then
        // present with no token.
        params.put("token", token);
        params.put("sdk_version", APCore.getSdkVersion());
        params.put("os", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("api_level", Build.VERSION.SDK_INT);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("lang", Locale.getDefault().toString());
        Context context = APCore.getContext();
        // Without a Context, only the keys above are sent.
        if (context != null) {
            try {
                params.put("pkg", context.getPackageName());
                params.put("app_version", CoreUtils.getAppVersionName(context));
                int[] size = CoreUtils.getScreenSize(context);
                params.put("screen_width", size[0]);
                params.put("screen_height", size[1]);
                // "other" covers any state that is not Wi-Fi, including no connection.
                params.put("network", PhoneInfo.isWifiConnected(context) ? "wifi" : "other");
                if (needUniqueId) {
                    params.put("imei", PhoneInfo.getImei(context));
                    params.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            } catch (Exception e) {
                // An exception skips the remaining puts but keeps the earlier ones: if
                // getScreenSize throws, pkg and app_version are sent without screen size, network
                // or ids.
                LogUtils.w(TAG, e.toString());
            }
        }
        return params;
    }
}
