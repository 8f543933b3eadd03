package com.ap.x.t.android.downloadlib.callback;

import android.content.Context;
import android.text.TextUtils;

import com.ap.x.t.android.api.download.model.DownloadAd;
import com.ap.x.t.android.downloadlib.control.EventManager;

/**
 * Checks around an ad download. An ad counts as valid once its app is installed: there is
 * nothing left to download.
 */
public final class AdUtils {
    public static boolean isAdValid(DownloadAd ad) {
        return ad != null && isAppInstalled(EventManager.getContext(), ad.getPackageName());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The download succeeded. */
    public static boolean isFinishedStatus(int status) {
        return status == -3;
    }
}
