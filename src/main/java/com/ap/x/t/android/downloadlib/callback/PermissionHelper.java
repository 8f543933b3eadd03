/*
 * requestPermissions registers a lifecycle callback on the Application, then starts the SDK's
 * PermissionAct. When a PermissionAct is destroyed, the callback removes itself, checks every
 * requested permission again, and passes the combined answer to the Result. The answer arrives
 * only once that activity has been destroyed, not when the user responds. EventManager's context
 * must be set and its application context must be an Application.
 */
package com.ap.x.t.android.downloadlib.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ap.android.trunk.sdk.core.utils.PermissionAct;
import com.ap.android.trunk.sdk.core.utils.PermissionManager;
import com.ap.x.t.android.downloadlib.control.EventManager;

/**
 * Runtime permissions of an ad download. A request goes through the SDK's PermissionAct; when it
 * closes, the answer is read and handed to the result.
 */
public final class PermissionHelper {
    /** Told whether the permissions were granted. */
    public interface Result {
        void onResult(boolean granted);
    }

    /**
     * Reads the current grant state through PermissionManager with EventManager's context.
     */
    public static boolean hasPermission(String permission) {
        return PermissionManager.hasPermission(EventManager.getContext(), permission);
    }

    public static void requestPermissions(final String[] permissions, final Result result) {
        // Registered before the activity is started, so the destruction of the activity started
        // below cannot be missed.
        final Application app = (Application) EventManager.getContext().getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof PermissionAct) {
                    // Removed first, so the result is given once even if another PermissionAct is
                    // destroyed later.
                    app.unregisterActivityLifecycleCallbacks(this);
                    boolean granted = true;
                    for (String permission : permissions) {
                        // Granted only if every permission is: with two requested and one denied
                        // the result is false, and an empty array gives true.
                        granted &= hasPermission(permission);
                    }
                    result.onResult(granted);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        // Started with the application context.
        PermissionAct.start(app);
    }
}
