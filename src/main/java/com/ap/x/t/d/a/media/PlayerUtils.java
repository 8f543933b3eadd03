/*
 * Display helpers for a media player: playback progress as a clamped percentage, a minutes:seconds
 * clock string, and switching system bar visibility.
 */
package com.ap.x.t.d.a.media;

import android.os.Build;
import android.view.View;

public final class PlayerUtils {
    /**
     * Read once when the class loads.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    public static int percent(long position, long total) {
        int i = 0;
        // A total of zero or less yields 0. Otherwise, 30 of 120 gives 25, and a result past 100,
        // such as 150 of 100, is clamped to 100.
        if (total > 0) {
            i = (int) (((1.0d * position) / total) * 100.0d);
        }
        return Math.min(Math.max(0, i), 100);
    }

    public static String formatTime(long milliseconds) {
        StringBuilder builder = new StringBuilder();
        // Minutes are not capped at 59: 754000 ms gives "12:34", 65000 gives "01:05" and 3900000
        // gives "65:00".
        long minutes = milliseconds / 60000;
        long seconds = (milliseconds % 3600000) % 60000 / 1000;
        if (minutes >= 10) {
            builder.append(minutes);
        } else if (minutes > 0) {
            builder.append(0).append(minutes);
        } else {
            builder.append(0).append(0);
        }
        builder.append(":");
        if (seconds >= 10) {
            builder.append(seconds);
        } else if (seconds > 0) {
            builder.append(0).append(seconds);
        } else {
            builder.append(0).append(0);
        }
        return builder.toString();
    }

    // Shows the system bars, or hides them with the richest flag set the platform supports
    public static void setImmersiveMode(View view, boolean showSystemUi) {
        // A null view is ignored. In hidden mode, the flags are chosen by the platform level read
        // at class load.
        if (view != null) {
            if (showSystemUi) {
                view.setSystemUiVisibility(0);
            } else if (sdkVersion >= 19) {
                view.setSystemUiVisibility(3846);
            } else if (sdkVersion >= 16) {
                view.setSystemUiVisibility(5);
            } else {
                view.setSystemUiVisibility(1);
            }
        }
    }
}
