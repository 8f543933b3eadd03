/*
 * Small string helpers: Base64 decoding that returns null on bad input, a printable-ASCII check,
 * and grouped number formatting.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.support.annotation.Keep;
import android.util.Base64;

import java.text.DecimalFormat;

/**
 * String Utils
 */
public class StringUtils {

    private static final String TAG = "StringUtils";

    /**
     * Base64 解码
     *
     * @param encodedString Base64 编码字符串
     */
    @Keep
    public static String base64Decode(String encodedString) {
        try {
            // Bytes become a String in the platform default charset; null or malformed input is
            // logged and yields null.
            return new String(Base64.decode(encodedString, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            return null;
        }
    }

    /**
     * 字符串是否属于 ASCII 码
     */
    @Keep
    public static boolean isAsciiPrintable(String str) {
        // null counts as not printable, but an empty string passes because the loop never runs.
        if (str == null) {
            return false;
        }
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (!isPrintable(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 字符是否属于 ASCII 码
     */
    private static boolean isPrintable(char ch) {
        // Printable means codes 32 (space) to 126 (~); tabs, newlines and any non-ASCII character
        // fail.
        return ch >= 32 && ch < 127;
    }

    /**
     * 数字加分隔符，返回字符串
     *
     * @param number 需要格式化的数
     */
    @Keep
    public static String toNumberFormat(long number) {
        // Groups digits by locale, e.g. 1234567 gives 1,234,567 in an English locale.
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(number);
    }
}
