/*
 * Builds a HashMap by pairing keys[i] with values[i]. If the arrays differ in length, for example
 * two keys and three values, it logs an error and returns null. A repeated key keeps the later
 * value.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder {
	private static final String TAG = "MapBuilder";

	
	public static Map<String, Object> buildMap(String[] keys, Object[] values) {
		Map<String, Object> ret = new HashMap<String, Object>();
		if (keys.length != values.length) {
			Log.e(TAG,"key array length NOT equal value array length, please check");
			return null;
		}
		
		for (int i=0;i<keys.length;i++) {
			ret.put(keys[i], values[i]);
		}
		return ret;
	}
	
}
