/*
 * Stores and reads string values in a private SharedPreferences file, AES-encrypting them with the
 * fixed key and IV through CoreUtils. saveEncrypted and getDecrypted are inverses: on write the
 * value goes UTF-8 bytes, then encrypt, then Base64; on read it goes Base64, then decrypt, then
 * UTF-8. Both silently skip work when given a null context.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.io.UnsupportedEncodingException;

public final class SpValueHandler {

    public static final String PREF_NAME = "excellent_appic_sdk_ad";
    public static final String AES_KEY = "YOUR_AES_KEY_16B";
    public static final String AES_IV = "YOUR_AES_IV__16B";
    private static final String TAG = "ADSPValueHandler";

    public static final void saveEncrypted(Context context, String key, String value) {
        // A null context makes the save a silent no-op.
        if (context == null) return;
        String encryptedStr = null;
        try {
            encryptedStr = Base64.encodeToString(CoreUtils.aesEncrypte(value.getBytes("utf-8"), AES_KEY, AES_IV), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            LogUtils.w(TAG, e.toString());
        }
        // Nothing is written when encoding failed, so any earlier stored value stays.
        if (encryptedStr != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(key, encryptedStr);
            // commit writes synchronously on the calling thread before returning.
            editor.commit();
        }
    }

    public static final String getDecrypted(Context context, String key, String defaultValue) {
        if (context == null) return defaultValue;
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String str = sp.getString(key, null);
        // An absent key returns the caller's default without attempting decryption.
        if (str == null) return defaultValue;
        String ret = null;
        try {
            byte[] decodeValue = CoreUtils.aesDecrypte(Base64.decode(str, Base64.DEFAULT), AES_KEY, AES_IV);
            ret = new String(decodeValue, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.w(TAG, e.toString());
            return defaultValue;
        }
        return ret;

    }
}
