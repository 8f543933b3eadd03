/*
 * Classifies the active network: 0 when nothing is connected or the lookup throws, 2 for Wi-Fi, 1
 * for mobile data, and 3 for any other connected type.
 */
package com.ap.x.t.ipc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityUtils {

    /**
     * 0 no network, 1 mobile, 2 Wi-Fi, 3 other.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A missing ConnectivityManager, no active network and a network that exists but is
            // not connected all count as 0.
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2;
            }
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 3;
        } catch (Exception e) {
            return 0;
        }
    }
}
