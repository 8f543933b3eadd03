package com.ap.android.trunk.sdk.core.track.crash.ly.count.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Stand-in for the repackaged crash-reporting library's device id (no registry serves it): the
 * one id type the SDK asks for. An OPEN_UDID id is kept in prefs "openudid_prefs" under
 * "openudid", the value the SDK's OpenUDID_service hands to other apps; one is made on first use.
 */
public class DeviceId {

    public enum Type {
        OPEN_UDID
    }

    static String resolve(Context context, String given, Type type) {
        if (given != null) {
            return given;
        }
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("openudid", null);
        if (id == null) {
            id = Long.toHexString(new SecureRandom().nextLong());
            prefs.edit().putString("openudid", id).commit();
        }
        return id;
    }
}
