/*
 * Reads package metadata, activities included, from an APK file path without installing it, then
 * sets the application info's source paths to that same file path.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ap.android.trunk.sdk.core.utils.LogUtils;

public final class ApkInfoUtils {
	private static final String TAG = "UninstalledAppInfoHandler";

	public static PackageInfo getArchiveInfo(Context ctx, String apkBagName) {
		if (apkBagName == null || apkBagName.equals("")) {
			return null;
		}
		PackageInfo packageInfo = null;
		try {
			PackageManager pm = ctx.getPackageManager();
			int flags = PackageManager.GET_ACTIVITIES;
			packageInfo = pm.getPackageArchiveInfo(apkBagName, flags);
			// getPackageArchiveInfo returns null for an unparsable file, so this dereference
			// throws, the catch logs it, and the method returns null.
			packageInfo.applicationInfo.publicSourceDir = apkBagName;
			packageInfo.applicationInfo.sourceDir = apkBagName;
		} catch (Exception e) {
			LogUtils.w(TAG, e.toString());
		}
		return packageInfo;
	}
}
