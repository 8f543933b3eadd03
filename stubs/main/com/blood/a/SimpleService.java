package com.blood.a;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the com.blood.a SDK's entry class (no registry serves it), with the one call the
 * extra module makes. It only logs the app id and activity it was started with.
 */
public class SimpleService {

    public static void init(Activity activity, String appId) {
        Log.i("SimpleService", "init app " + appId + " on " + activity.getClass().getName());
    }
}
