/*
 * Static helpers for the SDK, most of which only forward to other utility classes for config
 * loading and saving, permissions, API and Volley requests, tracking, device and app info, and
 * encryption. The rest read Android framework state directly, such as screen size, orientation,
 * fullscreen flags and installed packages. The only shared state is one static Random used by
 * getRandom. Null context or argument checks usually return a fixed fallback, such as false, null
 * or -1, instead of throwing. Config is read with loadConfigFromLocal, refreshed with
 * loadConfigFromRemote, whose outcome arrives through a ConfigLoadListener, and stored with
 * saveConfig.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.volley.Request;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.track.APTrack;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class CoreUtils {

    private static final String LOG_TAG = "CoreUtils";

    private static Random random = new Random();

    /**
     * 从0到bound获取随机整数
     * @param bound
     * @return
     */
    @Keep
    public static int getRandom(int bound) {
        int num = 0;
        try {
            // The bound is inclusive: getRandom(3) can give 0 to 3. A negative bound, or
            // Integer.MAX_VALUE where bound + 1 overflows, makes nextInt throw, and the method
            // then logs it and returns 0.
            num = random.nextInt(bound + 1);
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, e.toString());
        }
        return num;
    }

    /**
     * 从服务器加载配置文件
     * @param context
     * @param md5
     * @param listener
     */
    public static void loadConfigFromRemote(Context context, String md5, ConfigLoadListener listener) {
        ConfigHandler.loadConfig(context, md5, listener);
    }

    /**
     * 查找一个类是否存在
     *
     * @param className
     * @return
     */
    @Keep
    public static boolean isClassExist(String className) {
        try {
            // Class.forName also initializes the class, so its static initializers run. Only
            // Exception subclasses are caught, so Errors thrown while loading or initializing it
            // propagate.
            Class.forName(className);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 从本地加载广告配置文件
     * @param context
     * @param md5
     * @return
     */
    public static APConfig loadConfigFromLocal(Context context, String md5) {
        return ConfigHandler.getConfig(context, md5);
    }

    /**
     * 保存广告配置文件到本地
     * @param context
     * @param json
     * @param md5
     */
    public static void saveConfig(Context context, String md5, JSONObject json, String etag) {
        ConfigHandler.saveConfig(context, md5, json, etag);
    }

    /**
     * 过滤得出未授予的permission
     *
     * @param permissions
     * @return
     */
    public static String[] filterUngrantedPermission(Context context, String... permissions) {
        if (context == null) {
            // Without a context every requested permission is reported as not granted.
            return permissions;
        }
        return PermissionManager.getDeniedPermissions(context, permissions);
    }

    /**
     * 获取api地址
     *
     * @param md5
     * @return api地址
     */
    @Keep
    public static String getAPI(Context context, String md5) {
        return ApiClient.getApiUrl(context, md5);
    }

    /**
     * 申请动态权限
     *
     * @param permissions
     */
    @Keep
    public static void requestPermissions(Context context, String... permissions) {
        // Only an Activity context can show the system permission dialog; any other context, or an
        // empty list, returns without asking.
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // Both callbacks are empty, so the result of the request is ignored and callers must query
        // the grant state again later.
        new PermissionManager().checkPermissions(context, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied() {

                    }
                },
                permissions);
    }

    /**
     * 查询权限是否被不再提示，一般用于用户拒绝权限后再次弹出权限申请前调用
     */
    @Keep
    public static boolean isPermissionSlienceDenied(Activity context, String permission) {
        // The platform also returns false for a permission that has never been requested, so this
        // reports true in that case as well.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
            return true;
        }
        return false;
    }

    /**
     * 此权限是否被授予
     *
     * @param context
     * @param permission
     * @return
     */
    @Keep
    public static boolean isPermissionGranted(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        return PermissionManager.hasPermission(context, permission);
    }

    /**
     * 触发追踪事件
     *
     * @param context
     * @param md5
     * @param value
     * @param time
     */
    @Keep
    public static void track(Context context, String md5, int value, Map<String, Object> option, long time) {
        APTrack.track(context, md5, value, option, time);
    }

    /**
     * volley请求
     *
     * @param context
     * @param md5
     * @param isPost
     * @param map
     * @param listener
     */
    public static void requestAPI(Context context, String md5, boolean isPost, Map<String, Object> map, VolleyListener<String> listener) {
        ApiClient.requestApi(context, md5, isPost, map, listener);
    }

    /**
     * 将数据变更为map
     *
     * @param keys   标识
     * @param values 数值
     * @return
     */
    public static Map<String, Object> buildMap(String[] keys, Object[] values) {
        return MapBuilder.buildMap(keys, values);
    }

    /**
     * 打开浏览器跳转至url
     *
     * @param context
     * @param url
     */
    public static void openUrlInBrowser(Context context, String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // NEW_TASK allows the browser to be started from a non-Activity context such as the
        // application context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity is started only when IntentResolver.canResolve accepts the intent;
        // otherwise the call silently does nothing.
        if (IntentResolver.canResolve(context, i)) {
            context.startActivity(i);
        }
    }

    /**
     * volley请求
     *
     * @param context
     * @param request
     */
    public static <T> void volley(Context context, Request<T> request) {
        VolleyHandler.add(context, request);
    }

    /**
     * 执行一次异步的urlGet请求
     *
     * @param context
     * @param url
     * @param listener
     */
    @Keep
    public static void volleyGetUrl(Context context, String url, VolleyListener<String> listener) {
        // A plain GET with no extra arguments; the response text reaches the listener once the
        // request queued by VolleyHandler completes.
        TextRequest request = new TextRequest(Request.Method.GET, url, null, null, null, listener);
        VolleyHandler.add(context, request);
    }

    /**
     * 获取useragent
     *
     * @param context
     * @return
     */
    public static String getUA(Context context) {
        return PhoneInfo.getUserAgent(context);
    }

    /**
     * 获取应用名称
     *
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        String packageName = context.getPackageName();
        return InstalledAppInfo.getAppLabel(context, packageName);
    }

    /**
     * 设置上下文
     *
     * @param context
     */
    public static void setContext(Context context) {
        APCore.setContext(context);
    }

    /**
     * 获取屏幕尺寸
     *
     * @param context
     * @return
     */
    public static int[] getScreenSize(Context context) {
        int[] size;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // The result is always {short side, long side} whatever the rotation: a 1920x1080
        // landscape display gives {1080, 1920}.
        if (w <= h) {
            size = new int[]{w, h};
        } else {
            size = new int[]{h, w};
        }
        return size;
    }

    /**
     * aes加密
     *
     * @param content 明文
     * @param key
     * @param iv
     * @return 加密后字节
     */
    public static byte[] aesEncrypte(byte[] content, String key, String iv) {
        return Encryptor.encrypt(content, key, iv);
    }

    /**
     * aes解密
     *
     * @param content 密文
     * @param key
     * @param iv
     * @return 解密后字节
     */
    public static byte[] aesDecrypte(byte[] content, String key, String iv) {
        return Encryptor.decrypt(content, key, iv);
    }

    /**
     * 判断当前网络是否是WIFI
     *
     * @param context
     * @return
     */
    public static boolean isWIFI(Context context) {
        return PhoneInfo.isWifiConnected(context);
    }

    /**
     * 转java map
     *
     * @param json
     * @return
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map;
        try {
            // Any conversion failure, including a null or malformed object, yields null instead of
            // a partial map.
            map = JSONUtils.toMap(json);
        } catch (Exception e) {
            map = null;
        }
        return map;
    }

    /**
     * 判断App是否安装
     * @param context
     * @param packageName
     * @return
     */
    @Keep
    public static boolean isAppinstalled(Context context, String packageName) {
        if (null == packageName || packageName.isEmpty()) {
            return false;
        }
        boolean bInstall = false;
        try {
            PackageInfo packageInfo = null;
            try {
                // getPackageInfo throws when the package is absent, which is turned into a null
                // package info and so into false.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
                packageInfo = null;
            }
            bInstall = (null != packageInfo)?true:false;
        } catch (Exception e) {
            bInstall = false;
        }
        return bInstall;
    }

    /**
     * 获取Drawable的identifier
     *
     * @param context
     * @param drawableName
     * @return
     */
    @Keep
    public static int getDrawableIdentifier(Context context, String drawableName) {
        if (context == null || drawableName == null) {
            // -1 marks missing arguments; getIdentifier itself returns 0 when no drawable has that
            // name, so callers see two different not-found values.
            return -1;
        }
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    /**
     * @处理float类型集 保留小数点后俩位
     *
     * @param v
     */
    @Keep
    public static String limit2Float(float v) {
        // Simplified Chinese symbols fix '.' as the decimal separator so the split below always
        // works; the pattern keeps two decimals with DecimalFormat's default half-even rounding,
        // and 3.14159f gives "3.14".
        DecimalFormat df = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.SIMPLIFIED_CHINESE));
        String str = df.format(v);
        String[] parts = str.split("\\.");
        //如果是0.几 则补零为0.几
        String last = parts.length == 1 || parts[0].equals("") ? ("0" + str) : str;
        return last;
    }

    /**
     * 得到屏幕高gao
     *
     * @param context
     * @return
     */
    @Keep
    public static int getScreenHeight(Context context) {
        //屏幕高
        return PhoneInfo.getDisplay(context).getHeight();
    }

    /**
     * 获取屏幕宽
     *
     * @param context
     * @return
     */
    @Keep
    public static int getScreenWidth(Context context) {
        //屏幕宽
        return PhoneInfo.getDisplay(context).getWidth();
    }

    /**
     * 非、判断手机横竖屏状态
     *
     * @param context
     * @return
     */
    @Keep
    public static boolean isPhoneInLandscape(Context context) {
        //获取Android设备横竖屏状态
        int mOrientation = context.getResources().getConfiguration().orientation;
        // Only ORIENTATION_LANDSCAPE counts; portrait and undefined both return false.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    /**
     * 、activity是否全屏
     *
     * @param ac
     * @return
     */
    @Keep
    public static boolean isActivityFullScreen(Activity ac) {
        if (ac == null) {
            return false;
        }
        // Only the FLAG_FULLSCREEN bit in the window attributes is tested, so a window hidden
        // through system UI visibility flags alone reports false.
        if ((ac.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            return true;
        }
        return false;
    }

    /**
     * 、 activity是否竖屏
     *
     * @param context
     * @return
     */
    @Keep
    public static boolean isActivityPortrait(Context context) {
        if (context == null) {
            return false;
        }
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        // Anything not landscape, including an undefined orientation, is treated as portrait; only
        // a null context gives false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return true;
    }

    /**
     * 、退出程序
     *
     * @param context
     */
    @Keep
    public static void exitGame(Context context) {
        if (context != null) {
            try {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                String packageName = context.getPackageName();
                List<Integer> pids = new ArrayList<>();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // The match is exact, so only the process named after the package is
                    // collected, not processes whose names add a suffix to it.
                    if (appProcess.processName.equals(packageName)) {
                        pids.add(appProcess.pid);
                    }
                }

                // The activity is finished before the processes are killed, because killing the
                // current process ends this method.
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing()) {
                        ((Activity) context).finish();
                    }
                }

                for (int pid : pids) {
                    android.os.Process.killProcess(pid);
                }
            } catch (Exception e) {
                LogUtils.w(LOG_TAG, e.toString());
            }
        }
        // Runs even with a null context, so the current process always ends here.
        System.exit(0);
    }

    /**
     * 、获取app的版本号
     *
     * @param context
     * @return
     */
    @Keep
    public static String getAppVersionName(Context context) {
        if (context == null) {
            return null;
        }
        String packageName = context.getPackageName();
        return InstalledAppInfo.getVersionName(context, packageName);
    }

    /**
     * 构建json
     *
     * @param keys
     * @param values
     * @return
     */
    @Keep
    public static String buildJson(String[] keys, Object[] values) {
        if (keys == null || values == null) {
            return null;
        }
        // A null array or a count mismatch gives null instead of a partial JSON object; {"a","b"}
        // with {1,"x"} gives {"a":1,"b":"x"}.
        if (keys.length != values.length) {
            return null;
        }
        Map<String, Object> map = buildMap(keys, values);
        return new JSONObject(map).toString();
    }

    /**
     * 、获取imei
     *
     * @param context
     * @return
     */
    @Keep
    public static String getIMEI(Context context) {
        if (context == null) {
            return null;
        }
        // PhoneInfo is asked for the IMEI only after the READ_PHONE_STATE grant is confirmed, so a
        // missing grant gives null instead of an exception.
        if (CoreUtils.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return PhoneInfo.getImei(context);
        } else {
            return null;
        }
    }

    /**
     * 、得到某个应用对应的图标资源
     *
     * @param context
     * @param packageName
     * @return
     */
    @Keep
    public static Drawable getInstalledAppIcon(Context context, String packageName) {
        // A null or empty package name returns null before InstalledAppInfo is asked for an icon.
        if (context == null || packageName == null || packageName.equals("")) {
            return null;
        }
        return InstalledAppInfo.getAppIcon(context, packageName);
    }

    /**
     * 、 获取某个应用对应的title
     *
     * @param context
     * @param packageName
     * @return
     */
    @Keep
    public static String getInstalledAppTitle(Context context, String packageName) {
        if (context == null || packageName == null || packageName.equals("")) {
            return null;
        }
        return InstalledAppInfo.getAppLabel(context, packageName);
    }

    /**
     * 、 指定的权限是否全部被允许
     *
     * @param context
     * @param permissions
     * @return
     */
    @Keep
    public static boolean isAllPermissionsGranted(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        // An empty permission list counts as all granted, while a null list or context counts as
        // not granted.
        if (permissions.length == 0) {
            return true;
        }
        // A grant exists for every permission only when filtering leaves nothing ungranted.
        String[] permisionsNotGranted = CoreUtils.filterUngrantedPermission(context, permissions);
        if (permisionsNotGranted.length == 0) {
            return true;
        } else {
            return false;
        }
    }
}
