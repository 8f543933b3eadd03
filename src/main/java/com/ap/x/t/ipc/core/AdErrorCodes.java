/*
 * Maps the network's negative error codes to fixed message strings. Any other code, such as 0 or
 * -7, gets the default text with the code appended, so -7 yields that text ending in " -7".
 */
package com.ap.x.t.ipc.core;

/**
 * Messages for the network's error codes.
 */
public final class AdErrorCodes {
    public static final int NETWORK_ERROR = -2;
    public static final int NO_AD = -3;
    public static final int NO_VALID_AD = -4;
    public static final int PARSE_ERROR = -5;

    public static String getMessage(int code) {
        switch (code) {
            case NETWORK_ERROR:
                return "网络错误";
            case NO_AD:
                return "没有广告";
            case NO_VALID_AD:
                return "没有可用的广告";
            case PARSE_ERROR:
                return "广告数据解析失败";
            default:
                return "未知错误 " + code;
        }
    }
}
