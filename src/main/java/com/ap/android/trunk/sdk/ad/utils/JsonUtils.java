/*
 * Converts org.json trees into plain Java collections. Objects become HashMaps and arrays become
 * ArrayLists, recursively at any depth. Scalars and JSONObject.NULL values nested inside are kept
 * as they are. toMap is the entry point and returns an empty map when given the JSONObject.NULL
 * sentinel itself.
 */
package com.ap.android.trunk.sdk.ad.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        // Reference check against the JSONObject.NULL sentinel; for it the freshly made empty map
        // is returned.
        if (object != JSONObject.NULL) {
            map = objectToMap(object);
        }
        return map;
    }

    private static Map<String, Object> objectToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object val = object.get(key);
            // Nested arrays and objects are converted recursively, so the result holds no org.json
            // container types.
            if (val instanceof JSONArray) {
                val = arrayToList(((JSONArray) val));
            } else if (val instanceof JSONObject) {
                val = objectToMap((JSONObject) val);
            }
            map.put(key, val);
        }
        return map;
    }

    private static List<Object> arrayToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object val = array.get(i);
            if (val instanceof JSONArray) {
                val = arrayToList((JSONArray) val);
            } else if (val instanceof JSONObject) {
                val = objectToMap((JSONObject) val);
            }
            list.add(val);
        }

        return list;
    }
}
