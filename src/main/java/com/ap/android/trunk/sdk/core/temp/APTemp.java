/*
 * Defines an empty function module on top of APFuncModule: every lifecycle and config hook does
 * nothing, and it reports TempConfig's type as the config it needs. Instances are created only
 * through init, which replaces any previous one held in the static field.
 */
package com.ap.android.trunk.sdk.core.temp;

import android.app.Activity;
import android.content.Context;

import com.ap.android.trunk.sdk.core.APFuncModule;

public class APTemp extends APFuncModule {

    private static final String TAG = "APTemp";
    private static APTemp instance = null;

    private APTemp(Context context) {
        super(context, "", "", false);
    }

    private static void init(final Context context) {
        if (instance != null) {
            instance = null;
        }
        instance = new APTemp(context);
    }

    @Override
    public void activityOnPause(Activity activity) {

    }

    @Override
    public void activityOnResume(Activity activity) {

    }

    @Override
    public void stuffInConstructor() {

    }

    @Override
    public void stuffAfterConfigFetched() {

    }

    @Override
    public String getModuleConfigType() {
        return TempConfig.PARAMS_LOAD_CONFIG_TYPE;
    }
}
