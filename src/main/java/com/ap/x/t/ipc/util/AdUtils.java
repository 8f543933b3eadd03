package com.ap.x.t.ipc.util;

import com.ap.x.t.ipc.core.video.reward.RewardVideoPlayer;
import com.ap.x.t.others.AppContextHolder;

import org.json.JSONObject;

/**
 * Ad id helpers.
 */
public final class AdUtils {
    private static volatile AdUtils instance;

    /**
     * The app's package name.
     */
    public final String packageName;

    private AdUtils(String packageName) {
        this.packageName = packageName;
    }

    public static AdUtils getInstance() {
        if (instance == null) {
            synchronized (AdUtils.class) {
                if (instance == null) {
                    instance = new AdUtils(AppContextHolder.context.getPackageName());
                }
            }
        }
        return instance;
    }

    /**
     * The numeric ad id, 0 when the text is not a number.
     */
    public static int toIntId(String adId) {
        try {
            return Integer.parseInt(adId.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The unit id in an ad's extra JSON ("unit_id"), 0 when missing or not JSON.
     */
    public static int parseUnitId(String extraJson) {
        try {
            return new JSONObject(extraJson).optInt("unit_id");
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * How the video was played, for reports: 0 not played, 1 from the cached file, 2 streamed.
     */
    public static int getPlayType(RewardVideoPlayer player, boolean usingCache) {
        if (player == null || player.getSession() == null) {
            return 0;
        }
        return usingCache ? 1 : 2;
    }
}
