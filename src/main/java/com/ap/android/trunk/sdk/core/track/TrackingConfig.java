/*
 * Reads tracking settings out of one JSON object that loadFromLocal gets from CoreUtils under the
 * name TrackingConfig, along with the MD5 held by APConfig. Each getter looks its key up again on
 * every call, so nothing is cached. Enable flags count as on only for the integer 1. String API
 * names fall back to built-in defaults when the lookup yields null, and count or interval settings
 * fall back when zero or negative. Firebase values sit in a second JSON object, stored as a string
 * and parsed anew by getFirebaseConfig for each getter.
 */
package com.ap.android.trunk.sdk.core.track;

import android.content.Context;

import com.ap.android.trunk.sdk.core.utils.APConfig;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.JSONUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingConfig extends APConfig {

    public static final String TRACKING_CONFIG_NAME = "TrackingConfig";

    private static final String LOG_TAG = "TrackConfig";

    private static final String API_REPORT_DEFAULT = "api_6001";

    private static final String API_TIMESYNC_DEFAULT = "api_6002";

    private static final int DEFAULT_REPORT_STATUS_SIZE = 50;

    private static final int DEFAULT_REPORT_INTERVAL = 10;

    /**
     * Keeps the object and hash exactly as given; with both constructors private, the way in from
     * outside is loadFromLocal.
     */
    private TrackingConfig(JSONObject configObject, String configMD5) {
        super(configObject, configMD5);
    }

    /**
     * Copies out the object and MD5 of a generic APConfig so the loaded config gains the typed
     * getters.
     */
    private TrackingConfig(APConfig config) {
        this(config.getConfigObject(), config.getConfigMD5());
    }

    public static TrackingConfig loadFromLocal(Context context) {
        return new TrackingConfig(
                CoreUtils.loadConfigFromLocal(context, TRACKING_CONFIG_NAME));
    }

    private boolean isTrackingEnabled() {
        // Only the integer 1 means on; 0, 2 or any other value reads as off, and the other enable
        // checks follow the same rule.
        if (JSONUtils.getInt(getConfigObject(), "tracking") == 1) {
            return true;
        }
        return false;
    }

    private boolean isTdEnabled() {
        if (JSONUtils.getInt(getConfigObject(), "tracking_td") == 1) {
            return true;
        }
        return false;
    }

    private boolean isBugEnabled() {
        if (JSONUtils.getInt(getConfigObject(), "tracking_bug") == 1) {
            return true;
        }
        return false;
    }

    public String getBugServer() {
        // Paired with getBugAppKey, this supplies the server that TrackInvoker passes to Countly
        // init when bug reporting is on.
        return JSONUtils.getString(getConfigObject(), "tracking_bug_server");
    }

    public String getBugAppKey() {
        return JSONUtils.getString(getConfigObject(), "tracking_bug_key");
    }

    private String getTdId() {
        return JSONUtils.getString(getConfigObject(), "tracking_td_id");
    }

    private String getReportApi() {
        String api = JSONUtils.getString(getConfigObject(), "tracking_report_api");
        // A null lookup gives the default; an empty string is not null and is returned as it is.
        return api == null ? API_REPORT_DEFAULT : api;
    }

    private String getTimesyncApi() {
        String api = JSONUtils.getString(getConfigObject(), "tracking_timesync_api");
        return api == null ? API_TIMESYNC_DEFAULT : api;
    }

    private int getReportStatusSize() {
        int size = JSONUtils.getInt(getConfigObject(), "tracking_report_status_size");
        // For example, a stored 0 or -5 gives 50, while 20 gives 20.
        return size <= 0 ? DEFAULT_REPORT_STATUS_SIZE : size;
    }

    public int getReportInterval() {
        int itv = JSONUtils.getInt(getConfigObject(), "tracking_report_interval");
        // Same rule as the status size: a value of 0 or below yields 10, and a positive one is
        // used unchanged.
        return itv <= 0 ? DEFAULT_REPORT_INTERVAL : itv;
    }

    /**
     * 获取event code列表
     */
    public List<Integer> getStatusCodes() {
        // Always returns a list, which is empty when the key gives no array.
        List<Integer> list = new ArrayList<Integer>();
        JSONArray arr = JSONUtils.getJsonArray(getConfigObject(), "tracking_status_code");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // Entries that cannot be read as an int are skipped one by one, so an array [1,
                // "x", 3] yields [1, 3].
                try {
                    int c = arr.getInt(i);
                    list.add(Integer.valueOf(c));
                } catch (Exception e) {
                }
            }
        }
        return list;
    }

    private boolean isUmEnabled() {
        if (JSONUtils.getInt(getConfigObject(), "tracking_um") == 1) {
            return true;
        }
        return false;
    }

    private String getUmId() {
        return JSONUtils.getString(getConfigObject(), "tracking_um_id");
    }

    private int getUmType() {
        return JSONUtils.getInt(getConfigObject(), "tracking_um_type");
    }

    private boolean isAppsflyerEnabled() {
        if (JSONUtils.getInt(getConfigObject(), "tracking_appsflyer") == 1) {
            return true;
        }
        return false;
    }

    private String getAppsflyerId() {
        return JSONUtils.getString(getConfigObject(), "tracking_appsflyer_id");
    }

    private boolean isAjEnabled() {
        if (JSONUtils.getInt(getConfigObject(), "tracking_aj") == 1) {
            return true;
        }
        return false;
    }

    private String getAjAppToken() {
        return JSONUtils.getString(getConfigObject(), "tracking_aj_app_token");
    }

    private boolean isTtEnabled() {
        if (JSONUtils.getInt(getConfigObject(), "tracking_tt") == 1) {
            return true;
        }
        return false;
    }

    private int getTtAppId() {
        return Integer.parseInt(JSONUtils.getString(getConfigObject(), "tracking_tt_app_id"));
    }

    private String getTtName() {
        return JSONUtils.getString(getConfigObject(), "tracking_tt_name");
    }

    // 谷歌
    private boolean isFirebaseEnabled() {
        if (JSONUtils.getInt(getConfigObject(), "tracking_firebase") == 1) {
            return true;
        }
        return false;
    }

    private String getFirebaseApiKey() {
        // Each Firebase getter parses the nested config string again before reading one field from
        // it.
        return JSONUtils.getString(getFirebaseConfig(), "API_KEY");
    }

    private String getFirebaseAppId() {
        return JSONUtils.getString(getFirebaseConfig(), "GOOGLE_APP_ID");
    }

    private String getFirebaseProjectId() {
        return JSONUtils.getString(getFirebaseConfig(), "PROJECT_ID");
    }

    private String getFirebaseDatabaseUrl() {
        return JSONUtils.getString(getFirebaseConfig(), "DATABASE_URL");
    }

    private String getFirebaseGcmSenderId() {
        return JSONUtils.getString(getFirebaseConfig(), "GCM_SENDER_ID");
    }

    private String getFirebaseStorageBucket() {
        return JSONUtils.getString(getFirebaseConfig(), "STORAGE_BUCKET");
    }

    private JSONObject getFirebaseConfig() {
        // The nested config is a JSON string under tracking_firebase_config, not an embedded
        // object, so it is parsed here; a JSONException is logged and gives null.
        try {
            String s = JSONUtils.getString(getConfigObject(), "tracking_firebase_config");
            return new JSONObject(s);
        } catch (JSONException e) {
            LogUtils.w(LOG_TAG, e.toString());
        }
        return null;
    }
}
