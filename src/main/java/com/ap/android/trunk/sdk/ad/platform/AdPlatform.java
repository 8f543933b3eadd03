/*
 * Holds the string keys that name ad platforms and a static set of the keys registered as
 * supported. The static initializer fills the set once, when the class loads, and getPlatforms
 * returns that same set. Five declared keys are not added to the set: PLATFORM_TT_DRAW_VIDEO,
 * PLATFORM_TICK_DRAW_VIDEO and the three mintegral keys.
 */
package com.ap.android.trunk.sdk.ad.platform;

import java.util.HashSet;
import java.util.Set;

public final class AdPlatform {
    /**
     * A HashSet, so iteration order does not follow the order of the adds below, and adding a key
     * twice would leave a single entry.
     */
    private static final Set<String> PLATFORMS = new HashSet<String>();
    /**
     * Each private getter returns the same literal as its matching PLATFORM_ constant.
     */
    private static String getGdtName() {
        return "gdt";
    }
    private static String getInmobiNativeName() {
        return "inmobi_native";
    }
    private static String getInmobiName() {
        return "inmobi";
    }
    private static String getTtName() {
        return "tt";
    }
    private static String getTtVideoInterstitialName() {
        return "tt_video_interstitial";
    }
    private static String getAdmobName() {
        return "admob";
    }
    private static String getGdtNativeName() {
        return "gdt_native";
    }
    private static String getTtNativeName() {
        return "tt_native";
    }
    private static String getAppicplayName() {
        return "appicplay";
    }
    private static String getVungleName() {
        return "vungle";
    }
    private static String getUnityName() {
        return "unity";
    }
    private static String getVivoName() {
        return "vivo";
    }
    private static String getOppoName() {
        return "oppo";
    }
    private static String getMeizuName() {
        return "meizu";
    }
    private static String getXiaomiName() {
        return "xiaomi";
    }
    private static String get4399Name() {
        return "4399";
    }
    private static String getVivoNativeName() {
        return "vivo_native";
    }
    private static String getBaiduName() {
        return "baidu";
    }
    private static String getFacebookName() {
        return "facebook";
    }
    /**
     * Keys are lowercase literals, and set lookups use exact string equality, so "GDT" would not
     * match "gdt".
     */
    public static final String PLATFORM_GDT = "gdt";
    public static final String PLATFORM_INMOBI_NATIVE = "inmobi_native";
    public static final String PLATFORM_INMOBI = "inmobi";

    public static final String PLATFORM_TT = "tt";
    /**
     * Declared but not added to PLATFORMS, so getPlatforms does not contain it.
     */
    public static final String PLATFORM_TT_DRAW_VIDEO = "tt_draw_video";////拓展：信息流
    public static final String PLATFORM_TT_VIDEO_INTERSTITIAL = "tt_video_interstitial";
    public static final String PLATFORM_ADMOB = "admob";
    public static final String PLATFORM_GDT_NATIVE = "gdt_native";
    public static final String PLATFORM_TT_NATIVE = "tt_native";
    public static final String PLATFORM_APPICPLAY = "appicplay";
    public static final String PLATFORM_VUNGLE = "vungle";
    public static final String PLATFORM_UNITY = "unity";
    public static final String PLATFORM_VIVO = "vivo";
    public static final String PLATFORM_OPPO = "oppo";
    public static final String PLATFORM_MEIZU = "meizu";
    public static final String PLATFORM_XIAOMI = "xiaomi";
    public static final String PLATFORM_4399 = "4399";
    public static final String PLATFORM_VIVO_NATIVE = "vivo_native";
    public static final String PLATFORM_BAIDU = "baidu";
    public static final String PLATFORM_FACEBOOK = "facebook";

    /**
     * Of these four keys, PLATFORM_TICK, PLATFORM_TICK_NATIVE and PLATFORM_TICK_VIDEO_INTERSTITIAL
     * are registered below; PLATFORM_TICK_DRAW_VIDEO is not.
     */
    public static final String PLATFORM_TICK = "tick";
    public static final String PLATFORM_TICK_NATIVE = "tick_native";//信息流
    public static final String PLATFORM_TICK_DRAW_VIDEO = "tick_draw_video";//信息流
    public static final String PLATFORM_TICK_VIDEO_INTERSTITIAL = "tick_video_interstitial";
    
    /**
     * None of the three mintegral keys is added in the static block.
     */
    public static final String PLATFORM_MINTEGRAL = "mintegral";
    public static final String PLATFORM_MINTEGRAL_NATIVE = "mintegral_native";//信息流
    public static final String PLATFORM_MINTEGRAL_VIDEO_INTERSTITIAL = "mintegral_video_interstitial";
    
    static {
        // Runs once, at class load; it adds 22 distinct keys, so the set holds 22 entries.
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_GDT);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_INMOBI_NATIVE);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_INMOBI);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_TT);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_TT_VIDEO_INTERSTITIAL);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_ADMOB);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_GDT_NATIVE);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_TT_NATIVE);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_APPICPLAY);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_VUNGLE);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_UNITY);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_VIVO);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_OPPO);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_MEIZU);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_XIAOMI);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_4399);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_VIVO_NATIVE);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_BAIDU);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_FACEBOOK);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_TICK);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_TICK_NATIVE);
        AdPlatform.PLATFORMS.add(AdPlatform.PLATFORM_TICK_VIDEO_INTERSTITIAL);
    }

    /**
     * Returns the static set itself, not a copy, so a change made through this reference is seen
     * by every later caller.
     */
    public final static Set<String> getPlatforms() {
        return PLATFORMS;
    }
}
