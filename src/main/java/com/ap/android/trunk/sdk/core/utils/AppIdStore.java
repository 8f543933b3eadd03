/*
 * Stores the app and channel identifiers as encrypted entries in shared preferences through
 * PrefsHelper, under fixed keys. The getters return an empty string when nothing is stored, the
 * context is null or decryption fails.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;

public final class AppIdStore {
    private static final String APP_ID_KEY = "appID";
    private static final String CHANNEL_ID_KEY = "channelID";

    private static void saveAppId(Context context, String appId) {
        PrefsHelper.putEncrypted(context, APP_ID_KEY, appId);
    }

    public static String getAppId(Context context) {
        return PrefsHelper.getEncrypted(context, APP_ID_KEY, "");
    }

    private static void saveChannelId(Context context, String channelId) {
        PrefsHelper.putEncrypted(context, CHANNEL_ID_KEY, channelId);
    }

    public static String getChannelId(Context context) {
        return PrefsHelper.getEncrypted(context, CHANNEL_ID_KEY, "");
    }
}
