/*
 * Returns whatever CoreUtils.isClassExist reports for the given class name.
 */
package com.ap.android.trunk.sdk.extra.utils;

import com.ap.android.trunk.sdk.core.utils.CoreUtils;

/**
 * 检查附加 SDK 的类是否已打包
 */
public final class ClassChecker {

    public static boolean isClassAvailable(String className) {
        return CoreUtils.isClassExist(className);
    }
}
