/*
 * Process-wide registry of ad SDK wrappers built from a JSON asset. The first init call reads the
 * asset, stores one AdBean per ad_name, and asks each bean for its AdSDK. The get* methods turn a
 * configured SDK name into a wrapper of the requested ad type, using the class name the bean holds
 * for that type. Every getter returns a no-op fallback from AdWrapperFallbacks when the name is
 * unknown or creation throws or yields null, so callers never get null. getInstance returns null
 * until init has run.
 */
package com.ap.android.trunk.sdk.core.base.ad;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.Tools;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:广告统一管理类. 用户单例模式
 *
 */
@Keep
public class AdManager {
	/**
	 * 存有广告SDK基本信息的json格式配置的资源文件名
	 */
	private static final String AD_CONFIG = "ad_config.appic";

	private static final String TAG = "AD_MANAGER";

	/**
	 * volatile so that the double-checked locking in init hands other threads a fully built
	 * instance.
	 */
	private static volatile AdManager instance; // 私有实例

	/**
	 * Keyed by ad_name from the config; a repeated name replaces the earlier entry.
	 */
	private HashMap<String, AdBean> adBeanMap = new HashMap<>(5);

	/**
	 * Holds only beans whose createSdk returned non-null without throwing; its keys match
	 * adBeanMap.
	 */
	private HashMap<String, AdSDK> sdkMap = new HashMap<>();

	/**
	 * Only the first call builds the manager and parses the config; later calls return that
	 * instance and ignore their context.
	 */
	public static AdManager init(Context context) {
		if (instance == null) {
			synchronized (AdManager.class) {
				if (instance == null) {
					instance = new AdManager(context);
				}
			}
		}
		return instance;
	}

	private AdManager(Context context) {
		parserConfig(context, AD_CONFIG);
	}

	public static AdManager getInstance() {
		return instance;
	}

	/**
	 * 解析配置文件的内容变化成bean对象
	 *
	 * @param configFileName 配置文件名
	 */
	private void parserConfig(Context context, String configFileName) {

		String configString = Tools.readAssetsFile(context, configFileName);
		// A missing or empty asset leaves both maps empty, so every getter falls back to its no-op
		// wrapper.
		if (TextUtils.isEmpty(configString)) {
			LogUtils.i(TAG, "ad_config.appic context is empty.");
			return;
		}

		LogUtils.v(TAG, "ad config content : " + configString);

		adBeanMap.clear();

		try {
			JSONObject parser = new JSONObject(configString);
			JSONArray adArray = parser.getJSONArray("ads");// 获取到Json

			for (int i = 0; i < adArray.length(); i++) {
				// Each entry must be a JSON object; otherwise the cast throws ClassCastException,
				// which the JSONException catch below does not handle.
				JSONObject adJsonObject = (JSONObject) adArray.get(i);
				String adName = adJsonObject.optString("ad_name");
				String adDesc = adJsonObject.optString("desc");
				String version = adJsonObject.optString("version");

				AdBean adBean = new AdBean();

				adBean.wrappedSdkName = adName;

				// class_names and its ad_banner key are required. If either is missing, a
				// JSONException ends the loop, keeps the entries already added, and skips
				// parseBeanMap, so sdkMap stays empty.
				JSONObject classNamesJsonObject = adJsonObject.getJSONObject("class_names");

				adBean.appId = classNamesJsonObject.getString("ad_banner").trim();
				// Each ad type's class name goes into a differently named bean field:
				// ad_interstitial into weight, ad_native into placementId, ad_splash into
				// videoKey, ad_video into nativeKey, ad_sdk into className, with ad_banner in
				// appId above. The matching getters read these same fields.
				adBean.weight = classNamesJsonObject.optString("ad_interstitial").trim();
				adBean.placementId = classNamesJsonObject.optString("ad_native").trim();
				adBean.videoKey = classNamesJsonObject.optString("ad_splash").trim();
				adBean.nativeKey = classNamesJsonObject.optString("ad_video").trim();
				adBean.className = classNamesJsonObject.optString("ad_sdk").trim();

				adBeanMap.put(adName, adBean);
			}

			// Runs only after every entry has parsed, so SDK objects are created from the complete
			// bean map.
			parseBeanMap();

		} catch (JSONException e) {
			LogUtils.w(TAG, e.toString());
		}
	}

	public static boolean exists(Context context) {
		return Tools.exists(context, AD_CONFIG);
	}

	/**
	 * 根据bean的对象获取AdSDK的内容
	 */
	private void parseBeanMap() {
		if (adBeanMap == null) {
			return;
		}
		Set<String> ketSet = adBeanMap.keySet();
		for (String key : ketSet) {
			AdBean bean = adBeanMap.get(key);
			AdSDK adSdk = null;
			try {
				// A bean whose SDK creation throws is logged and left out of sdkMap, so getAdSDK
				// serves NoWrapSDK for that name.
				adSdk = bean.createSdk();
			} catch (Exception e) {
				LogUtils.w(TAG, "error occured while inivoking bean#getADSDK", e);
			}

			if (adSdk != null) {
				sdkMap.put(key, adSdk);
			} else {
				LogUtils.w(TAG, "getAdSDK() is null ! key : " + key);
			}
		}
	}

