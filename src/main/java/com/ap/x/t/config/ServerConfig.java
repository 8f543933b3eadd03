/*
 * Chooses the server base URL: a host from app meta-data wins when present, otherwise environment
 * picks among fixed hosts.
 */
package com.ap.x.t.config;

import com.ap.android.trunk.sdk.core.utils.ApiClient;
import com.ap.x.t.others.AppContextHolder;

public class ServerConfig {

    /**
     * 应用 meta-data：本机上的服务地址 (如 http://127.0.0.1:8080/xt)，设置后代替下面的地址
     */
    private static final String LOCAL_SERVER_HOST_META_KEY = "com.ap.x.t.LOCAL_SERVER_HOST";

    /**
     * Read by getBaseUrl without the lock that resetEnvironment takes; any value outside 0 to 2
     * falls back to the same host as 0.
     */
    public static int environment = 0; // 0: online, 1: lab, 2: SG online

    public static synchronized void resetEnvironment() {

        environment = 0;
    }

    public static String getBaseUrl() {
        // A null result means no local override, so the switch on environment decides.
        String local = ApiClient.readLocalHost(AppContextHolder.context, LOCAL_SERVER_HOST_META_KEY);
        if (local != null) {
            return local;
        }

        switch (environment) {

            case 0:
                return "https://api.example";

            case 1:
                return "http://10.8.121.119:8888";

            case 2:
                return "https://api-intl.example";

            default:
                break;
        }
        return "https://api.example";
    }
}
