package com.ap.x.t.report;

import android.content.Context;

import com.ap.x.t.others.AppContextHolder;

import org.json.JSONObject;

/**
 * The network's settings as its server sends them (DataRequest): a JSON object with the slots
 * whose request switch is off ("disabled"), the ad ids whose images are cached ahead ("cached")
 * and each unit's video page settings ("units"). They are kept in the app's preferences.
 */
public final class ReportConfig {
    private static final String PREFS = "ap_x_t_settings";
    private static final String KEY = "config";

    /**
     * True when the text is a JSON object.
     */
    public static boolean parseConfig(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void saveConfig(String text) {
        AppContextHolder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, text).apply();
    }

    /**
     * The saved settings; an empty object when none are saved.
     */
    public static JSONObject getConfig(Context context) {
        try {
            String text = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
            if (text != null) {
                return new JSONObject(text);
            }
        } catch (Exception e) {
            // no usable settings
        }
        return new JSONObject();
    }
}
