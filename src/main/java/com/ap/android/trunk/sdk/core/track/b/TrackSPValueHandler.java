package com.ap.android.trunk.sdk.core.track.b;

import android.content.Context;
import android.content.SharedPreferences;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

/**
 * 对状态码及数据进行存储到SP中
 */
public final class TrackSPValueHandler {

	public static final String SP_NAME = "excellent_appic_sdk_track";

	private static final String LOG_TAG = "TrackSPValueHandler";

	/**
	 * 存储：上报状态码及数据
	 * @param context 上下文
	 * @param key 键
	 * @param val 值
	 */
	public static final void putString(Context context, String key, String val) {
		try {
			// commit() writes synchronously. Any failure is logged and swallowed, so callers
			// cannot tell whether the value was stored.
			SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, val);
			editor.commit();
		} catch (Exception e) {
			LogUtils.w(LOG_TAG, e.toString());
		}
	}

	/**
	 * 读取上报的状态码及数据
	 * @param context 上下文
	 * @param key  键
	 * @param defaultVal 默认值
	 * @return 上报的状态码及数据
	 */
	public static final String getString(Context context, String key, String defaultVal) {
		try {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			// On any exception the caller's default is returned instead.
			return sp.getString(key, defaultVal);
		} catch (Exception e) {
			LogUtils.w(LOG_TAG, e.toString());
		}
		return defaultVal;
	}
}
