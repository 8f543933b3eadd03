/*
 * Requests one API ad for a slot and reports the outcome to a listener. load builds the request
 * parameters, loads the ad config and then calls the native request API it names. The response is
 * parsed into an APIAD. A missing or invalid ad, or a request error, ends in onAdFailed. A valid
 * ad is tracked as FILL, given the loader's listener and slot id, and handed to onAdLoaded.
 */
package com.ap.android.trunk.sdk.ad.api;

import android.content.Context;

import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.VolleyListener;

import java.util.Map;

public final class APIADLoader {
    private static final String TAG = "APIADLoader";
    /**
     * May be null; both notify methods check for that and then do nothing, so a load with no
     * listener runs silently.
     */
    public APIAD.APIADListener listener;
    Context context;
    String slotId;

    public APIADLoader(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    private void setListener(APIAD.APIADListener listener) {
        this.listener = listener;
    }

    private void notifyFailure() {
        if (this.listener != null) {
            this.listener.onAdFailed();
        }
    }

    private void notifySuccess(APIAD ad) {
        if (this.listener != null) {
            this.listener.onAdLoaded(ad);
        }
    }

    public final void load(String requestId) {
        LogUtils.i(TAG, "api ad load, slotID:" + this.slotId + ", requestID : " + requestId);
        // The source value joins three parts with dashes, for example app id A1 and channel C2
        // give "affiliate-A1-C2".
        Map<String, Object> map = CoreUtils.buildMap(new String[]{"slot_id", "source", "request_id"}, new Object[]{this.slotId, String.format("%s-%s-%s", new Object[]{"affiliate", APCore.getAppID(), APCore.getChannelID()}), requestId});
        // Config is loaded here so that the native request API read on the next line comes from
        // the current config.
        AdConfig.load(this.context);
        CoreUtils.requestAPI(this.context, AdConfig.getNativeRequestApi(), true, map, new VolleyListener() {
            public final void before() {
            }

            private void handleResponse(String response) {
                APIAD ad = APIAD.parse(APIADLoader.this.context, response);
                // A null or invalid ad is reported as a failure, and no FILL event is tracked for
                // it.
                if (ad == null || !ad.isValid()) {
                    APIADLoader.this.notifyFailure();
                    return;
                }

                ad.trackEvent(APIAD.API_TRACK_EVENT.FILL, null);
                ad.listener = APIADLoader.this.listener;
                ad.landingPageId = APIADLoader.this.slotId;
                APIADLoader.this.notifySuccess(ad);
            }

            // Every request error is reported as a plain failure; the message is not passed on.
            public final void error(String msg) {
                APIADLoader.this.notifyFailure();
            }

            public final void cancel() {

            }

            public final void after() {
            }

            // FILL is tracked before onAdLoaded fires. ad.listener and landingPageId are assigned
            // first, so material callbacks started inside onAdLoaded reach the listener.
            public final void success(Object response) {
                // The response is cast to String, so a response of any other type throws
                // ClassCastException here.
                APIAD ad = APIAD.parse(APIADLoader.this.context, (String) response);
                if (ad == null || !ad.isValid()) {
                    APIADLoader.this.notifyFailure();
                    return;
                }

                ad.trackEvent(APIAD.API_TRACK_EVENT.FILL, null);
                ad.listener = APIADLoader.this.listener;
                ad.landingPageId = APIADLoader.this.slotId;
                APIADLoader.this.notifySuccess(ad);
            }
        });
    }

}
