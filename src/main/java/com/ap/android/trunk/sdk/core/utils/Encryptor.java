/*
 * Runs a single AES/CBC cipher pass in doFinal for both directions; encrypt and decrypt differ
 * only in the mode they pass.
 */
package com.ap.android.trunk.sdk.core.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密 (AES/CBC/PKCS5Padding)。
 * key 与 iv 取其 UTF-8 字节，补零或截断为 16 字节，任何长度的字符串都可使用。
 * 失败时返回 null。
 */
public final class Encryptor {
    private static final String TAG = "Encryptor";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int BLOCK_SIZE = 16;

    private Encryptor() {
    }

    public static byte[] encrypt(byte[] data, String key, String iv) {
        return doFinal(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public static byte[] decrypt(byte[] data, String key, String iv) {
        return doFinal(Cipher.DECRYPT_MODE, data, key, iv);
    }

    /**
     * 使用与 HttpRequest 相同的 key/iv 解密
     */
    public static byte[] decryptDefault(byte[] data) {
        return decrypt(data, HttpRequest.CIPHER_KEY, HttpRequest.CIPHER_IV);
    }

    private static byte[] toBlock(String s) {
        // This counts UTF-8 bytes, not characters: a 20-byte string keeps its first 16 bytes,
        // which can split a multi-byte character.
        return Arrays.copyOf(s.getBytes(Charset.forName("UTF-8")), BLOCK_SIZE);
    }

    private static byte[] doFinal(int mode, byte[] data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A new Cipher for each call keeps calls independent, since a Cipher holds state
            // between init and doFinal.
            cipher.init(mode, new SecretKeySpec(toBlock(key), "AES"), new IvParameterSpec(toBlock(iv)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // Any failure, including a wrong key or bad padding on decrypt, is logged and gives
            // null, so callers must check for it.
            LogUtils.w(TAG, e.toString());
            return null;
        }
    }
}
