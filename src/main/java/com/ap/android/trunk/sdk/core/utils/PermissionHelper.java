/*
 * A static shortcut that delegates to PermissionManager.hasPermission, so the two always give the
 * same answer.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

/**
 * 权限查询，同 PermissionManager.hasPermission
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return PermissionManager.hasPermission(context, permission);
    }
}
