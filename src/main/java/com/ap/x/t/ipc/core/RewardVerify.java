package com.ap.x.t.ipc.core;

import org.json.JSONObject;

/**
 * The server's answer to a reward verify request.
 */
public final class RewardVerify {

    public static final class VerifyResult {
        public boolean verified;
        public Detail detail = new Detail();

        /**
         * Reads {"verify": bool, "reason_code": int, "message": text}.
         */
        public static VerifyResult parse(JSONObject json) {
            VerifyResult result = new VerifyResult();
            result.verified = json.optBoolean("verify");
            result.detail.code = json.optInt("reason_code");
            result.detail.message = json.optString("message");
            return result;
        }
    }

    public static final class Detail {
        public int code;
        public String message;
    }
}
