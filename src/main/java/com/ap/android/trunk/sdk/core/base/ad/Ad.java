/*
 * Base wrapper around one third-party SDK's ad object. Each public lifecycle method calls a
 * protected real* hook inside try/catch, logs any exception, and reports it to the listener with
 * an AD_RESULT_* code instead of throwing. create must run first, because it stores the listener
 * that the other wrappers report failures to. The hooks default to doing nothing or returning
 * null/false, so a subclass overrides only what its ad type supports.
 */
package com.ap.android.trunk.sdk.core.base.ad;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;

import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Map;

/**
 * 所有网络广告的抽象基类
 *
 */
@Keep
public abstract class Ad {

	protected final static String TAG = "AdWrap";

	/**
	 * Event codes sit in the 10000 range, the show, load and view sub-errors near 100021,
	 * landing-page and backgrounding events in the 200000 range, and error categories in the
	 * 600000 range.
	 */
	public final static int AD_RESULT_SUCCESS = 10000;
	public final static int AD_RESULT_SHOW = 10001;
	public final static int AD_RESULT_ERROR = 10002;
	public final static int AD_RESULT_LOAD = 10003;
	public final static int AD_RESULT_SHOW_ERROR = 100021;
	public final static int AD_RESULT_LOAD_ERROR = 100022;
	public final static int AD_RESULT_GET_VIEW_ERROR = 100023;
	public final static int AD_RESULT_READY = 10004;
	public final static int AD_RESULT_CLICKED = 10005;
	public final static int AD_RESULT_CLOSE = 10006;
	public final static int AD_RESULT_VIDEO_PLAY_COMPLETE = 10007;
	public final static int AD_RESULT_VIDEO_PLAY_ERROR = 10008;
	public final static int AD_RESULT_VIDEO_PLAY_CLOSE = 10009;
	public final static int AD_RESULT_VIDEO_PLAY_START = 10010;
	public final static int AD_RESULT_VIDEO_PLAY_PAUSE = 10011;
	public final static int AD_RESULT_VIDEO_SKIP = 10012;
	public final static int AD_RESULT_VIDEO_CONTINUE_PLAY = 10016;
	public final static int AD_RESULT_DOWNLOAD_READY = 10013;
	public final static int AD_RESULT_DOWNLOAD_FINISHED = 10014;
	public final static int AD_RESULT_TIME_COUNT_DOWN = 10015;
	public final static int AD_RESULT_APP_WILL_ENTER_BACKGROUND = 200001;
	public final static int AD_RESULT_PRESENT_LANDING = 200002;
	public final static int AD_RESULT_DISMISS_LANDING = 200003;
	/**
	 * WRAP设置，被包装的网络广告SDK名。
	 */
	private String wrappedSdkName;
	/**
	 * Null until create runs, so the other wrappers depend on create having been called first.
	 */
	private AdListener listener;

	public final static int AD_ERROR_DEFAULT = 600001;
	public final static int AD_ERROR_VIDEO = 600002;
	public final static int AD_ERROR_DOWNLOADER = 600003;

	interface AdEventListener {
		void onAdSuccess();

	void onAdShow();

	void onAdError();

	void onAdLoad();

	void onAdReady();

	void onAdClicked();

	void onAdClose();

	void onVideoPlayComplete();
	}

	interface AdFullEventListener extends AdEventListener {
		void onVideoPlayError();

		void onVideoPlayClose();

		void onVideoPlayStart();
	}

	interface AdBasicEventListener extends AdEventListener {
		void onTimeCountDown();
	}

	/**
	 * 设置被包装的广告 SDK的名字
	 *
	 * @param wrappedSdkName the wrapped sdk name
	 * @return the ad
	 */
	public Ad setWrappedSdkName(String wrappedSdkName) {
		// Returns this so the call can be chained; in this class the name is read only by the log
		// line in create.
		this.wrappedSdkName = wrappedSdkName;
		return this;
	}

