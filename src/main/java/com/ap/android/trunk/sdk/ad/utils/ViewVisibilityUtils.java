/*
 * Decides whether a view counts as visible: isViewVisible asks getVisibilityCode for a bit code
 * and reports visible only when it is zero. The code gets bit 4 when the screen is off, read
 * through reflection on PowerManager's isScreenOn. Only if the screen is on is View.isShown
 * checked, adding bit 1 when the view or an ancestor is not shown. Any throwable along the way,
 * including reflection failures, is logged and makes the view count as not visible.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.View;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * View 可见性检测工具类
 */
public final class ViewVisibilityUtils {

	private static final String TAG = "ViewVisibleCheckerUtils";

	public static boolean isViewVisible(View view) {
		try {
			boolean visible = true;
			int visibleState = getVisibilityCode(view);

			/**
			 * 按照优先级进行检查
			 */
			if (visibleState != 0) {
				visible = false;
			}
			return visible;
		} catch (Throwable t) {
			LogUtils.w(TAG, "isExposuredStateValid", t);
		}
		return false;
	}

	private static int getVisibilityCode(View view) throws Throwable {
		int visibleState = 0;

		/**
		 * 检查屏幕状态
		 */
		boolean screenOn = ViewVisibilityUtils.isScreenOn(view.getContext());
		if (!screenOn) {
			// Screen state is checked first: once this bit is set the shown check is skipped, so
			// the result is 4 and never 5.
			visibleState |= 4;
		}

		/**
		 * 上一步屏幕可用后才进行 View 的显示状态检查
		 */
		if (visibleState == 0) {
			/**
			 * view 自身的 isShown() 结果受父布局的 visibility 状态影响
			 */
			boolean shown = ViewVisibilityUtils.isViewShown(view);
			if (!shown) {
				visibleState |= 1;
			}
		}
		return visibleState;
	}

	private static boolean hasVisibleArea(View view) {
		if (view == null) {
			return false;
		}
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view.getParent() == null) {
			return false;
		}
		if (!view.hasWindowFocus()) {
			return false;
		}
		Rect rect = new Rect();
		if (!view.getGlobalVisibleRect(rect)) {
			return false;
		}
		// Widening to long before multiplying keeps a large width times height from overflowing
		// int; a zero width or height gives area 0 and fails.
		long area = (long) view.getHeight() * (long) view.getWidth();
		if (area <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * 亮屏为 True
	 *
	 * @param c
	 * @return boolean
	 * @throws Throwable
	 */
	private static boolean isScreenOn(Context c) throws Throwable {
		PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
		Method method = null;
		if (pm != null) {
			method = pm.getClass().getMethod("isScreenOn");
		}

		// Stays false when no power service is returned, so a missing service reads as screen off
		// and the view as not visible.
		Boolean screenOn = false;
		if (method != null) {
			screenOn = (Boolean) method.invoke(pm);
		}
		return screenOn;
	}

	/**
	 * 是否显示，结果受父布局的 visibility 状态影响
	 *
	 * @param v
	 * @return boolean
	 */
	private static boolean isViewShown(View v) {

		return (v != null && v.isShown());
	}
}
