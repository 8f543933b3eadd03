package com.ap.x.t;

import java.util.HashMap;

/**
 * Holds the tip texts the video page was opened with (intent extra "tip_map").
 */
public final class TipManager {
    private static HashMap tipMap;

    public static void setTipMap(HashMap map) {
        tipMap = map;
    }
}
