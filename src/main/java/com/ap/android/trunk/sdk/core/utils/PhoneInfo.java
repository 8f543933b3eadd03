/*
 * Reads device facts from system services and falls back when a read fails: getUserAgent to the
 * http.agent property, isWifiConnected to false, and getImei to a value saved in preferences.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;

/**
 * 设备信息：UA、网络、屏幕、IMEI
 */
public final class PhoneInfo {
    private static final String TAG = "PhoneInfo";

    private PhoneInfo() {
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            LogUtils.w(TAG, e.toString());
            return System.getProperty("http.agent");
        }
    }

    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Any active network that is not Wi-Fi, one still connecting, or no network at all
            // reports false.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            return false;
        }
    }

    public static Display getDisplay(Context context) {
        // Unlike the other methods, this one is not guarded, so its failures reach the caller.
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * 设备的 IMEI；读取不到时使用宿主经 APSDK.setDeviceImei 设置的值 (EXTRA_IMEI)，都没有时为 null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        // A blank or whitespace-only IMEI, like a null one or a failed read, falls back to the
        // stored EXTRA_IMEI.
        if (imei == null || imei.trim().equals("")) {
            imei = new PrefsHelper(context).getString("EXTRA_IMEI", null);
        }
        return imei;
    }
}
