/*
 * Looks up facts about an installed package by its package name through PackageManager. Each
 * lookup wraps the query in a try block, logs any caught failure as a warning and returns a
 * fallback. The fallback is null for the icon, version name, label and permissions, -1 for the
 * version code and 0 for the install and update times. isInstalled builds on getVersionName, so it
 * is only as reliable as that lookup.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class InstalledAppInfo {
	private static final String TAG = "InstalledAppInfoHandler";

	public static Drawable getAppIcon(Context context, String pkg) {
		PackageManager pm = context.getPackageManager();
		Drawable ret = null;
		try {
			// Flag 0 asks for the basic ApplicationInfo only, which is enough to load the icon.
			ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, 0);
			ret = applicationInfo.loadIcon(pm);
		} catch (NameNotFoundException e) {
			LogUtils.w(TAG, e.toString());
		}
		return ret;
	}

	public static String getVersionName(Context context, String pkg) {
		String ret = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
			ret = packageInfo.versionName;
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
		}
		return ret;
	}

	public static String getAppLabel(Context context, String pkg) {
		String ret = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
			// loadLabel returns a CharSequence; if it is not a String, the cast throws and the
			// catch turns the result into null.
			ret = (String) packageInfo.applicationInfo.loadLabel(packageManager);
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
		}
		return ret;
	}

	public static int getVersionCode(Context context, String pkg) {
		// A result of -1 is how callers can tell the lookup failed, since the catch leaves it
		// unchanged.
		int ret = -1;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
			ret = packageInfo.versionCode;
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
		}
		return ret;
	}

	private static String[] getRequestedPermissions(Context context, String pkg) {
		String[] ret = null;
		try {
			PackageManager pm = context.getPackageManager();
			// GET_PERMISSIONS is required here; without it, requestedPermissions is not filled in.
			PackageInfo packageInfo = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
			ret = packageInfo.requestedPermissions;
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
		}
		return ret;
	}

	@SuppressLint("NewApi")
	private static long getFirstInstallTime(Context context, String pkg) {
		long ret = 0;
		// firstInstallTime exists only from API level 9, so older systems get 0.
		if (Build.VERSION.SDK_INT >= 9) {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
				ret = packageInfo.firstInstallTime;
			} catch (NameNotFoundException e) {
				LogUtils.w(TAG, e.toString());
			}
		}
		return ret;
	}

	@SuppressLint("NewApi")
	private static long getLastUpdateTime(Context context, String pkg) {
		long ret = 0;
		// The same API level 9 guard applies to lastUpdateTime.
		if (Build.VERSION.SDK_INT >= 9) {
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(pkg, 0);
				ret = packageInfo.lastUpdateTime;
			} catch (NameNotFoundException e) {
				LogUtils.w(TAG, e.toString());
			}
		}
		return ret;
	}

	private static boolean isInstalled(Context context, String pkg) {
		// The package counts as installed exactly when getVersionName returns non-null.
		return getVersionName(context, pkg) != null;
	}

}
