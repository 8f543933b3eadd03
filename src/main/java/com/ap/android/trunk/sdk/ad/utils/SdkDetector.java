/*
 * Static checks for two things: whether a named class can be loaded, and whether READ_PHONE_STATE
 * has been granted.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.Manifest;
import android.content.Context;

import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.StringUtils;

/**
 * 类与权限检测工具
 */
public final class SdkDetector {

    /**
     * Class.forName also initializes a class it finds, which runs that class's static
     * initializers.
     */
    private static boolean isClassPresent(String target) {
        boolean exist = true;
        try {
            Class.forName(target);
        } catch (ClassNotFoundException e) {
            exist = false;
        }
        return exist;
    }

    private static boolean hasPhonePermission(Context context) {
        boolean result = false;
        String[] ungrantedPerms = CoreUtils.filterUngrantedPermission(context, Manifest.permission.READ_PHONE_STATE);
        // The permission counts as granted only when the filter returns no ungranted permissions.
        if (ungrantedPerms.length == 0) {
            result = true;
        }
        return result;
    }

    // Checks whether the base64-encoded class can be loaded.
    private static boolean isEncodedClassPresent() {
        String clasz = "Y29tLmR1b2t1LmFsb25lLnNzcC5EdW9LdUFkU0RL";

        return isClassPresent(StringUtils.base64Decode(clasz));
    }
}
