/*
 * Validates its arguments, then starts the SDK core and whichever optional modules are packaged
 * with the app. init splits appInfo of the form appID-channelID and hands the parts to APCore. It
 * then looks up the ad, extra and tick entry classes by name and calls their static init methods
 * through reflection, so the core runs without those modules present, and it finishes by starting
 * tracking. The other public methods store a device IMEI, ask for missing permissions, report the
 * version and forward one download setting to the ad module.
 */
package com.ap.android.trunk.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.Log;

import com.ap.android.trunk.sdk.core.others.ErrorCodes;
import com.ap.android.trunk.sdk.core.track.APTrack;
import com.ap.android.trunk.sdk.core.utils.APSDKListener;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.PermissionAct;
import com.ap.android.trunk.sdk.core.utils.PermissionHelper;
import com.ap.android.trunk.sdk.core.utils.RefUtils;
import com.ap.android.trunk.sdk.core.utils.PrefsHelper;
import com.bun.miitmdid.core.JLibrary;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class APSDK {
    private static final String TAG = "APSDK";

    /**
     * Each part is trimmed, so " 123 - ch1 " gives "123" here and "ch1" from getChannelId; a null
     * appInfo or a missing part yields an empty string through the caught exception.
     */
    private static String getAppId(String appInfo) {
        try {
            return appInfo.split("-")[0].trim();
        } catch (Exception e) {
            return "";
        }
    }

    private static String getChannelId(String appInfo) {
        try {
            return appInfo.split("-")[1].trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Passes only when the split gives exactly two parts. "-ch1" is accepted with an empty app id.
     * "app-" gives one part because String.split drops trailing empty strings. "a-b-c" gives three
     * parts. A null appInfo is rejected through the caught exception.
     */
    private static boolean isValidAppInfo(String appInfo) {
        try {
            return appInfo.split("-").length == 2;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasContext(Context context) {
        return context != null;
    }

    @Keep
    public static void init(Context context, String appInfo, APSDKListener apsdkListener) {
        // Start time for the elapsed milliseconds logged at the end.
        long start = System.currentTimeMillis();

        // Repeated calls return without notifying apsdkListener of either success or failure.
        if (APCore.isSdkInit()) {
            Log.v(TAG, "APSDK is already initialized.");
            //prevent init many times
            return;
        }
        if (!hasContext(context)) {
            Log.e(TAG, "Please check the parameter 'context' you are using in the method: APSDK#init(context,appInfo), the paramater 'context' cannot be empty.");
            APCore.notifySdkInitFail(apsdkListener, ErrorCodes.GLOBAL_ERROR_INVALID_PARAAMS, "context cannot be empty");
            return;
        }
        if (!isValidAppInfo(appInfo)) {
            Log.e(TAG, "Please check the parameter 'appInfo' you are using in the method: APSDK#init(context,appInfo), the paramater 'appInfo' should be like this kind of form: appID+'-'+channelID");
            APCore.notifySdkInitFail(apsdkListener, ErrorCodes.GLOBAL_ERROR_INVALID_PARAAMS, "appInfo should be like appID-channelID");
            return;
        }

        String appId = getAppId(appInfo);
        String channelId = getChannelId(appInfo);
        // The JLibrary entry runs only on API 28 and later, and only when that class is found by
        // name in the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (CoreUtils.isClassExist("com.bun.miitmdid.core.JLibrary")) {
                JLibrary.InitEntry(context);
            }
        }
        // The core is initialized before any module; the modules then follow in the fixed order
        // ad, extra and tick, and tracking comes last.
        APCore.init(context, appId, channelId, apsdkListener);
        // Each optional module is detected by class name, and its static init is invoked
        // reflectively with the class as the target; extra receives two empty strings for its
        // String parameters.
        if (CoreUtils.isClassExist("com.ap.android.trunk.sdk.ad.APAD")) {
            Class<?> adCls = RefUtils.loadClass("com.ap.android.trunk.sdk.ad.APAD");
            Method initMethod = RefUtils.getMethod(adCls, "init", Context.class);
            RefUtils.invokeMethod(adCls, initMethod, context);
        }
        if (CoreUtils.isClassExist("com.ap.android.trunk.sdk.extra.APExtra")) {
            Class<?> extraCls = RefUtils.loadClass("com.ap.android.trunk.sdk.extra.APExtra");
            Method initMethod = RefUtils.getMethod(extraCls, "init", Context.class, String.class, String.class);
            RefUtils.invokeMethod(extraCls, initMethod, context, "", "");
        }
        if (CoreUtils.isClassExist("com.ap.android.trunk.sdk.tick.APTick")) {
            Class<?> tickCls = RefUtils.loadClass("com.ap.android.trunk.sdk.tick.APTick");
            Method initMethod = RefUtils.getMethod(tickCls, "init", Context.class);
            RefUtils.invokeMethod(tickCls, initMethod, context);
        }
        APTrack.init(context);

        Log.i(TAG, "init: ***************************");
        // The channel shown is read back from APCore, not the channelId parsed above.
        Log.i(TAG, "init: appID: " + appId + ", channelID: " + APCore.getChannelID(context));
        // The pub module is only reported here; init does not start it.
        Log.i(TAG, "init: ad: " + CoreUtils.isClassExist("com.ap.android.trunk.sdk.ad.APAD") + ", pub: " + CoreUtils.isClassExist("com.ap.android.trunk.sdk.pub.APPub"));
        Log.i(TAG, "init: time: " + (System.currentTimeMillis() - start));
        Log.i(TAG, "init: ***************************");

    }

    @Keep
    public static void requestSDKRequiredPermissions(Context context) {
        // The permission screen opens if either READ_PHONE_STATE or WRITE_EXTERNAL_STORAGE is
        // missing; nothing happens when both are granted.
        if (!(PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) || !PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionAct.start(context);
        }
    }

    @Keep
    public static void setDeviceImei(String imei) {
        try {
            // Null or empty values are ignored, so any IMEI stored earlier is kept. Otherwise the
            // value goes to preferences under EXTRA_IMEI through APCore's context, and any failure
            // is only logged.
            if (imei != null && imei.length() > 0) {
                PrefsHelper ph = new PrefsHelper(APCore.getContext());
                ph.putString("EXTRA_IMEI", imei);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
        }
    }

    @Keep
    public static String getSdkVersion() {
        return APCore.getSdkVersion();
    }

    @Keep
    public static void setIsMobileNetworkDirectlyDownload(boolean isMobileNetworkDirectlyDownload) {
        // The ad class is loaded directly, without the presence check that init performs first.
        Class<?> adCls = RefUtils.loadClass("com.ap.android.trunk.sdk.ad.APAD");
        Method setMethod = RefUtils.getMethod(adCls, "setIsMobileNetworkDirectlyDownload", boolean.class);
        RefUtils.invokeMethod(adCls, setMethod, isMobileNetworkDirectlyDownload);
    }

    /**
     * Gets the pub API instance through its static getInstance, then calls its init with the
     * Activity and a generated listener; a non-Activity context only logs an error.
     */
    private static void initPubSdk(Context context) {
        Class<?> pubSdkCls = RefUtils.loadClass("com.ap.android.trunk.sdk.api.AppicPubSdk");
        Method getInstanceMethod = RefUtils.getMethod(pubSdkCls, "getInstance");
        Object apiInstance = RefUtils.invokeMethod(pubSdkCls, getInstanceMethod);
        Class<?> initListenerCls = RefUtils.loadClass("com.ap.android.trunk.sdk.pub.listener.APInitListener");
        Method initMethod = RefUtils.getMethod(pubSdkCls, "init", Activity.class, initListenerCls);
        if (context instanceof Activity) {
            // listener callbacks are ignored
            InvocationHandler initListenerHandler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    return null;
                }
            };
            RefUtils.invokeMethod(apiInstance, initMethod, context, Proxy.newProxyInstance(initListenerCls.getClassLoader(), new Class[]{initListenerCls}, new RefUtils.ProxyHandler(initListenerCls, initListenerHandler)));
        } else {
            Log.e(TAG, "pub sdk init failed due to context is not a isntance of activity");
        }
    }

    /**
     * initAd, initExtra, initTick and initTrack repeat the calls init makes inline for each
     * module, without the class-presence check.
     */
    private static void initAd(Context context) {
        Class<?> adCls = RefUtils.loadClass("com.ap.android.trunk.sdk.ad.APAD");
        Method initMethod = RefUtils.getMethod(adCls, "init", Context.class);
        RefUtils.invokeMethod(adCls, initMethod, context);
    }

    private static void initTrack(Context context) {
        APTrack.init(context);
    }

    private static void initExtra(Context context) {
        Class<?> extraCls = RefUtils.loadClass("com.ap.android.trunk.sdk.extra.APExtra");
        Method initMethod = RefUtils.getMethod(extraCls, "init", Context.class, String.class, String.class);
        RefUtils.invokeMethod(extraCls, initMethod, context, "", "");
    }

    private static void initTick(Context context) {
        Class<?> tickCls = RefUtils.loadClass("com.ap.android.trunk.sdk.tick.APTick");
        Method initMethod = RefUtils.getMethod(tickCls, "init", Context.class);
        RefUtils.invokeMethod(tickCls, initMethod, context);
    }

    /**
     * This method and the per-module checks below all delegate to CoreUtils.isClassExist, using
     * the same class names that init tests.
     */
    private static boolean isClassAvailable(String clsPath) {
        return CoreUtils.isClassExist(clsPath);
    }

    private static boolean isAdAvailable() {
        return CoreUtils.isClassExist("com.ap.android.trunk.sdk.ad.APAD");
    }

    private static boolean isPubAvailable() {
        return CoreUtils.isClassExist("com.ap.android.trunk.sdk.pub.APPub");
    }

    private static boolean isExtraAvailable() {
        return CoreUtils.isClassExist("com.ap.android.trunk.sdk.extra.APExtra");
    }

    private static boolean isTickAvailable() {
        return CoreUtils.isClassExist("com.ap.android.trunk.sdk.tick.APTick");
    }

}
