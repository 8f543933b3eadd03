/*
 * Drives APBaseAD through TestAd, a subclass that records its hooks in a list, after
 * StandInSdk.start has initialised the SDK and the ad config has arrived. Tests call startLoad,
 * then inject platform results by hand with onPlatformSuccess or onPlatformFailed. They read the
 * slot events the server received on api_1003. Debug overrides travel as broadcasts whose action
 * is the app's package name, and the main looper's clock is advanced by hand to reach the load
 * timeout.
 */
package com.ap.android.trunk.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.utils.WeightedItem;
import com.ap.android.trunk.sdk.ad.utils.WeightedPicker;
import com.ap.android.trunk.sdk.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The mediation engine through a minimal format on the stand-in's slots (appicplay platform):
 * request, success, show and the events posted to api_1003; failures and the request timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class APBaseADTest {
    private StandInServer server;
    private Application app;

    /** The smallest format: one platform, results recorded through the no-listener hooks. */
    static final class TestAd extends APBaseAD {
        final List<String> log = new ArrayList<>();
        ADParams params;

        TestAd(String slot, String type) {
            // The retry count, retry interval and switch keys passed to the engine are the
            // interstitial ones.
            super(slot, type, "ad_interstitial_retry_count", "ad_interstitial_retry_interval", "ad_interstitial");
        }

        @Override
        protected List<String> getPlatformNames() {
            return Collections.singletonList("appicplay");
        }

        @Override
        protected void onPlatformLoadStarted(String platform, ADParams adParams) {
            super.onPlatformLoadStarted(platform, adParams);
            // Kept so a test can build an ADPlatform result with this load's weight and params.
            params = adParams;
            log.add("request " + platform);
        }

        @Override
        protected void onLoadInternal() {
        }

        @Override
        protected void onShowInternal() {
            log.add("show");
        }

        @Override
        protected void onLoadFailed(int code, String error) {
            log.add("fail " + code);
        }

        @Override
        protected void onLoadSuccessFallback() {
            log.add("success");
        }
    }

    @Before
    public void start() {
        server = StandInSdk.start();
        app = RuntimeEnvironment.getApplication();
        // Init success alone does not mean AdConfig is stored, so the setup also waits for that.
        StandInSdk.await(() -> AdConfig.load(app).isNotEmpty());
    }

    @After
    public void stop() {
        // platformListCache is static, so entries from one test would otherwise carry into the
        // next.
        APBaseAD.platformListCache.clear();
        server.stop();
    }

    @Test
    public void loadSucceedsShowsAndReportsSlotEvents() {
        TestAd ad = new TestAd(StandInServer.SLOT_INTERSTITIAL, "interstitial");
        ad.startLoad();
        assertEquals(Collections.singletonList("request appicplay"), ad.log);
        assertEquals(StandInServer.SLOT_INTERSTITIAL, ad.params.slotId);
        // The weight the server's config gives this slot's platform arrives in ADParams unchanged.
        assertEquals(10, ad.params.weight);

        Object loaded = new Object();
        // Stands in for the platform answering, reusing the load's weight, request id and params.
        ad.onPlatformSuccess(new APBaseAD.ADPlatform(ad.params.weight, "appicplay", loaded, ad.requestId, ad.params));
        assertSame(loaded, ad.getChosenAd().ad);
        ad.showAd2();
        assertEquals(Arrays.asList("request appicplay", "success", "show"), ad.log);

        // The event posts are asynchronous; the test waits until both the fill and the impression
        // have reached the server.
        StandInSdk.await(() -> server.received("api_1003").size() >= 2);
        List<String> events = new ArrayList<>();
        for (JSONObject event : server.received("api_1003")) {
            assertEquals(StandInServer.SLOT_INTERSTITIAL, event.optString("slot_id"));
            assertEquals(ad.requestId, event.optString("request_id"));
            events.add(event.optString("event"));
        }
        assertEquals(Arrays.asList("slot_fill", "slot_impression"), events);
    }

    @Test
    public void failuresAndTimeoutReachTheFormatAsCodes() {
        // A banner slot loaded as an interstitial logs 51008 at once, with no platform request
        // before it.
        TestAd wrongType = new TestAd(StandInServer.SLOT_BANNER, "interstitial");
        wrongType.startLoad();
        assertEquals(Collections.singletonList("fail 51008"), wrongType.log);

        TestAd ad = new TestAd(StandInServer.SLOT_INTERSTITIAL, "interstitial");
        ad.startLoad();
        // a platform's text reason, passed on as the no-fill code
        ad.onPlatformFailed(new APBaseAD.ADPlatform(10, "appicplay", null, ad.requestId, ad.params), "no fill.");
        assertEquals(Arrays.asList("request appicplay", "fail 51002"), ad.log);

        // every platform unavailable (debug override to an unknown one): fails at once, and its
        // load leaves no timer running once the timeout has passed
        broadcast("modify://interstitial/nowrap");
        ad.log.clear();
        ad.reloadNow();
        // Eleven seconds pass the load timeout; a single fail entry shows that the immediate
        // failure left no timer to fire a second one.
        idleFor(11);
        assertEquals(Collections.singletonList("fail 51002"), ad.log);

        broadcast("modify://clear");
        ad.log.clear();
        ad.reloadNow();
        // After one second the request is out but unanswered; the timeout falls within the next
        // ten seconds and reports 51002.
        idleFor(1);
        assertEquals(Collections.singletonList("request appicplay"), ad.log);
        idleFor(10);
        assertEquals(Arrays.asList("request appicplay", "fail 51002"), ad.log);
    }

    @Test
    public void weightedPickFollowsWeights() {
        int first = 0;
        // Fair picks give 2000 on average with a standard deviation of sqrt(4000 × 0.25) ≈ 31.6,
        // so the ±200 band is about six deviations wide on each side.
        for (int i = 0; i < 4000; i++) {
            if ("a".equals(WeightedPicker.pickWeighted(new WeightedItem("a", 1), new WeightedItem("b", 1)))) {
                first++;
            }
        }
        assertTrue("picked first " + first + " of 4000", first > 1800 && first < 2200);
    }

    private void broadcast(String uri) {
        // Idling the main looper delivers the broadcast to its receiver before the test goes on.
        app.sendBroadcast(new Intent(app.getPackageName()).setData(Uri.parse(uri)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        // Advances the looper's fake clock and runs delayed messages such as the load timeout,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
