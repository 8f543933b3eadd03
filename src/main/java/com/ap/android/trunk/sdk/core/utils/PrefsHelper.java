/*
 * Wraps the SDK's private SharedPreferences file. Instance methods read and write plain ints,
 * floats and strings through a handle opened once in the constructor, catch any failure and fall
 * back to a default. The static putEncrypted and getEncrypted open the same file on each call and
 * store values encrypted and Base64 encoded, so plain and encrypted entries share one key
 * namespace.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public final class PrefsHelper {
    public static final String PREFS_NAME = "excellent_appic_sdk";
    public static final String ENC_KEY = "ENC_KEY_PLACEHOLDER";
    public static final String ENC_IV = "ENC_IV_PLACEHOLDER";
    private static final String LOG_TAG = "SPValueHandler";
    /**
     * Stays null when the constructor gets a null context; every instance method then catches the
     * resulting exception and returns its default or skips the write.
     */
    SharedPreferences prefs;

    public PrefsHelper(Context context) {
        if (context != null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 保存int
     */
    public final void putInt(String key, int val) {
        try {
            // apply writes to disk asynchronously, unlike the synchronous commit used in
            // putEncrypted.
            prefs.edit().putInt(key, val).apply();
        } catch (Throwable ignored) {

        }
    }

    /**
     * 读取int
     */
    public final int getInt(String key) {
        try {
            // Catching Throwable also covers a ClassCastException when the key holds a value of
            // another type, which yields 0.
            return prefs.getInt(key, 0);
        } catch (Throwable ignored) {

        }
        return 0;
    }

    /**
     * 保存float
     */
    private void putFloat(String key, float val) {
        try {
            prefs.edit().putFloat(key, val).apply();
        } catch (Throwable ignored) {

        }
    }

    /**
     * 读取float
     */
    public final float getFloat(String key) {
        try {
            return prefs.getFloat(key, 0);
        } catch (Throwable ignored) {

        }
        return 0;
    }

    /**
     * 保存字符串
     */
    public final void putString(String key, String val) {
        try {
            prefs.edit().putString(key, val).apply();
        } catch (Throwable e) {
            LogUtils.w(LOG_TAG, "", e);
        }
    }

    /**
     * 读取字符串
     */
    public final String getString(String key, String defVal) {
        try {
            return prefs.getString(key, defVal);
        } catch (Throwable e) {
            LogUtils.w(LOG_TAG, "", e);
        }
        return defVal;
    }

    /**
     * 加密后保存字符串
     */
    public static final void putEncrypted(Context context, String key,
                                          String value) {
        if (context == null) {
            return;
        }
        String encrypted = null;
        try {
            // A null value throws here and is caught, so nothing is written and any existing entry
            // under the key stays as it was.
            byte[] valueBytes = value.getBytes("utf-8");
            encrypted = Base64.encodeToString(
                    Encryptor.encrypt(valueBytes, ENC_KEY, ENC_IV),
                    Base64.DEFAULT);
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, e.toString());
        }
        if (encrypted != null) {
            SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(key, encrypted);
            // commit writes synchronously, so the value is on disk before the method returns.
            edit.commit();
        }
    }

    /**
     * 读取并解密字符串
     */
    public static final String getEncrypted(Context context, String key, String def) {
        if (context == null) {
            return def;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // A missing key returns def without any decoding or decryption attempt.
        String result = pref.getString(key, null);
        if (result == null) {
            return def;
        }
        try {
            // Base64 decoding, decryption and UTF-8 decoding all happen inside the try, so a
            // corrupt or foreign value yields def rather than an exception.
            byte[] resultBytes = Base64.decode(result, Base64.DEFAULT);
            return new String(Encryptor.decrypt(resultBytes, ENC_KEY, ENC_IV),
                    "utf-8");
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, e.toString());
        }
        return def;
    }
}
