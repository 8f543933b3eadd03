package com.ap.x.t.others;

import android.content.Context;

/**
 * The application context the x.t code works with; set by whoever starts it.
 */
public final class AppContextHolder {
    public static Context context;
}
