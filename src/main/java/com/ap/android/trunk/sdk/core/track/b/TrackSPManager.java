/*
 * Keeps tracking records as a single JSON array string under the key appic_track, read and written
 * through TrackSPValueHandler's shared preferences. saveItems replaces the whole stored array, and
 * loadItems parses it back into TrackItem objects. The append and add helpers combine the two as
 * load, extend, then save. A null context turns writes into no-ops and reads into an empty result.
 */
package com.ap.android.trunk.sdk.core.track.b;

import android.content.Context;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrackSPManager {

	private static final String LOG_TAG = "TrackSPManager";

	private static final String KEY_TRACK_DATA = "appic_track";

	private static final String KEY_DOMAIN = "domain";
	private static final String KEY_CODE = "code";
	private static final String KEY_PAYLOAD = "payload";
	private static final String KEY_TS = "ts";

	/**
	 * 加载数据原始数据，返回字符串格式的json
	 * @param context 上下文
	 * @return 字符串格式的已上报的所有数据
	 */
	private static String loadRawJson(Context context) {
		if (context == null) {
			// Both a null context and an absent key give the empty array text, so a first load
			// parses to no items.
			return "[]";
		}
		return TrackSPValueHandler.getString(context, KEY_TRACK_DATA, "[]");
	}

	/**
	 * 保存上报数据
	 * @param context 上下文
	 * @param items 本次保存的上报状态码
	 */
	public static void saveItems(Context context, List<TrackItem> items) {
		if (context == null) {
			return;
		}

		// Builds a fresh array from items alone, so anything stored before is overwritten rather
		// than extended.
		JSONArray jsonArray = new JSONArray();
		for (TrackItem item : items) {
			String payload = item.payload;
			String code = item.code;
			String domain = item.domain;
			String timeStamp = item.timestamp;
			try {
				JSONObject obj = new JSONObject();
				obj.put(KEY_PAYLOAD, payload);
				obj.put(KEY_CODE, code);
				obj.put(KEY_DOMAIN, domain);
				obj.put(KEY_TS, timeStamp);
				jsonArray.put(obj);
			} catch (Exception e) {
				LogUtils.w(LOG_TAG, e.toString());
			}
		}
		TrackSPValueHandler.putString(context, KEY_TRACK_DATA, jsonArray.toString());
	}

	/**
	 * 清除上报的数据
	 * @param context 上下文
	 */
	private static void clearStore(Context context) {
		if (context == null) {
			return;
		}
		// Writes the empty array text rather than removing the key, which loadItems parses as zero
		// items.
		TrackSPValueHandler.putString(context, KEY_TRACK_DATA, "[]");
	}

	/**
	 * 获取已上报数据
	 * @param context 上下文
	 * @return Track Item列表
	 */
	public static List<TrackItem> loadItems(Context context) {
		List<TrackItem> items = new ArrayList<TrackItem>();
		if (context == null) {
			return items;
		}
		String jsonStr = loadRawJson(context);
		if (jsonStr != null) {
			try {
				JSONArray array = new JSONArray(jsonStr);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					// A missing key reads as null, as saveItems omits keys whose value is null.
					String code = object.optString(KEY_CODE, null);
					String domain = object.optString(KEY_DOMAIN, null);
					String payload = object.optString(KEY_PAYLOAD, null);
					String ts = object.optString(KEY_TS, null);

					TrackItem item = new TrackItem();
					item.code = code;
					item.payload = payload;
					item.domain = domain;
					item.timestamp = ts;
					items.add(item);
				}
			} catch (Exception e) {
				LogUtils.w(LOG_TAG, e.toString());
				// Stored data that fails to parse is wiped, so the next load starts clean; items
				// read before the failure are still returned.
				clearAll(context);
			}
		}
		return items;
	}

	/**
	 * 将数据追加到已有数据，进行存储上报数据
	 * @param context 上下文
	 * @param items 待处理的已上报Track Item
	 */
	private static void appendItems(Context context, List<TrackItem> items) {
		if (context == null) {
			return;
		}
		// The whole stored array is read and rewritten for one call, so the cost grows with the
		// number of stored items.
		List<TrackItem> origItems = loadItems(context);
		origItems.addAll(items);
		saveItems(context, origItems);
	}

	private static void addItem(Context context, TrackItem item) {
		if (context == null) {
			return;
		}
		List<TrackItem> origItems = loadItems(context);
		origItems.add(item);
		saveItems(context, origItems);
	}

	/**
	 * @param context 上下文
	 * 清除所有上报数据
	 */
	public static void clearAll(Context context) {
		LogUtils.i(LOG_TAG, "clear all data...");
		if (context == null) {
			return;
		}
		clearStore(context);
	}

}
