/*
 * Checks runtime permissions statically and requests missing ones through an instance that holds
 * one pending callback. checkPermissions stores that callback only when it asks an Activity, and
 * onRequestPermissionsResult, fed from that Activity, uses it once.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限的查询与申请
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";
    private static final int REQUEST_CODE = 0x7a1;

    private PermissionCallback callback;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * 时间戳（毫秒）格式化为 yyyy-MM-dd HH:mm:ss，用于日志
     */
    public static String formatTime(long time) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
        // US locale keeps ASCII digits, and the default time zone applies.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(time));
    }

    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Android 6.0 permissions are granted at install, so every one counts as held;
            // as a result, requestPermissions below is reached only on 6.0 or later.
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String[] getDeniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    /**
     * 全部已授予时直接 onGranted；否则 context 须为 Activity，向它申请未授予的权限，
     * 结果由该 Activity 的 onRequestPermissionsResult 转交给 {@link #onRequestPermissionsResult}
     */
    public void checkPermissions(Context context, PermissionCallback callback, String... permissions) {
        String[] denied = getDeniedPermissions(context, permissions);
        if (denied.length == 0) {
            callback.onGranted();
            return;
        }
        if (!(context instanceof Activity)) {
            LogUtils.w(TAG, "permissions can only be requested from an activity");
            callback.onDenied();
            return;
        }
        // Only one callback is kept: a second request made before the result arrives replaces it,
        // and the first caller gets no answer.
        this.callback = callback;
        ((Activity) context).requestPermissions(denied, REQUEST_CODE);
    }

    /**
     * 申请结果：全部授予时 onGranted，否则 onDenied；其他请求码的结果忽略
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // Empty results, as when the request is interrupted, count as denied; otherwise a single
        // denial denies all, so {GRANTED, DENIED} gives onDenied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        PermissionCallback cb = callback;
        // The callback is cleared before the call, so a repeated result is ignored and the
        // callback may start a new request.
        callback = null;
        if (granted) {
            cb.onGranted();
        } else {
            cb.onDenied();
        }
    }
}
