/*
 * Handles the response to the tracking-URL request that APNativeBase.load() sends. When the JSON
 * has code 200, the fill, show and click arrays are appended to the base's queues and the base's
 * loadAd starts the real load. A non-200 code, a parse error or a network error each end in
 * onLoadFail with a fixed reason. A cancelled request neither loads nor reports failure.
 */
package com.ap.android.trunk.sdk.ad.nativ.fit;

import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.core.utils.VolleyListener;

import org.json.JSONArray;
import org.json.JSONObject;

final class TracksLoadListener implements VolleyListener {
    final APNativeBase base;

    TracksLoadListener(final APNativeBase ain) {
        this.base = ain;
    }

    public void before() {
        LogUtils.i("APNativeBase", "getTracks...");
    }

    public void after() {
    }

    private void parseTracks(final String s) {
        try {
            final JSONObject json = new JSONObject(s);
            // A missing or non-integer code throws, and the catch below turns that into a load
            // failure.
            if (json.getInt("code") == 200) {
                final JSONObject events = json.getJSONObject("events");
                // All three arrays are read before any URL is added, so if one is missing the
                // queues stay untouched and the load fails.
                final JSONArray fill = events.getJSONArray("fill");
                final JSONArray show = events.getJSONArray("show");
                final JSONArray click = events.getJSONArray("click");
                // URLs are appended without clearing the lists first, so URLs still queued from an
                // earlier load are sent as well.
                for (int i = 0; i < fill.length(); ++i) {
                    this.base.fillTrackUrls.add(fill.getString(i));
                }
                for (int i = 0; i < show.length(); ++i) {
                    this.base.showTrackUrls.add(show.getString(i));
                }
                for (int i = 0; i < click.length(); ++i) {
                    this.base.clickTrackUrls.add(click.getString(i));
                }
                LogUtils.i("APNativeBase", "track url: \nfill: " + this.base.fillTrackUrls + "\nshow: " + this.base.showTrackUrls + "\nclick: " + this.base.clickTrackUrls);
                // loadAd runs inside the try, so any exception it throws is also reported as an
                // invalid response.
                this.base.loadAd();
            } else {
                this.onTracksFailed("code is not equal 200");
            }
        } catch (Exception ex) {
            LogUtils.w("APNativeBase", ex.toString());
            this.onTracksFailed("response is not a valid json: " + ex.getMessage());
        }
    }

    public void success(final Object o) {
        // The response body must arrive as a String; any other type makes the cast throw.
        this.parseTracks((String) o);
    }

    public void error(final String s) {
        this.onTracksFailed(s);
    }

    public void cancel() {
    }

    private void onTracksFailed(final String s) {
        LogUtils.i("APNativeBase", "getTracks loadTracksFailed: " + s);
        // The specific reason goes only to the log; the listener always receives this fixed
        // message.
        this.base.onLoadFail("ad's load exceeds the limit or querying ad's limit failed.");
    }
}
