/*
 * Makes each feature module wait for its own remote configuration before it starts work.
 * Construction registers a receiver for the token-fetched and config-result broadcasts and stores
 * it in a static map keyed by the module's config type, replacing any receiver an earlier instance
 * of that type left behind. A token broadcast starts an immediate config load. A matching config
 * result then either ends the wait, by unregistering the receiver and calling
 * stuffAfterConfigFetched, or schedules a delayed retry. Subclasses supply the config type and the
 * hooks that run in the constructor and after the config arrives.
 */
package com.ap.android.trunk.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.ConfigHandler;

import java.util.HashMap;
import java.util.Map;

public abstract class APFuncModule extends Application {
    private final static String TAG = "APFuncModule";
    /**
     * Delay handed to loadConfig after a failed load with no local config; the receiver keeps
     * retrying with it until a load succeeds or a local config appears.
     */
    private final static int RETRY_DELAY = 15;

    /**
     * key为模块类型
     */
    private static Map<String, BroadcastReceiver> RECEIVERS = new HashMap<>();

    /**
     * Built by the field initializer, which runs before the constructor body, so it is already
     * non-null when the constructor registers it.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(APCore.getTokenAction())) {
                LogUtils.v(TAG, String.format("receive token fetched msg, start load %s module config...", getModuleConfigType()));
                loadConfig(0);
            }

            if (intent.getAction().equals(APCore.getConfigResultAction())) {
                String configType = intent.getStringExtra("configType");
                boolean configLoadResult = intent.getBooleanExtra("configResult", false);

                LogUtils.v(TAG, "receive config load result msg, configType:" + configType + ",configLoadResult:" + configLoadResult);
                // Config-result broadcasts reach every module's receiver, so a missing or
                // different configType means another module's load finished and this one keeps
                // waiting.
                if (configType == null || !configType.equals(getModuleConfigType())) {
                    //config fetched not for this module
                    return;
                }

                // A failed remote load still ends the wait when a non-empty config of this type is
                // already stored; for example, a false result with a stored config stops here,
                // while a false result with nothing stored retries.
                if (configLoadResult || ConfigHandler.getConfig(APCore.getContext(), getModuleConfigType()).isNotEmpty()) {
                    LogUtils.v(TAG, String.format("%s config load ok or local config exist, config load end.", getModuleConfigType()));
                    unregisterPreviousReceiver();
                    // config is fetched at the moment, notify the instance to do stuff after that
                    stuffAfterConfigFetched();
                } else {
                    LogUtils.v(TAG, getModuleConfigType() + " config load failed and no local config found, send retry load msg...");
                    loadConfig(RETRY_DELAY);
                }
            }
        }
    };

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * getModuleConfigType and stuffInConstructor run inside this constructor, before a subclass's
     * field initializers and constructor body, so they must not rely on state set there. The
     * context, appInfo, channelId and isProd arguments are unused here; registration goes through
     * APCore's context.
     */
    public APFuncModule(Context context, String appInfo, String channelId, boolean isProd) {
        // 注册配置加载结果与token获取广播的receiver
        if (RECEIVERS.containsKey(getModuleConfigType())) {
            try {
                APCore.getContext().unregisterReceiver(RECEIVERS.get(getModuleConfigType()));
                LogUtils.i(TAG, "remove previously registered broadcast receiver for module: " + getModuleConfigType());
            } catch (Exception e) {
                LogUtils.i(TAG, "remove previously registered broadcast receiver failed.");
            }
            RECEIVERS.remove(getModuleConfigType());
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(APCore.getConfigResultAction());
        intentFilter.addAction(APCore.getTokenAction());
        APCore.getContext().registerReceiver(configReceiver, intentFilter);
        RECEIVERS.put(getModuleConfigType(), configReceiver);

        // 子模块构造方法里需要做的事情即在此
        stuffInConstructor();
    }

    /**
     * Unregisters this instance's receiver. If it was already removed after a successful load, the
     * resulting exception is swallowed, and the RECEIVERS entry is left as it is.
     */
    @Keep
    public void destroy() {
        try {
            if (configReceiver != null) {
                APCore.getContext().unregisterReceiver(configReceiver);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Drops whichever receiver the map holds for this type, so no further config broadcasts
     * arrive; the map entry is removed even when unregistering fails.
     */
    private void unregisterPreviousReceiver() {
        if (RECEIVERS.containsKey(getModuleConfigType())) {
            try {
                APCore.getContext().unregisterReceiver(RECEIVERS.get(getModuleConfigType()));
                LogUtils.i(TAG, "remove previously registered broadcast receiver for module: " + getModuleConfigType());
            } catch (Exception e) {
                LogUtils.i(TAG, "remove previously registered broadcast receiver failed.");
            }
            RECEIVERS.remove(getModuleConfigType());
        }
    }

    /**
     * 注册全局生命周期回调，在context对应的activity resume、pause时通知子模块，
     * 该activity destroy时取消注册
     */
    @Deprecated
    private void registerLifecycle(final Context context) {
        if (context instanceof Activity) {
            Activity ac = (Activity) context;
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Lifecycle callbacks fire for every activity in the application, so comparing
                    // identity with the captured context limits them to that one activity.
                    if (activity == context) activityOnResume(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity == context) activityOnPause(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity == context) {
                        unregisterLifecycle(activity);
                    }
                }
            };
            ac.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * 取消已注册的生命周期回调
     */
    @Deprecated
    private void unregisterLifecycle(Activity ac) {
        if (ac != null) {
            ac.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    /**
     * Used as the RECEIVERS key, as the value matched against the configType extra, and as the
     * type passed to ConfigHandler and to the load request, so it must return the same value on
     * every call.
     */
    @Keep
    protected abstract String getModuleConfigType();

    @Keep
    protected abstract void stuffAfterConfigFetched();

    @Keep
    protected abstract void stuffInConstructor();

    @Keep
    protected abstract void activityOnResume(Activity ac);

    @Keep
    protected abstract void activityOnPause(Activity ac);

    /**
     * Negative delays are clamped, so loadConfig(-3) requests a load with delay 0 and
     * loadConfig(RETRY_DELAY) requests one with delay 15.
     */
    private void loadConfig(int delay) {
        LogUtils.v(TAG, "load  " + getModuleConfigType() + "from remote...");
        delay = Math.max(0, delay); // 最小0s
        APCore.sendConfigLoadMsg(getModuleConfigType(), delay);
    }
}
