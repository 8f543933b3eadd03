/*
 * Sends a conversion tracking request for one ad event. reportConversion fills the event's numeric
 * action id and the click id into a URL template, queues a VolleyTrackRequest and only logs the
 * result. A null or empty URL is skipped with a log line.
 */
package com.ap.android.trunk.sdk.ad.api;

import android.content.Context;

import com.ap.android.trunk.sdk.ad.utils.VolleyTrackRequest;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.VolleyListener;

public final class ConversionHandler {
    private static final String TAG = "ConversionHandler";

    public ConversionHandler() {
    }

    /**
     * Callable only from this package because it has no access modifier; nothing is returned, and
     * success or failure shows up only in the log.
     */
    static void reportConversion(Context context, String url, String clickId, final API_CONVERSION_EVENT event) {
        LogUtils.i(TAG, "report conversion event:" + event);
        if (url != null && !url.equals("")) {
            // Example: for DOWNLOAD_COMPLETE, "a=__ACTION_ID__&c=__CLICK_ID__" becomes "a=7&c="
            // followed by the click id. clickId is used as a regex replacement string, so a '$' or
            // '\' in it is read specially, and a null clickId throws.
            url = url.replaceAll("__ACTION_ID__", String.valueOf(event.getActionId())).replaceAll("__CLICK_ID__", clickId);
            CoreUtils.volley(context, new VolleyTrackRequest(url, new VolleyListener() {
                public final void before() {
                }

                public final void error(String msg) {
                    LogUtils.i(TAG, "conversion report failed:" + msg);
                }

                private void logSuccess() {
                    LogUtils.i(TAG, "conversion report success:" + event);
                }

                // The response body is ignored; success is only logged with the event name.
                public final void success(Object response) {
                    LogUtils.i(TAG, "conversion report success:" + event);
                }

                public final void after() {
                }

                public final void cancel() {
                }
            }));
        } else {
            LogUtils.i(TAG, "conversion link is empty, skip...");
        }

    }

    public enum API_CONVERSION_EVENT {
        /**
         * Each event is sent as the number in parentheses, so the ids follow no declaration order:
         * start 5, install 6, complete 7.
         */
        DOWNLOAD_START(5), DOWNLOAD_COMPLETE(7), INSTALL_COMPLETE(6);

        int actionId;

        API_CONVERSION_EVENT(int actionId) {
            this.actionId = actionId;
        }

        private int getActionId() {
            return this.actionId;
        }
    }
}
