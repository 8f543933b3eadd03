/*
 * Checks the SDK's event tracking under Robolectric against a StandInServer. Each test may start
 * the server with chosen TrackingConfig keys, initialize the SDK and wait for that config. It then
 * tracks events and reads back either the bodies the server got on route "api_6001" or the items
 * TrackSPManager keeps. The crash test reads route "i" instead, and stop shuts the server after
 * each test.
 */
package com.ap.android.trunk.sdk.core.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.core.track.b.TrackItem;
import com.ap.android.trunk.sdk.core.track.b.TrackSPManager;
import com.ap.android.trunk.sdk.core.utils.ConfigHandler;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class APTrackTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stop() {
        // Null when a test never called start, as in eventWithoutDomainKeepsTheStore.
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the SDK with the given tracking settings and waits until APTrack has its config. */
    private void start(Object... trackingSettings) throws Exception {
        server = StandInSdk.serve();
        // Arguments come as key/value pairs; a non-String key throws ClassCastException, and an
        // odd count throws ArrayIndexOutOfBoundsException on the missing value.
        for (int i = 0; i < trackingSettings.length; i += 2) {
            server.config("TrackingConfig").put((String) trackingSettings[i], trackingSettings[i + 1]);
        }
        StandInSdk.init("appId-channelId");
        StandInSdk.await(() -> ConfigHandler.getConfig(app, "TrackingConfig").isNotEmpty());
        // Runs what the SDK posted to the main Looper after the config arrived, before the caller
        // goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the track calls made so far have stored (or dropped) their event. */
    private static void drainTracks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so countDown runs only after every
        // task queued before it; the 5-second bound turns a stuck queue into a failure.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Events of the given code in the tracking posts (api_6001) the stand-in received. */
    private List<JSONObject> posted(String code) throws Exception {
        List<JSONObject> found = new java.util.ArrayList<>();
        for (JSONObject body : server.received("api_6001")) {
            JSONArray trackings = body.optJSONArray("trackings");
            // A body without a "trackings" array is skipped by the null test in the loop
            // condition; codes are compared as strings.
            for (int i = 0; trackings != null && i < trackings.length(); i++) {
                if (code.equals(trackings.getJSONObject(i).optString("code"))) {
                    found.add(trackings.getJSONObject(i));
                }
            }
        }
        return found;
    }

    /** A tracked event is stored with the SDK's IDs and token and posted on the next round. */
    @Test
    public void trackedEventIsPostedToTrackingApi() throws Exception {
        start();
        CoreUtils.track(app, "ad", 200, Collections.<String, Object>singletonMap("slot", "s1"), 1234L);
        // The SDK posts on its own report round, so the test polls instead of triggering a post.
        StandInSdk.await(() -> !posted("200").isEmpty());
        JSONObject event = posted("200").get(0);
        assertEquals("ad", event.getString("type"));
        assertEquals("1234", event.getString("ts"));
        JSONObject info = event.getJSONObject("payload").getJSONObject("info");
        assertEquals("appId", info.getString("appid"));
        assertEquals("channelId", info.getString("channel"));
        assertTrue(info.getString("token").startsWith("standin-token-"));
        assertEquals("s1", info.getString("slot"));
    }

    /** A post the server refuses keeps its events; the next round posts them again. */
    @Test
    public void failedPostIsKeptForNextRound() throws Exception {
        start();
        final AtomicInteger calls = new AtomicInteger();
        // The first request answers code 500 and every later one 200, so event "300" is refused
        // once, kept, and posted again in a second body.
        server.route("api_6001", request -> new JSONObject().put("code", calls.incrementAndGet() == 1 ? 500 : 200));
        APTrack.track(app, "ad", 300, null, 1L);
        StandInSdk.await(() -> posted("300").size() >= 2);
        assertEquals(2, calls.get());
        StandInSdk.await(() -> TrackSPManager.loadItems(app).isEmpty());
    }

    /** tracking_status_code admits only its codes; tracking_report_status_size caps the store. */
    @Test
    public void statusCodesAndSizeLimitDecideWhatIsStored() throws Exception {
        // The long report interval keeps a report round from taking the events out of the store
        // before loadItems reads them.
        start("tracking_report_interval", 100000, "tracking_status_code", new JSONArray().put(200),
                "tracking_report_status_size", 1);
        // Code 100 is not in the status-code list and is dropped; of the three 200 events, two
        // remain, as asserted below.
        for (int code : new int[]{100, 200, 200, 200}) {
            APTrack.track(app, "ad", code, null, 1L);
        }
        drainTracks();
        List<TrackItem> stored = TrackSPManager.loadItems(app);
        assertEquals(2, stored.size());
        assertEquals("200", stored.get(0).code);
        assertEquals("200", stored.get(1).code);
    }

    /** An event tracked without a domain is stored and read back along with the others. */
    @Test
    public void eventWithoutDomainKeepsTheStore() {
        TrackItem item = new TrackItem();
        item.code = "200";
        item.payload = "{}";
        item.timestamp = "1";
        // The same item is saved twice with no domain set, and the store keeps both entries.
        TrackSPManager.saveItems(app, Arrays.asList(item, item));
        assertEquals(2, TrackSPManager.loadItems(app).size());
    }

    /** tracking_bug starts crash reporting: a session and an uncaught crash reach the bug server. */
    @Test
    public void sessionAndCrashAreReported() throws Exception {
        start();
        // setup() creates, starts and resumes the activity and stop() ends it, so this one
        // activity opens and closes a session.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // The exception goes uncaught, so the default handler set up for crash reporting records
        // it; join waits until the thread is done.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        StandInSdk.await(() -> {
            String all = server.received("i").toString();
            return all.contains("begin_session=1") && all.contains("end_session=1") && all.contains("boom");
        });
        assertTrue(server.received("i").toString().contains("app_key=standin-key"));
    }
}