	/**
	 * 获取指定广告SDK的视频广告对象，不支持或创建失败时返回空实现
	 *
	 * @param type 配置中的广告SDK名
	 * @return 视频广告实例
	 */
	public AdVideo getAdVideo(String type) {
		AdVideo adVideo = null;
		// The video class name comes from nativeKey, which the parser fills from
		// class_names.ad_video. A class that is not an AdVideo fails the cast inside the try and
		// also ends in NoWrapVideo.
		if (adBeanMap.containsKey(type)) {
			String className = adBeanMap.get(type).nativeKey;
			String wrappedSdkName = adBeanMap.get(type).wrappedSdkName;
			try {
				adVideo = (AdVideo) AdBean.createAd(className, wrappedSdkName);
			} catch (Exception e) {
				LogUtils.w(TAG, e.toString());
				adVideo = new AdWrapperFallbacks.NoWrapVideo();
			}
		} else {
			LogUtils.v(TAG, type + "暂不支持该类型广告");
			adVideo = new AdWrapperFallbacks.NoWrapVideo();
		}
		// createAd gives null rather than throwing when the class is missing
		if (adVideo == null) {
			adVideo = new AdWrapperFallbacks.NoWrapVideo();
		}
		return adVideo;
	}

	/**
	 * Same three-way fallback as getAdVideo, reading the banner class name from appId.
	 */
	public AdBanner getAdBanner(String type) {
		AdBanner adBanner = null;
		if (adBeanMap.containsKey(type)) {
			String className = adBeanMap.get(type).appId;
			String wrappedSdkName = adBeanMap.get(type).wrappedSdkName;
			try {
				adBanner = (AdBanner) AdBean.createAd(className, wrappedSdkName);
			} catch (Exception e) {
				LogUtils.w(TAG, e.toString());
				adBanner = new AdWrapperFallbacks.NoWrapBanner();
			}
		} else {
			LogUtils.v(TAG, type + "暂不支持该类型广告");
			adBanner = new AdWrapperFallbacks.NoWrapBanner();
		}
		if (adBanner == null) {
			adBanner = new AdWrapperFallbacks.NoWrapBanner();
		}
		return adBanner;
	}

	/**
	 * Reads the interstitial class name from weight and falls back to NoWrapInterstitial in the
	 * same three cases.
	 */
	public AdInterstitial getAdInterstitial(String type) {
		AdInterstitial adInstert = null;
		if (adBeanMap.containsKey(type)) {
			String className = adBeanMap.get(type).weight;
			String wrappedSdkName = adBeanMap.get(type).wrappedSdkName;
			try {
				adInstert = (AdInterstitial) AdBean.createAd(className, wrappedSdkName);
			} catch (Exception e) {
				LogUtils.w(TAG, e.toString());
				adInstert = new AdWrapperFallbacks.NoWrapInterstitial();
			}
		} else {
			LogUtils.v(TAG, type + "暂不支持该类型广告");
			adInstert = new AdWrapperFallbacks.NoWrapInterstitial();
		}
		if (adInstert == null) {
			adInstert = new AdWrapperFallbacks.NoWrapInterstitial();
		}
		return adInstert;
	}

	/**
	 * Reads the native class name from placementId.
	 */
	public AdNative getAdNative(String type) {
		AdNative adNative = null;
		if (adBeanMap.containsKey(type)) {
			String className = adBeanMap.get(type).placementId;
			String wrappedSdkName = adBeanMap.get(type).wrappedSdkName;
			try {
				adNative = (AdNative) AdBean.createAd(className, wrappedSdkName);
			} catch (Exception e) {
				LogUtils.w(TAG, e.toString());
				adNative = new AdWrapperFallbacks.NoWrapNative();
			}
		} else {
			LogUtils.v(TAG, type + "暂不支持该类型广告");
			adNative = new AdWrapperFallbacks.NoWrapNative();
		}
		if (adNative == null) {
			adNative = new AdWrapperFallbacks.NoWrapNative();
		}
		return adNative;
	}

	/**
	 * Reads the splash class name from videoKey.
	 */
	public AdSplash getAdSplash(String type) {
		AdSplash adSplash = null;
		if (adBeanMap.containsKey(type)) {
			String className = adBeanMap.get(type).videoKey;
			String wrappedSdkName = adBeanMap.get(type).wrappedSdkName;
			try {
				adSplash = (AdSplash) AdBean.createAd(className, wrappedSdkName);
			} catch (Exception e) {
				LogUtils.w(TAG, e.toString());
				adSplash = new AdWrapperFallbacks.NoWrapSplash();
			}
		} else {
			LogUtils.v(TAG, type + "暂不支持该类型广告");
			adSplash = new AdWrapperFallbacks.NoWrapSplash();
		}
		if (adSplash == null) {
			adSplash = new AdWrapperFallbacks.NoWrapSplash();
		}
		return adSplash;
	}

	/**
	 * Returns the instance cached at parse time, so repeated calls share one AdSDK per name; an
	 * unknown name gets a new NoWrapSDK built with that name.
	 */
	public AdSDK getAdSDK(String type) {
		AdSDK adSDK = null;
		if (sdkMap.containsKey(type) && sdkMap.get(type) != null) {
			adSDK = sdkMap.get(type);
		} else {
			LogUtils.i(TAG, type + "暂不支持该sdk");
			adSDK = new AdWrapperFallbacks.NoWrapSDK(type);
		}
		return adSDK;
	}
}
