/*
 * Holds an error code and message fixed at construction; for code 1 and message "x", toString
 * gives APAdError{code=1, msg='x'}.
 */
package com.ap.android.trunk.sdk.core.others;

import android.support.annotation.Keep;

/**
 * 错误信息：错误码及描述，用于SDK初始化与广告回调
 */
@Keep
public class APAdError {
    private int code;
    private String msg;

    public APAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "APAdError{code=" + code + ", msg='" + msg + "'}";
    }
}
