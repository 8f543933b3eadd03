package com.ap.x.t.ipc.core;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ap.android.trunk.sdk.core.utils.VolleyHandler;
import com.ap.x.t.config.ServerConfig;
import com.ap.x.t.ipc.AdRequest;
import com.ap.x.t.ipc.core.model.AdItemInfo;
import com.ap.x.t.ipc.stats.event.ReportEvent;
import com.ap.x.t.ipc.util.Logger;
import com.ap.x.t.others.AppContextHolder;

import org.json.JSONObject;

/**
 * Stand-in for the network's ad server API: the ad service behind the network (its ads, reward
 * verification and reports), whose real endpoints and wire format are not in the tree. It sends
 * plain GET requests to ServerConfig.getBaseUrl() + a route on the SDK's Volley queue and reads
 * JSON answers, delivered on the main thread:
 * - requestAd: "/ad?slot_id=&ad_type=&width=&height=" answers {"code":0,"request_id","ads":[...]}
 *   (each ad in MaterialMeta's keys) or {"code":n,"message"}; a failed request is code -2.
 * - requestRewardVerify: "/reward_verify?data=<json>" answers {"code":0,"verify","reason_code","message"}; a
 *   failed request or another code ends in onAdClosed.
 * - dispatch: "/event?data=<event json>"; the answer is not read.
 *
 * @param <T> the type of item a caller reports through it
 */
public class AdProvider<T> {
    private static final String TAG = "AdProvider";

    public interface LoadCallback {
        void onError(int errorCode, String message);

        void onSuccess(AdItemInfo info);
    }

    public interface ResultCallback {
        void onAdClosed();

        void onAdLoaded(RewardVerify.VerifyResult verifyResult);
    }

    public void requestAd(AdRequest request, Object extra, int adType, final LoadCallback callback) {
        String url = ServerConfig.getBaseUrl() + "/ad?slot_id=" + Uri.encode(request.codeId) + "&ad_type=" + adType
                + "&width=" + request.width + "&height=" + request.height;
        send(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                int code = json.optInt("code", AdErrorCodes.PARSE_ERROR);
                if (code != 0) {
                    callback.onError(code, json.optString("message", AdErrorCodes.getMessage(code)));
                } else {
                    callback.onSuccess(AdItemInfo.parse(json));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(AdErrorCodes.NETWORK_ERROR, AdErrorCodes.getMessage(AdErrorCodes.NETWORK_ERROR));
            }
        });
    }

    public void requestRewardVerify(JSONObject data, final ResultCallback callback) {
        String url = ServerConfig.getBaseUrl() + "/reward_verify?data=" + Uri.encode(String.valueOf(data));
        send(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                if (json.optInt("code", -1) != 0) {
                    callback.onAdClosed();
                } else {
                    callback.onAdLoaded(RewardVerify.VerifyResult.parse(json));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onAdClosed();
            }
        });
    }

    public void dispatch(ReportEvent event) {
        try {
            send(ServerConfig.getBaseUrl() + "/event?data=" + Uri.encode(event.toJson().toString()), null, null);
        } catch (Exception e) {
            Logger.error(TAG, "dispatch failed", e);
        }
    }

    private static void send(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, url, null, listener, errorListener);
        request.setShouldCache(false);
        VolleyHandler.add(AppContextHolder.context, request);
    }
}
