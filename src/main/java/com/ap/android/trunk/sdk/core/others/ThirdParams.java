/*
 * Stores string key-value settings and turns them into numbers or booleans when read. Values are
 * kept as strings in a HashMap, and each typed getter reads through getString and parses the
 * result with the matching wrapper parser.
 */
package com.ap.android.trunk.sdk.core.others;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方配置参数
 */
@Keep
public class ThirdParams {
    private Map<String, String> configs;

    public ThirdParams() {
        this.configs = new HashMap<>();
    }

    /**
     * Copies each entry of extras; a null map leaves the instance empty.
     */
    public ThirdParams(Map<String, String> extras) {
        this();
        if (null == extras) {
            return;
        }
        for (String key : extras.keySet()) {
            put(key, extras.get(key));
        }
    }

    public boolean contains(String key) {
        return this.configs.containsKey(key);
    }

    public void put(String key, String value) {
        this.configs.put(key, value);
    }

    public String getString(String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return this.configs.containsKey(key) == true ? this.configs.get(key) : null;
    }

    /**
     * Unlike the other typed getters it returns 0, not null, for a missing key; non-numeric text
     * such as "abc" throws NumberFormatException.
     */
    public int getInt(String key) {
        String string = getString(key);
        return null == string ? 0 : Integer.parseInt(string);
    }

    public Float getFloat(String key) {
        String string = getString(key);
        return null == string ? null : Float.parseFloat(string);
    }

    public Double getDouble(String key) {
        String string = getString(key);
        return null == string ? null : Double.parseDouble(string);
    }

    public Long getLong(String key) {
        String string = getString(key);
        return null == string ? null : Long.parseLong(string);
    }

    /**
     * Never throws: only "true" in any letter case gives true, so "yes" or "1" give false.
     */
    public Boolean getBoolean(String key) {
        String string = getString(key);
        return null == string ? null : Boolean.parseBoolean(string);
    }

    public Short getShort(String key) {
        String string = getString(key);
        return null == string ? null : Short.parseShort(string);
    }

    /**
     * Text out of range throws, e.g. "200" is above the byte maximum of 127.
     */
    public Byte getByte(String key) {
        String string = getString(key);
        return null == string ? null : Byte.parseByte(string);
    }

    @Override
    public String toString() {
        // HashMap iteration order is not specified, so the key=value lines can come out in any
        // order.
        StringBuilder builder = new StringBuilder();
        for (String key : this.configs.keySet()) {
            builder.append(key).append("=").append(configs.get(key)).append("\n");
        }
        return builder.toString();
    }


}
