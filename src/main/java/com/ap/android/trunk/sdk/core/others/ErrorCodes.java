/*
 * Defines the SDK's integer error codes and a lookup from code to English message. The static
 * initializer fills the table once, and afterwards only getErrorMsg reads it. Several constants
 * share a value, and HashMap.put replaces earlier entries, so for a shared code the message put
 * last is the one returned.
 */
package com.ap.android.trunk.sdk.core.others;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK error codes
 */
@Keep
public class ErrorCodes {

    /**
     * public errors
     */
    public static final int PUB_ERROR_INVALID_JSON = 55001;
    /**
     * Public codes are in the 55000 range, and each of them has a message below except
     * PUB_ERROR_PAY_FAILED (55000), so looking that one up gives null.
     */
    public static final int PUB_ERROR_REDEEM_DISABLED = 55002;
    public static final int PUB_ERROR_PAY_DISABLED = 55003;
    public static final int PUB_ERROR_PAY_FAILED_NO_AVALIABLE_METHOD = 55004;
    public static final int PUB_ERROR_PAY_FAILED_CANCEL = 55005;

    // 支付失败
    public static final int PUB_ERROR_PAY_FAILED = 55000;
    // unhandled payments
    public static final int PUB_ERROR_PAY_FAILED_UNHANDLED_METHOD = 55006;

    // currently unsupported payment methods
    public static final int PUB_ERROR_PAY_FAILED_UNSUPPORTED_METHOD = 55007;

    // 支付失败未针对具体类型json的错误定义
    public static final int PUB_ERROR_PAY_FAILED_UNKNOWN_REASON = 55009;

    // 支付列表获取json数据中无法找到当前支付类型
    public static final int PUB_ERROR_PAY_FAILED_NO_IAP_CONFIG = 55008;

    public static final int PUB_ERROR_REDEEM_FAILED_NO_PERMISSION = 55010;

    // 支付列表加载定时器超时
    public static final int PUB_ERROR_IAP_LOAD_TIMEOUT = 55011;

    // 渠道插件加载失败
    public static final int PUB_ERROR_LOAD_CHANNEL = 550012;

    /**
     * CALLBACK codes
     */
    public static final int CALLBACK_CODE_FAILUE = 1002;
    /**
     * Callback codes 1002 to 1004 are never put in the table, so getErrorMsg returns null for
     * them.
     */
    public static final int CALLBACK_CODE_CANCEL = 1003;
    public static final int CALLBACK_CODE_NOT_EXIT_DIALOG = 1004;

    /**
     * global errors
     */
    public static final int GLOBAL_ERROR_INVALID_PARAAMS = 59993; //与数据结构错误同
    /**
     * Has the same value as GLOBAL_ERROR_INVALID_PARAAMS and SDK_GLOBAL_ERROR_CONFIG_UNAVAILABLE,
     * so the three cannot be told apart at runtime, and a switch cannot list two of them as
     * separate cases.
     */
    public static final int GLOBAL_ERROR_INVALID_DATA_STRUCTURE = 59993; //与参数错误同
    /**
     * Same value as SDK_GLOBAL_ERROR_INVALID_REQUEST_PATH, so both map to whichever message for
     * 59994 is put last.
     */
    public static final int GLOBAL_ERROR_NET = 59994;

    /**
     * Same value as SDK_GLOBAL_ERROR_SERVER_ERROR.
     */
    public static final int GLOBAL_ERROR_SERVER = 59998; //服务器错误码

    /**
     * ad errors
     */
    public static final int AD_ERROR_NO_PRELIMINARY_RUN = 51001;
    /**
     * Ad codes are in the 51000 range, and each ad constant declared here has a message in the
     * table.
     */
    public static final int AD_ERROR_NO_FILL = 51002;
    public static final int AD_ERROR_DUPLICATE_REQUEST = 51003;
    public static final int AD_ERROR_SDK_NOT_INITIALIZED = 51004;
    public static final int AD_ERROR_MISSING_SLOT_CONFIG = 51005;
    public static final int AD_ERROR_AD_NOT_LOADED = 51006;
    public static final int AD_ERROR_DUPLICATE_PRESENT = 51007;
    public static final int AD_ERROR_SLOT_NOT_AVAILABLE = 51008;
    public static final int AD_ERROR_SCREEN_ORIENTATION_IN_COMPATIBLE = 51009;
    public static final int AD_ERROR_AD_VIEW_INVISIBLE = 51011;

    /**
     * ad error code for native video
     */
    public static final int AD_ERROR_NATIVE_VIDEO_TYPE_MISMATCH_CODE = 56001;


    /**
     * SDK Global errors
     */
    public static final int SDK_GLOBAL_ERROR_NOT_INITIALIZED = 59991;
    /**
     * SDK-wide codes run from 59991 to 59999; 59993, 59994 and 59998 have the same values as the
     * global errors above.
     */
    public static final int SDK_GLOBAL_ERROR_NO_PRELIMINARY_RUN = 59992;
    public static final int SDK_GLOBAL_ERROR_CONFIG_UNAVAILABLE = 59993;
    public static final int SDK_GLOBAL_ERROR_INVALID_REQUEST_PATH = 59994;
    public static final int SDK_GLOBAL_ERROR_NETWORK_UNAVAILABLE = 59995;
    public static final int SDK_GLOBAL_ERROR_NETWORK_TIMEOUT = 59996;
    public static final int SDK_GLOBAL_ERROR_INTERNAL_ERROR = 59997;
    public static final int SDK_GLOBAL_ERROR_SERVER_ERROR = 59998;
    public static final int SDK_GLOBAL_ERROR_UNKNOWN = 59999;

