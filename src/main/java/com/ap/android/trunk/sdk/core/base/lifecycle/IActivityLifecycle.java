/*
 * Declares callbacks that mirror an Activity's lifecycle, result and permission methods. Each one
 * takes the Activity it belongs to as its first argument, so a single implementation can tell
 * events from different activities apart.
 */
package com.ap.android.trunk.sdk.core.base.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

/**
 * Activity 生命周期回调接口
 * <p>
 * {@link android.app.Activity} 生命周期的方法
 */
@Keep
public interface IActivityLifecycle {
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode,
                          Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode,
                                    String permissions[], int[] grantResults);
}
