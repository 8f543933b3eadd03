/*
 * Recursively converts nested Maps and Lists into org.json objects and arrays. toJsonObject and
 * toJsonArray call each other: a Map becomes a JSONObject, a List becomes a JSONArray, and any
 * other value is stored as it is. A key whose value JSONObject rejects is logged and left out.
 * parseJsonObject parses a string and falls back to an empty object when the text is invalid.
 */
package com.ap.android.trunk.sdk.core.utils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder {
	private static final String TAG = "JSONBuilder";

	private JsonBuilder() {
	}

	/**
	 * 根据map生成json对象，不支持基本类型的数组
	 *
	 *
	 * @param map
	 *            map对象
	 * @return json对象
	 */
	@SuppressWarnings("unchecked")
	private static JSONObject toJsonObject(Map<String, Object> map) {
		Set<String> keys = map.keySet();

		JSONObject ret = new JSONObject();
		for (String key : keys) {
			Object value = map.get(key);
			// The three checks are mutually exclusive, so each value takes exactly one branch;
			// JSONObject.put rejects values such as NaN, and those keys are logged and skipped.
			if (!(value instanceof List<?>) && !(value instanceof Map<?, ?>)) {
				try {
					ret.put(key, value);
				} catch (JSONException e) {
					LogUtils.w(TAG, "", e);
				}
			}
			if (value instanceof List<?>) {
				try {
					ret.put(key, JsonBuilder.toJsonArray((List<?>) value));
				} catch (JSONException e) {
					LogUtils.w(TAG, "", e);
				}
			}
			if (value instanceof Map<?, ?>) {
				try {
					ret.put(key, JsonBuilder.toJsonObject((Map<String, Object>) value));
				} catch (JSONException e) {
					LogUtils.w(TAG, "", e);
				}
			}
		}

		return ret;
	}

	/**
	 * 根据list生成json数组
	 *
	 * @param list
	 *            数组数据
	 * @return JSON数组对象
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static JSONArray toJsonArray(List<?> list) {
		JSONArray ret = new JSONArray();
		// An empty list yields an empty array without inspecting any element.
		if (list.size() == 0)
			return ret;

		// Only the first element's type is checked, and it decides how every element is converted;
		// for example, if it is a Map, each element is treated as a Map.
		Object first = list.get(0);
		if (first instanceof Map<?, ?>) {
			List<Map> mapList = (List<Map>) list;
			for (Map<String, Object> map : mapList) {
				ret.put(JsonBuilder.toJsonObject(map));
			}
		}

		if (first instanceof List<?>) {
			List<List> longList = (List<List>) list;
			for (List<?> lst : longList) {
				ret.put(JsonBuilder.toJsonArray(lst));
			}
		}

		if (!(first instanceof Map<?, ?>) && !(first instanceof List<?>)) {
			List<Object> items = (List<Object>) list;
			for (Object item : items) {
				ret.put(item);
			}
		}

		return ret;
	}

	/**
	 * 将字符串解析成json对象，当字符串非法时，选择返回空json对象
	 *
	 * @param json
	 *            json字符串
	 * @return json 对象
	 */
	private static JSONObject parseJsonObject(String json) {
		JSONObject ret = null;
		try {
			ret = new JSONObject(json);
		} catch (JSONException e) {
			LogUtils.w(TAG, "", e);
			try {
				// This fallback lets callers get an empty object instead of null for invalid
				// input.
				ret = new JSONObject("{}");
			} catch (JSONException e1) {
				LogUtils.w(TAG, "", e1);
			}
		}
		return ret;
	}
}
