/*
 * Provides null-tolerant readers for org.json objects and a recursive conversion of JSON trees
 * into plain Java maps and lists. Each getter swallows any exception, whether from a null object
 * or a missing or mistyped key, and returns a marker value instead. toMap walks objects through
 * parseMap and arrays through parseList, and the two call each other until only scalar values
 * remain.
 */
package com.ap.android.trunk.sdk.core.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是一个JSONUtils的工具类
 * 类增加了一些非常实用的方法用于针对JSONObject，JSONArray进行处理。
 *
 * @see org.json.JSONArray
 * @see org.json.JSONObject
 */
public class JSONUtils {
    public static String getString(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getString(key);
        } catch (Exception ignore) {
        }
        // null means the object was null, the key was absent, or the value could not be read as a
        // string.
        return null;
    }

    public static int getInt(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getInt(key);
        } catch (Exception ignore) {
        }
        // -1 doubles as the failure marker, so a stored -1 cannot be told apart from a missing
        // key.
        return -1;
    }

    public static long getLong(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getLong(key);
        } catch (Exception ignore) {
        }
        return -1;
    }

    public static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        try {
            return jsonObject.getJSONArray(key);
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * 将 JSONObject 递归转换为 Map，JSONObject.NULL 时返回空 Map
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        // Identity check against the JSONObject.NULL sentinel, which yields an empty map.
        if (object != JSONObject.NULL) {
            map = parseMap(object);
        }
        return map;
    }

    private static Map<String, Object> parseMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            // Scalars and JSONObject.NULL are stored unchanged and only nested containers are
            // converted, e.g. {"a":[1,{"b":2}]} gives a map whose "a" is a List holding 1 and a
            // Map.
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = parseList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = parseMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    private static List<Object> parseList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        // Array order is kept in the resulting list.
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = parseList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = parseMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
}
