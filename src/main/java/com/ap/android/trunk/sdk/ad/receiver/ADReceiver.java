/*
 * Lets a debug broadcast change APBaseAD.platformListCache, the shared map from an ad type to the
 * list of ad platforms it may use. onReceive reads the intent's data uri and acts only when its
 * scheme is modify. The authority names the ad type, or is clear to drop entries, and the first
 * path segment carries the value. processUri applies the same rules to a uri passed in directly.
 */
package com.ap.android.trunk.sdk.ad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 广告调试广播接收器
 */
public class ADReceiver extends BroadcastReceiver {
    private static final String TAG = "ADReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i(TAG, "onReceive...");
        Uri u = intent.getData();
        if (u != null) {
            LogUtils.i(TAG, "delivered uri is :" + u);
            String scheme = u.getScheme();
            List<String> pathSegments = u.getPathSegments();
            String authority = u.getAuthority();
            // A missing authority stays null and is then skipped by the empty-string check, so
            // nothing changes.
            String ad_type = authority != null ? authority.trim() : null;
            LogUtils.i(TAG, String.format("scheme: %s, pathSegments: %s, authority: %s", scheme, pathSegments, ad_type));

            if (scheme.equals("modify")) {
                if (ad_type != null && !ad_type.equals("")) {
                    if (ad_type.equals("clear")) {    //if ad_type==clear, it means clear the debug supported ad platform settings.
                        if (pathSegments == null || pathSegments.size() == 0 || (pathSegments.size() == 1 && pathSegments.get(0).equals("all"))) {
                            LogUtils.i(TAG, "clear all debug supported ad platform settings.");
                            APBaseAD.platformListCache.clear();  // remove all debug settings caches
                        }
                        if (pathSegments.size() == 1 && !pathSegments.get(0).equals("all")) {
                            LogUtils.i(TAG, String.format("remove adType: %s's debug supported ad platform setting.", pathSegments.get(0)));
                            APBaseAD.platformListCache.remove(pathSegments.get(0));
                        }
                    } else {
                        if (pathSegments != null && pathSegments.size() != 0) {
                            List<String> platforms = Arrays.asList(pathSegments.get(0).split(","));
                            LogUtils.i(TAG, String.format("set adType: %s's support ad platforms: %s", ad_type, platforms));
                            // put replaces any list already set for this ad type.
                            APBaseAD.platformListCache.put(ad_type, platforms);
                            LogUtils.i(TAG, "debug settings now: " + APBaseAD.platformListCache);
                        } else {
                            return; // invalid settings.
                        }
                    }
                }
            }
        } else {
            LogUtils.i(TAG, "this broadcast has no data delivered, ignore.");
        }
    }

    /**
     * Takes the uri itself rather than an intent, so there is no branch for a broadcast with no
     * data.
     */
    private static void processUri(Uri uri) {
        LogUtils.i(TAG, "delivered uri is :" + uri);
        String scheme = uri.getScheme();
        List<String> pathSegments = uri.getPathSegments();
        String ad_type = uri.getAuthority().trim();
        LogUtils.i(TAG, String.format("scheme: %s, pathSegments: %s, authority: %s", scheme, pathSegments, ad_type));

        if (scheme.equals("modify")) {
            if (ad_type != null && !ad_type.equals("")) {
                if (ad_type.equals("clear")) {
                    if (pathSegments == null || pathSegments.size() == 0 || (pathSegments.size() == 1 && pathSegments.get(0).equals("all"))) {
                        LogUtils.i(TAG, "clear all debug supported ad platform settings.");
                        APBaseAD.platformListCache.clear();
                    }
                    if (pathSegments.size() == 1 && !pathSegments.get(0).equals("all")) {
                        LogUtils.i(TAG, String.format("remove adType: %s's debug supported ad platform setting.", pathSegments.get(0)));
                        APBaseAD.platformListCache.remove(pathSegments.get(0));
                    }
                } else {
                    if (pathSegments != null && pathSegments.size() != 0) {
                        List<String> platforms = Arrays.asList(pathSegments.get(0).split(","));
                        LogUtils.i(TAG, String.format("set adType: %s's support ad platforms: %s", ad_type, platforms));
                        APBaseAD.platformListCache.put(ad_type, platforms);
                        LogUtils.i(TAG, "debug settings now: " + APBaseAD.platformListCache);
                    }
                }
            }
        }
    }
}
