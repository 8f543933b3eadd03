/*
 * Initializes the SDK and holds its process-wide state: the application context, an optional
 * activity, the app and channel IDs, and the init flag. init checks the IDs, resets the retry
 * state and starts an asynchronous chain. The core config is loaded first. An auth token is then
 * requested from the API address that config names. Only when a token is stored is the listener
 * told of success and debug mode checked. Network-type core config failures and missing tokens are
 * retried on RetryHandler every three seconds up to a limit, while other config types load on
 * request through sendConfigLoadMsg and report back through a broadcast.
 */
package com.ap.android.trunk.sdk.core;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.util.Log;
import android.widget.Toast;

import com.ap.android.trunk.sdk.core.activity.APCoreDebugActivity;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;
import com.ap.android.trunk.sdk.core.receiver.DebugReceiver;
import com.ap.android.trunk.sdk.core.utils.APConfig;
import com.ap.android.trunk.sdk.core.utils.APSDKListener;
import com.ap.android.trunk.sdk.core.utils.ApiClient;
import com.ap.android.trunk.sdk.core.utils.ApplicationHandler;
import com.ap.android.trunk.sdk.core.utils.ConfigHandler;
import com.ap.android.trunk.sdk.core.utils.ConfigLoadListener;
import com.ap.android.trunk.sdk.core.utils.CoreConfig;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.DeviceParams;
import com.ap.android.trunk.sdk.core.utils.InstalledAppInfo;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.PrefsHelper;
import com.ap.android.trunk.sdk.core.utils.VolleyListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * APCore 核心类 ,
 * 用来和SDK初始化(设置appID、channelID、Context等)
 * <p/>
 * 以及相关功能：
 * 1、获取sdk version (getSdkVersion)
 * 2、获取activity
 * 3、获取appID和channelID
 */
public class APCore {
    private static final String DEBUG_CHANNEL_NAME = "DebugMode";
    private static final String DEBUG_CHANNEL_ID = "DebugMode";
    /**
     * Both action suffixes get the host package name prepended by getTokenAction and
     * getConfigResultAction, so each host app listens on its own action string.
     */
    private static final String TOKEN_REQUESTED_ACTION = "com.ap.android.trunk.sdk.core.TOKEN_REQUESTED";
    private static final String CONFIG_LOAD_RESULT_ACTION = "com.ap.android.trunk.sdk.core.CONFIG_LOAD_RESULT";
    /**
     * Extra keys of the config result broadcast: the type key holds the config name and the result
     * key holds a boolean outcome.
     */
    public static final String KEY_CONFIG_LOAD_TYPE = "configType";
    public static final String KEY_CONFIG_LOAD_RESULT = "configResult";
    /**
     * Message codes handled by RetryHandler; only the other-config message carries a payload, the
     * config name in obj.
     */
    public static final int MSG_RETRY_LOAD_CORE_CONFIG = 0;
    public static final int MSG_RETRY_LOAD_TOKEN = 1;
    public static final int MSG_RETRY_LOAD_OTHER_CONFIG = 2;

    private static final String TAG = "APCore";
    /**
     * Used as both the notification ID and the PendingIntent request code, so posting again
     * replaces the same notification instead of adding one.
     */
    private static final int NOTIFICATION_ID = 72938;
    private static final int MILLIS_PER_SECOND = 1000;
    /**
     * One limit shared by core config retries, token requests and per-name config loads, each
     * counted separately.
     */
    private static final int MAX_RETRY_COUNT = 10;
    private static final int RETRY_DELAY_SECONDS = 3;

    static Context appContext;
    private static Activity activity;
    private static String appId;
    private static String channelId;
    /**
     * Both counters are reset in init so a re-init gets its full retry budget.
     */
    private static int coreConfigRetryCount = 0;
    private static int tokenRetryCount = 0;
    /**
     * Attempt counts keyed by config name; an entry is removed when that config loads or is
     * already up to date.
     */
    private static Map<String, Integer> retryCounts = new HashMap<String, Integer>();
    /**
     * Created during class initialization. A no-argument Handler binds to the Looper of the thread
     * that initializes APCore, so that thread needs a Looper and the delayed retries run on it.
     */
    static RetryHandler retryHandler = new RetryHandler();

