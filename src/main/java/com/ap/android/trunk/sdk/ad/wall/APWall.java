/*
 * Checks the caller's inputs and the loaded ad config, then opens the wall dialog, reporting each
 * outcome to the listener under one freshly generated random wall id. The checks run in a fixed
 * order: listener, activity, config present, wall enabled. The first failure ends the call, and
 * onShowSuccess fires before APWallDialog.showWall is invoked.
 */
package com.ap.android.trunk.sdk.ad.wall;

import android.app.Activity;
import android.support.annotation.Keep;
import android.util.Log;

import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;

import java.util.UUID;

/**
 * 激励墙主类
 */
public class APWall {
    public static final String NO_CONFIG_MESSAGE = "no config found.";
    public static final String WALL_DISABLED_MESSAGE = "wall is disabled in the config.";
    private static final String TAG = "APWall";

    /**
     * 用以跳转到激励墙界面
     *
     * @param activity 当前调用该方法的Activity
     * @param listener 激励墙相关回调接口
     */
    @Keep
    public static void showWall(Activity activity, APWallListener listener) {
        // The id is created before any check so that failure callbacks carry an id too.
        String wallId = UUID.randomUUID().toString();

        // With no listener there is nowhere to report, so this case is only logged.
        if (listener == null) {
            Log.e(TAG, "listener must not be null");
            return;
        }

        if (activity == null) {
            listener.onShowFailed(wallId, ErrorCodes.getErrorMsg(59993));

            return;
        }

        // The application context is stored before the config is loaded below.
        APCore.setContext(activity.getApplicationContext());

        if (!AdConfig.load(activity).isNotEmpty()) {
            listener.onShowFailed(wallId, NO_CONFIG_MESSAGE);

            return;
        }

        if (!AdConfig.isActiveWallEnabled()) {
            listener.onShowFailed(wallId, WALL_DISABLED_MESSAGE);

            return;
        }

        listener.onShowSuccess(wallId);

        APWallDialog.showWall(activity, wallId, listener);
    }
}