	/**
	 * 初始化插件
	 */
	public abstract void initPlugin();

	/**
	 * The listener is stored before realCreate runs, so it stays in place even when creation
	 * fails; a creation exception is reported as AD_RESULT_ERROR with the exception message.
	 */
	public void create(Context ctx, String placementId, AdListener adListener) {
		LogUtils.i(TAG, "create: wrappedSDKName: " + wrappedSdkName + ", adType: " + this.getClass().getSimpleName() + ", info: " + placementId);
		listener = adListener;
		try {
			realCreate(ctx, placementId, adListener);
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			adListener.onCallback(AD_RESULT_ERROR, e.getMessage());
		}
	}

	/**
	 * 具体的广告SDK都可以用此方法创建广告实例来wrap
	 *
	 * @param ctx      上下文
	 * @param info     创建广告需要的信息
	 * @param listener 用于广告事件的回调
	 * @throws Exception 创建过程中针对具体广告SDK可能造成的潜在风险
	 */
	protected abstract void realCreate(Context ctx, String info, AdListener listener) throws Exception;

	public void loadAd(Map<String, Object> info) {
		try {
			realLoadAd(info);
		} catch (Exception e) {
			// Load failures are logged with the stack trace and reported as AD_RESULT_LOAD_ERROR,
			// which is separate from the generic error code.
			LogUtils.w(TAG, "", e);
			listener.onCallback(AD_RESULT_LOAD_ERROR, e.getMessage());
		}
	}

	protected abstract void realLoadAd(Map<String, Object> info) throws Exception;

	public void showAd() {
		try {
			realShowAd();
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			listener.onCallback(AD_RESULT_SHOW_ERROR, e.getMessage());
		}
	}

	protected void realShowAd() throws Exception {
	}

	/**
	 * Returns null both when the hook has no view and when it throws; only the throwing case also
	 * sends AD_RESULT_GET_VIEW_ERROR.
	 */
	public View getView() {
		try {
			return realGetView();
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			listener.onCallback(AD_RESULT_GET_VIEW_ERROR, e.getMessage());
		}
		return null;
	}

	public View getView(Map<String, Object> info) {
		try {
			return realGetView(info);
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			listener.onCallback(AD_RESULT_GET_VIEW_ERROR, e.getMessage());
		}
		return null;
	}

	protected View realGetView() throws Exception {
		return null;
	}

	protected View realGetView(Map<String, Object> info) throws Exception {
		return null;
	}

	/**
	 * Unlike the other wrappers, a failure here is only logged and never reaches the listener.
	 */
	public void setDeeplinkShowTips(String tips) {
		try {
			realSetDeeplinkShowTips(tips);
		} catch (Exception e) {
			LogUtils.w(TAG, "setDeeplinkShowTips()", e);
		}
	}

	/**
	 * Not wrapped in try/catch, so an exception from realIsReady reaches the caller; the default
	 * hook reports not ready.
	 */
	public boolean isReady() {
		return realIsReady();
	}

	protected void realSetDeeplinkShowTips(String tips) {

	}

	/**
	 * Resume, pause and destroy failures all use the generic AD_RESULT_ERROR code, so the code
	 * alone doesn't tell the listener which lifecycle step failed.
	 */
	public void onResume() {
		try {
			realResume();
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			listener.onCallback(AD_RESULT_ERROR, e.getMessage());
		}
	}

	protected void realResume() throws Exception {

	}

	public void onPause() {
		try {
			realPause();
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			listener.onCallback(AD_RESULT_ERROR, e.getMessage());
		}
	}

	protected void realPause() throws Exception {

	}

	public void destroyAd() {
		try {
			realDestroy();
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
			listener.onCallback(AD_RESULT_ERROR, e.getMessage());
		}
	}

	protected void realDestroy() throws Exception {

	}

	protected boolean realIsReady() {
		return false;
	}
}