    /**
     * Keyed by the boxed code and written only in the static block below.
     */
    private static final Map<Integer, String> errorMap;

    static {
        // For shared codes the order of the puts decides the result: a later put replaces an
        // earlier one.
        errorMap = new HashMap<>();
        /**
         * public errors
         */
        errorMap.put(PUB_ERROR_INVALID_JSON, "invalid json");
        errorMap.put(PUB_ERROR_REDEEM_DISABLED, "redeem code is currently disabled");
        errorMap.put(PUB_ERROR_PAY_DISABLED, "payment is currently disabled");
        errorMap.put(PUB_ERROR_PAY_FAILED_NO_AVALIABLE_METHOD, "no avaliable payment method found");
        errorMap.put(PUB_ERROR_PAY_FAILED_CANCEL, "payment canceled by user");
        errorMap.put(PUB_ERROR_PAY_FAILED_UNHANDLED_METHOD, "unhandled payment method");
        errorMap.put(PUB_ERROR_PAY_FAILED_UNSUPPORTED_METHOD, "unsupported payment method");
        // Replaced later by the request-path message for 59994, so getErrorMsg never returns this
        // text.
        errorMap.put(GLOBAL_ERROR_NET, "net error");
        // Replaced two lines down for 59993, so this text is never returned.
        errorMap.put(GLOBAL_ERROR_INVALID_PARAAMS, "invalid params");
        // Replaced later by the SDK server-error message for 59998.
        errorMap.put(GLOBAL_ERROR_SERVER, "server internal error");
        // This entry for 59993 is replaced again in the SDK-wide block.
        errorMap.put(GLOBAL_ERROR_INVALID_DATA_STRUCTURE, "response data structure invalid");
        errorMap.put(PUB_ERROR_PAY_FAILED_UNKNOWN_REASON, "unknown reason");
        errorMap.put(PUB_ERROR_PAY_FAILED_NO_IAP_CONFIG, "can't find this iap in config");
        errorMap.put(PUB_ERROR_REDEEM_FAILED_NO_PERMISSION, "the required permissions aren't granted");
        errorMap.put(PUB_ERROR_IAP_LOAD_TIMEOUT, "iap list load timeout");
        errorMap.put(PUB_ERROR_LOAD_CHANNEL, "Channel plug-in failed to load.");

        /**
         * ad errors
         */
        errorMap.put(AD_ERROR_NO_PRELIMINARY_RUN, "SDK needs to be initialized successfully at least once");
        errorMap.put(AD_ERROR_NO_FILL, "Ad is not filled");
        errorMap.put(AD_ERROR_DUPLICATE_REQUEST, "Ad request duplicated against the same instance");
        errorMap.put(AD_ERROR_SDK_NOT_INITIALIZED, "SDK has not been initialized");
        errorMap.put(AD_ERROR_MISSING_SLOT_CONFIG, "Ad slot has not been correctly configured.");
        errorMap.put(AD_ERROR_AD_NOT_LOADED, "Ad is not loaded, load ad first.");
        errorMap.put(AD_ERROR_DUPLICATE_PRESENT, "Ad present duplicated against the same instance.");
        errorMap.put(AD_ERROR_SLOT_NOT_AVAILABLE, "Ad slot is not available for your request");
        errorMap.put(AD_ERROR_SCREEN_ORIENTATION_IN_COMPATIBLE, "Ad is unable to be presented when orientation changed since request");
        errorMap.put(AD_ERROR_NATIVE_VIDEO_TYPE_MISMATCH_CODE, "loaded ad's type is static image but not video");
        errorMap.put(AD_ERROR_AD_VIEW_INVISIBLE, "Advertising view container is not visible");

        /**
         * global errors
         */
        errorMap.put(SDK_GLOBAL_ERROR_NOT_INITIALIZED, "SDK has not been initialized.");
        errorMap.put(SDK_GLOBAL_ERROR_NO_PRELIMINARY_RUN, "SDK needs to be initialized successfully at least once.");
        // Last put for 59993, so all three constants with that value get this message.
        errorMap.put(SDK_GLOBAL_ERROR_CONFIG_UNAVAILABLE, "SDK has not been configured, contact Acme team.");
        // Last put for 59994, so GLOBAL_ERROR_NET also gets this message.
        errorMap.put(SDK_GLOBAL_ERROR_INVALID_REQUEST_PATH, "Request path is invalid.");
        errorMap.put(SDK_GLOBAL_ERROR_NETWORK_UNAVAILABLE, "Network is currently not available.");
        errorMap.put(SDK_GLOBAL_ERROR_NETWORK_TIMEOUT, "Request timeout, please try again later.");
        errorMap.put(SDK_GLOBAL_ERROR_INTERNAL_ERROR, "There has been an internal error.");
        // Last put for 59998, so GLOBAL_ERROR_SERVER also gets this message.
        errorMap.put(SDK_GLOBAL_ERROR_SERVER_ERROR, "Request has returned an error.");
        errorMap.put(SDK_GLOBAL_ERROR_UNKNOWN, "Some thing went terribly wrong!");
    }

    /**
     * Boxes the code for the lookup and returns null for any code not in the table, such as 55000
     * or 1002; callers must handle null.
     */
    public static String getErrorMsg(int errorCode) {
        return errorMap.get(errorCode);
    }
}