    /**
     * Defaults to true, so init passes false to collectParams unless setOnlineMode has changed it.
     */
    private static boolean isOnlineMode = true;

    public final static class RetryHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other what value are ignored.
            switch (msg.what) {
                case MSG_RETRY_LOAD_CORE_CONFIG:
                    LogUtils.v(TAG, "receive retry load core config msg...");
                    APCore.loadCoreConfig();
                    break;
                case MSG_RETRY_LOAD_TOKEN:
                    APCore.loadToken();
                    break;
                case MSG_RETRY_LOAD_OTHER_CONFIG:
                    // obj must be the String config name, as sendConfigLoadMsg sets it.
                    APCore.loadRemoteConfig((String) msg.obj);
                    break;
            }
        }

    }

    private static final String CHANNEL_ID_META_KEY = "com.ap.android.trunk.android.CHANNEAL_ID";

    /**
     * One-way flag: nothing in this class sets it back to false.
     */
    private static boolean isPub = false;

    @Keep
    public static boolean isPub() {
        return isPub;
    }

    public static void setPub() {
        isPub = true;
    }

    /**
     * Set true only when a token is obtained; nothing here clears it, so it stays true even if a
     * later re-init fails.
     */
    static boolean sdkInitialized = false;

    /**
     * 用于判断SDK是否已经初始化完成。
     */
    @Keep
    public static boolean isSdkInit() {
        return sdkInitialized;
    }

    private static void setSdkInit() {
        sdkInitialized = true;
    }

    private APCore() {

    }

    /**
     * If appContext is unset, the exception is caught and packageName stays null, so the result
     * starts with the text null. Otherwise a package "com.example.app" yields "com.example.app"
     * followed by the action suffix.
     */
    static String getTokenAction() {
        String packageName = null;
        try {
            packageName = appContext.getPackageName();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return packageName + TOKEN_REQUESTED_ACTION;
    }

    /**
     * Same package-prefix rule as getTokenAction, applied to the config result action.
     */
    static String getConfigResultAction() {
        String packageName = null;
        try {
            packageName = appContext.getPackageName();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return packageName + CONFIG_LOAD_RESULT_ACTION;
    }


    /*是否为离线调试sdk*/
    @Deprecated
    private static void setOnlineMode(boolean onlineMode) {
        isOnlineMode = onlineMode;
    }

    /**
     * 初始化sdk，使用广告前必须进行该操作，建议在Application中执行初始化操作
     *
     * @param appID     开发商应用的ID
     * @param channelID 渠道ID
     */
    public static synchronized void init(Context context, String appID, String channelID, APSDKListener listener) {
        LogUtils.i(TAG, "apCore init...appID:" + appID + ",channelID:" + channelID);

        // Replaced on every init call, even with null; every later success or failure notification
        // of the chain goes to this listener.
        sdkListener = listener;

        // Only updated when an Activity is passed; otherwise any earlier activity stays stored.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // setContext ignores this once a context is already held, so the first context given to
        // the class wins.
        setContext(context.getApplicationContext());

        // A channel ID in the manifest meta-data overrides the channelID argument.
        if (readChannelIdFromManifest(context) != null) {
            channelID = readChannelIdFromManifest(context);
        }
        LogUtils.i(TAG, "apCore init...appID:" + appID + ",channelID:" + channelID);

        // Whitespace-only values count as empty. On this path nothing is reset or loaded, so appId
        // and channelId keep any earlier values.
        if (appID == null || channelID == null || appID.trim().equals("") || channelID.trim().equals("")) {
            Log.e(TAG, "appID and channelID can not be empty, please contact our operation manager to get these values");
            notifySdkInitFail(sdkListener, ErrorCodes.GLOBAL_ERROR_INVALID_PARAAMS, "appID and channelID can not be empty");
        } else {
            // Pending core config and token retries are removed so a chain from an earlier init
            // cannot run alongside the new one; queued other-config messages are left in place.
            coreConfigRetryCount = 0;
            tokenRetryCount = 0;
            retryCounts.clear();
            retryHandler.removeMessages(MSG_RETRY_LOAD_CORE_CONFIG);
            retryHandler.removeMessages(MSG_RETRY_LOAD_TOKEN);

            appId = appID;
            channelId = channelID;

            // Both IDs are also persisted in encrypted preferences under the keys appID and
            // channelID.
            PrefsHelper.putEncrypted(context, "appID", appId);
            PrefsHelper.putEncrypted(context, "channelID", channelId);

            DeviceParams.getInstance().collectParams(!isOnlineMode);
            // Cleared so that the token check in loadToken's after() only passes with a token from
            // this init's request.
            DeviceParams.getInstance().token = null;

            //加载配置，收集参数，生成token等
            ConfigHandler.clearCache();
            // Starts the chain. Everything after this point happens asynchronously in listener
            // callbacks and handler messages.
            loadCoreConfig();
        }
    }

    /**
     * 注册debug接收器
     */
    private static void registerDebugReceiver() {

        // Matches broadcasts whose action equals the host package name and whose data URI uses one
        // of the three schemes.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(APCore.getContext().getPackageName());
        intentFilter.addDataScheme("display");
        intentFilter.addDataScheme("log");
        intentFilter.addDataScheme("debug");

        // Registered on the application context, so the receiver is tied to the process rather
        // than to any activity.
        getContext().getApplicationContext().registerReceiver(new DebugReceiver(), intentFilter);
    }

    /**
     * 获取activity
     */
    public static android.app.Activity getActivity() {
        // May be null, or an activity from an earlier init if later calls passed a non-activity
        // context.
        return APCore.activity;
    }

    /**
     * Also stores 0 for an unseen name. For example, incrementRetryCount on a new name reads 0 and
     * stores 1.
     */
    private static int getRetryCount(String type) {
        Integer count = retryCounts.get(type);
        if (count == null) {
            retryCounts.put(type, 0);
            return 0;
        }
        return count;
    }

    private static void incrementRetryCount(String type) {
        int count = getRetryCount(type);
        retryCounts.put(type, ++count);
    }

    /**
     * retryDelay is in seconds. A delay of 0 posts at once, and 3 posts after 3000 ms. The handler
     * then calls loadRemoteConfig with adType.
     */
    public static void sendConfigLoadMsg(String adType, int retryDelay) {
        Message message = new Message();
        message.what = MSG_RETRY_LOAD_OTHER_CONFIG;
        message.obj = adType;

        if (retryDelay == 0) {
            retryHandler.sendMessage(message);
        } else {
            retryHandler.sendMessageDelayed(message, retryDelay * MILLIS_PER_SECOND);
        }
    }

    private static void loadCoreConfig() {
        LogUtils.v(TAG, "load core config from remote...");
        // The name CoreConfig is the key shared by every getConfig call for the core config.
        ConfigHandler.loadConfig(getContext(), "CoreConfig", new ConfigLoadListener() {
            @Override
            public void loadConfigSuccess(String configType) {
                LogUtils.v(TAG, "load core config success...");
                loadTokenIfConfigExists();
            }

            @Override
            public void loadConfigFail(String error) {
                Log.e(TAG, "load core config failed：" + error);
                // Only these three error names are retried; any other error fails init immediately
                // with the server error code.
                if ("TimeoutError".equals(error) || "NoConnectionError".equals(error) || "NetworkError".equals(error)) {
                    retryCoreConfigLater(error);
                } else {
                    notifySdkInitFail(sdkListener, ErrorCodes.SDK_GLOBAL_ERROR_SERVER_ERROR, "load core config failed: " + error);
                }
            }

            @Override
            public void localConfigUpToDate() {
                loadTokenIfConfigExists();
            }

            // Success and up-to-date both come here. An empty stored config fails init instead of
            // requesting a token.
            private void loadTokenIfConfigExists() {
                APConfig config = ConfigHandler.getConfig(getContext(), "CoreConfig");
                if (config.isNotEmpty()) {
                    APCore.loadToken();
                } else {
                    notifySdkInitFail(sdkListener, ErrorCodes.SDK_GLOBAL_ERROR_CONFIG_UNAVAILABLE, "core config is empty");
                }
            }

            private void retryCoreConfigLater(String error) {
                // The count is checked before it is incremented, so one first attempt plus up to
                // 10 retries, 3 seconds apart, run before init fails with the network-unavailable
                // code.
                if (coreConfigRetryCount >= MAX_RETRY_COUNT) {
                    LogUtils.v(TAG, "load core config retry count exceeds the limit, give up...");
                    notifySdkInitFail(sdkListener, ErrorCodes.SDK_GLOBAL_ERROR_NETWORK_UNAVAILABLE, "load core config failed: " + error);
                    return;
                }
                coreConfigRetryCount++;
                LogUtils.v(TAG, "core config load failed and no local config found, send retry msg...");
                retryHandler.sendEmptyMessageDelayed(MSG_RETRY_LOAD_CORE_CONFIG, RETRY_DELAY_SECONDS * MILLIS_PER_SECOND);
            }
        });
    }

    private static void loadToken() {
        LogUtils.v(TAG, "load token...");
        // Every call counts, including the first, so at most 10 requests are made. For example,
        // after the tenth request yields no token, the scheduled eleventh call sees 10 and reports
        // failure instead of requesting.
        if (tokenRetryCount >= MAX_RETRY_COUNT) {
            LogUtils.v(TAG, "load token retry count exceeds the limit, give up...");
            notifySdkInitFail(sdkListener, ErrorCodes.SDK_GLOBAL_ERROR_SERVER_ERROR, "load token failed");
            return;
        }
        tokenRetryCount++;

        // The token request goes to the auth API address read from the stored core config.
        CoreConfig config = new CoreConfig(ConfigHandler.getConfig(getContext(), "CoreConfig"));
        ApiClient.requestApi(getContext(), config.getAuthApi(), true, null, new VolleyListener() {
            @Override
            public void before() {

            }

            @Override
            public void success(Object response) {
                // A parse error or a missing token field is only logged and leaves the token null,
                // which after() treats as failure.
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    String token = jsonObject.getString("token");
                    DeviceParams.getInstance().token = token;
                } catch (Exception e) {
                    LogUtils.w(TAG, e.toString());
                }
            }

            @Override
            public void error(String msg) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public void after() {
                // The decision reads the shared token field here rather than in success(), so any
                // path reaching after() without a stored token schedules another loadToken.
                if (DeviceParams.getInstance().token != null) {
                    LogUtils.v(TAG, "token get, core init success");
                    // The package-prefixed broadcast is sent before the listener is told of
                    // success.
                    Intent intent = new Intent(getTokenAction());
                    APCore.getContext().sendBroadcast(intent);
                    notifySdkInitSuccess();
                    showDebugMode();
                } else {
                    LogUtils.v(TAG, "token load failed, send token load retry msg...");
                    retryHandler.sendEmptyMessageDelayed(MSG_RETRY_LOAD_TOKEN, RETRY_DELAY_SECONDS * MILLIS_PER_SECOND);
                }
            }
        });
    }

    static APSDKListener sdkListener;

    static void notifySdkInitSuccess() {
        // Set before the listener runs, so isSdkInit already returns true inside
        // onSDKInitializeSuccess.
        sdkInitialized = true;

        if (sdkListener != null) {
            sdkListener.onSDKInitializeSuccess();
        }
    }

    /**
     * The error is logged even when the listener is null; each caller here passes sdkListener.
     */
    static void notifySdkInitFail(APSDKListener listener, int code, String msg) {
        Log.e(TAG, "sdk init failed: " + msg);
        if (listener != null) {
            listener.onSDKInitializeFail(new APAdError(code, msg));
        }
    }

    static void showDebugMode() {
        APConfig config = ConfigHandler.getConfig(appContext, "CoreConfig");
        CoreConfig cc = new CoreConfig(config.getConfigObject(), config.getConfigMD5());


        // Debug mode applies if the core config lists this device's IMEI or enables debug for all
        // devices.
        if (cc.isDebugDevice(CoreUtils.getIMEI(APCore.getContext())) || cc.isDebugForAll()) {
            LogUtils.i(TAG, "in debug mode, show debug notification");
            Toast.makeText(APCore.getContext(), "已经进入测试模式，如果没有看到通知栏的弹窗，请检查应用是否被允许弹出通知", Toast.LENGTH_LONG).show();
            NotificationManager notificationManager = (NotificationManager) APCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // Android O and later need a channel; it is created without sound or vibration, and
            // creating it again with the same ID does not add a second one.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(DEBUG_CHANNEL_ID, DEBUG_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setSound(null,null);
                channel.setVibrationPattern(null);
                notificationManager.createNotificationChannel(channel);
            }

            Notification.Builder mBuilder = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mBuilder = new Notification.Builder(APCore.getContext(), DEBUG_CHANNEL_ID);
            } else {
                mBuilder = new Notification.Builder(APCore.getContext());
            }

            mBuilder.setContentTitle("测试模式")
                    .setContentText("点击进入测试模式-" + InstalledAppInfo.getAppLabel(APCore.getContext(), APCore.getContext().getPackageName()))
                    .setSmallIcon(android.R.drawable.ic_menu_info_details);
            // Ongoing and not auto-cancelled, so the notification stays in the shade after a tap.
            mBuilder.setOngoing(true);
            mBuilder.setAutoCancel(false);
            //点击要进入的页面
            Intent intent = new Intent(APCore.getContext(), APCoreDebugActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tapping opens APCoreDebugActivity in a new task. FLAG_UPDATE_CURRENT reuses the one
            // PendingIntent for this request code, and FLAG_IMMUTABLE stops receivers from
            // altering it.
            PendingIntent pendingIntent = PendingIntent.getActivity(APCore.getContext(), NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(pendingIntent);
            Notification notifyObj = null;
            // build() is used from API 16; older versions use getNotification().
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                notifyObj = mBuilder.build();
                notificationManager.notify(NOTIFICATION_ID, notifyObj);
            } else {
                notifyObj = mBuilder.getNotification();
                notificationManager.notify(NOTIFICATION_ID, notifyObj);
            }

            // The debug receiver is only registered when debug mode applies.
            registerDebugReceiver();
        }
    }

    /**
     * Posts the same debug notification as showDebugMode, without the debug check, the toast or
     * the receiver registration.
     */
    private static void postDebugNotification() {
        NotificationManager notificationManager = (NotificationManager) APCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(DEBUG_CHANNEL_ID, DEBUG_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null,null);;
            channel.setVibrationPattern(null);
            notificationManager.createNotificationChannel(channel);
        }

        Notification.Builder mBuilder = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mBuilder = new Notification.Builder(APCore.getContext(), DEBUG_CHANNEL_ID);
        } else {
            mBuilder = new Notification.Builder(APCore.getContext());
        }
        mBuilder.setContentTitle("测试模式")
                .setContentText("点击进入测试模式-" + InstalledAppInfo.getAppLabel(APCore.getContext(), APCore.getContext().getPackageName()))
                .setSmallIcon(android.R.drawable.ic_menu_info_details);
        mBuilder.setOngoing(true);
        mBuilder.setAutoCancel(false);
        //点击要进入的页面
        Intent intent = new Intent(APCore.getContext(), APCoreDebugActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(APCore.getContext(), NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentIntent(pendingIntent);
        Notification notifyObj = null;
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            notifyObj = mBuilder.build();
            notificationManager.notify(NOTIFICATION_ID, notifyObj);
        } else {
            notifyObj = mBuilder.getNotification();
            notificationManager.notify(NOTIFICATION_ID, notifyObj);
        }
    }

    private static void loadRemoteConfig(final String configName) {
        LogUtils.v(TAG, "load " + configName + " config from remote...");
        // At the limit it returns without any broadcast, so nothing reports an outcome for that
        // call.
        if (getRetryCount(configName) >= MAX_RETRY_COUNT) {
            LogUtils.v(TAG, "load " + configName + " config from remote exceeds limit ,ignore...");
            return;
        }

        // Counted before loading. A failure keeps the count, so repeated failures reach the limit,
        // while success or up-to-date removes the entry and init clears all of them.
        incrementRetryCount(configName);
        ConfigHandler.loadConfig(getContext(), configName, new ConfigLoadListener() {
            @Override
            public void loadConfigSuccess(String configType) {
                retryCounts.remove(configName);
                sendConfigResultBroadcast(true);
            }

            @Override
            public void loadConfigFail(String error) {
                sendConfigResultBroadcast(false);
            }

            @Override
            public void localConfigUpToDate() {
                retryCounts.remove(configName);
                sendConfigResultBroadcast(true);
            }

            // Every outcome is reported as a broadcast on the config result action, carrying the
            // config name and a boolean result.
            private void sendConfigResultBroadcast(boolean result) {
                LogUtils.i(TAG, "send load " + configName + " config result: " + result);
                Intent intent = new Intent(getConfigResultAction());
                intent.putExtra(KEY_CONFIG_LOAD_RESULT, result);
                intent.putExtra(KEY_CONFIG_LOAD_TYPE, configName);
                APCore.getContext().sendBroadcast(intent);
            }
        });
    }

    /**
     * 获取应用的appID
     * 失败或长度为空串时为null
     *
     * @return appID
     */
    public static String getAppID() {
        return appId;
    }

    /**
     * 获取应用的channelID
     * 失败或长度为空串时为null
     *
     * @return channelID
     */
    public static String getChannelID() {
        return channelId;
    }

    @Keep
    public static String getChannelID(Context context) {
        // A manifest value takes priority over the channel ID stored by init.
        String manifestChannelId = readChannelIdFromManifest(context);
        return manifestChannelId != null ? manifestChannelId : getChannelID();
    }

    private static String readChannelIdFromManifest(Context context) {
        try {
            if (context == null) {
                return null;
            }
            ApplicationInfo ai = null;

            // A missing package entry, or null metaData causing a NullPointerException, is caught
            // below and yields null.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String chId = ai.metaData.getString(CHANNEL_ID_META_KEY);
            if (chId == null || chId.trim().equals("")) {
                return null;
            } else {
                return chId.trim();
            }
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString(), e);
        }
        return null;
    }

    /**
     * 获取token
     *
     * @return token
     */
    public static String getToken() {
        return DeviceParams.getInstance().token;
    }

    /**
     * 获取android上下文Context
     *
     * @return context
     */
    public static Context getContext() {
        // Falls back lazily to ApplicationHandler's application; the result can still be null if
        // neither source is set.
        if (appContext == null) {
            setContext(null);
        }
        return appContext;
    }

    @Keep
    public static void setContext(Context context) {
        // The first non-null context wins; later calls, including init's, are ignored.
        if (appContext != null) {
            return;
        }
        if (context != null) {
            appContext = context.getApplicationContext();
        } else if (ApplicationHandler.getApplication() != null) {
            try {
                if ((appContext = ApplicationHandler.getApplication()) == null) {
                    return;
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "", e);
            }
        }
    }

    /**
     * 当前sdk版本号
     *
     * @return 版本号
     */
    public static String getSdkVersion() {
        // Hard-coded version string.
        return "4.1.0.3";
    }
}
