/*
 * Wires tracking into an Application: it registers lifecycle callbacks that forward activity start
 * and stop to the Countly shared instance. When the config's tracking_bug value is exactly 1, it
 * also initializes that instance with the server and app key read from TrackingConfig. The
 * callbacks are registered before any Countly setup, and each checks isInitialized(), so they do
 * nothing while crash reporting is off or not yet set up. All Countly state lives in the singleton
 * returned by sharedInstance(), which the setup and the callbacks share.
 */
package com.ap.android.trunk.sdk.core.track;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ap.android.trunk.sdk.core.track.crash.ly.count.android.sdk.Countly;
import com.ap.android.trunk.sdk.core.track.crash.ly.count.android.sdk.DeviceId;
import com.ap.android.trunk.sdk.core.utils.JSONUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

public final class TrackInvoker {

    private static final String LOG_TAG = "TrackInvoker";

    /**
     * The callbacks are registered whatever the config holds; only the Countly setup depends on
     * the flag.
     */
    private static void initTrack(Application application, TrackingConfig config) {
        LogUtils.i(LOG_TAG, "TrackInvoker -> initTrack()");

        // 监听Activity的生命周期
        application.registerActivityLifecycleCallbacks(new TrackLifecycleCallbacks());

        // Bug report
        if (JSONUtils.getInt(config.getConfigObject(), "tracking_bug") == 1) {
            initCrash(application, config);
        }
    }

    private static void initCrash(Application application, TrackingConfig config) {
        LogUtils.i(LOG_TAG, "TrackInvoker -> initCrashIfEnabled()");
        LogUtils.i(LOG_TAG, "enable crash report with params: bugServer: "
                + config.getBugServer() + ", bugAppKey: " + config.getBugAppKey());
        // Device identity uses the OPEN_UDID type; the calls that follow act on this same shared
        // instance after init.
        Countly.sharedInstance().init(application, config.getBugServer(), config.getBugAppKey(),
                null, DeviceId.Type.OPEN_UDID);
        Countly.sharedInstance().e();
        Countly.sharedInstance().d();

        Countly.sharedInstance().m();
        Countly.sharedInstance().l();
    }

    /**
     * Activity lifecycle callbacks for the crash-reporting library's sessions; APTrack registers
     * them when tracking is on.
     */
    static final class TrackLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The Countly call is guarded by isInitialized() and wrapped in a catch, so a failure is
            // logged and never propagates out of the lifecycle callback.
            try {
                if (Countly.sharedInstance().isInitialized()) {
                    Countly.sharedInstance().onStart(activity);
                }
            } catch (Exception e) {
                LogUtils.w(LOG_TAG, e.toString());
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            try {
                if (Countly.sharedInstance().isInitialized()) {
                    Countly.sharedInstance().onStop();
                }
            } catch (Exception e) {
                LogUtils.w(LOG_TAG, e.toString());
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
