/*
 * Decides portrait orientation from the display's current rotation: 0 and 180 degrees count as
 * portrait, 90 and 270 do not. Any failure while reaching the window manager is logged and treated
 * as not portrait.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.app.Activity;
import android.view.Surface;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

public final class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    private static boolean isPortrait(Activity activity) {
        boolean isPortrait = false;
        try {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0: // 自然方向
                case Surface.ROTATION_180:
                    isPortrait = true;
                    break;
                default:
                    isPortrait = false;
                    break;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return isPortrait;
    }
}
