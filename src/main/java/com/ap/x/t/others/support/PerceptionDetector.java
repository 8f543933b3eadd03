/*
 * Looks for the file name System.mapLibraryName gives for xt (libxt.so on Android). It checks the
 * app's native library directory first, then each entry of java.library.path.
 */
package com.ap.x.t.others.support;

import android.content.Context;

import com.ap.x.t.others.AppContextHolder;

import java.io.File;

/**
 * Tells whether the native part (libxt) is packaged, so that it is loaded only then.
 */
public final class PerceptionDetector {

    public static boolean isPerceptionAvailable() {
        String name = System.mapLibraryName("xt");
        // With no stored app context, only the system path is searched.
        Context context = AppContextHolder.context;
        if (context != null && context.getApplicationInfo().nativeLibraryDir != null
                && new File(context.getApplicationInfo().nativeLibraryDir, name).exists()) {
            return true;
        }
        // Empty entries are skipped, so an unset property (split into one empty string) matches
        // nothing.
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            if (!dir.isEmpty() && new File(dir, name).exists()) {
                return true;
            }
        }
        return false;
    }
}
