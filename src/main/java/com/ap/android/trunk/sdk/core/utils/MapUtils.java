package com.ap.android.trunk.sdk.core.utils;

import android.support.annotation.Keep;

import java.util.Map;

/**
 * Map 工具类
 */
@Keep
public class MapUtils {

    /**
     * Map 取值
     *
     * @param map Map 对象
     * @param key 键名称
     * @return 键对应的值
     */
    @Keep
    public static String getString(Map<String, Object> map, String key) {
        try {
            // A missing key or null value throws here and yields null.
            return map.get(key).toString();
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Map 取值
     *
     * @param map Map 对象
     * @param key 键名称
     * @return 键对应的值
     */
    @Keep
    public static int getInt(Map<String, Object> map, String key) {
        try {
            // Non-numeric or out-of-range text such as "12.5" gives -1, the same as a missing key.
            return Integer.parseInt(map.get(key).toString());
        } catch (Exception ignore) {
        }
        return -1;
    }
}
