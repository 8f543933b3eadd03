/*
 * These tests run APSDK's start-up against a server from StandInSdk and check both the success
 * path and how it fails. That means bad app info, a refused config, an auth with no token, and
 * dropped connections. A test that changes the server's answers adds routes after serve() and
 * before init. It then waits on the recorder's success or fail, and counts the requests the server
 * received.
 */
package com.ap.android.trunk.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.core.others.ErrorCodes;
import com.ap.android.trunk.sdk.core.utils.ConfigHandler;
import com.ap.android.trunk.sdk.core.utils.PrefsHelper;
import com.ap.android.trunk.sdk.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** APSDK.init reaches success: token, broadcast, stored IDs, module configs fetched. */
    @Test
    public void initReachesSuccessAndLoadsModuleConfigs() {
        // The assertions right after start() expect init to have succeeded already, so no await is
        // needed here.
        server = StandInSdk.start();
        final Application app = RuntimeEnvironment.getApplication();
        assertTrue(APCore.isSdkInit());
        assertTrue(APCore.getToken().startsWith("standin-token-"));
        assertEquals("appId", server.received(StandInServer.AUTH_API).get(0).optString("appid"));
        // The channel half of the app info is stored encrypted in prefs under "channelID".
        assertEquals("channelId", PrefsHelper.getEncrypted(app, "channelID", null));
        boolean broadcast = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // The action is the package name joined directly to the constant, with no separator.
            broadcast |= (app.getPackageName() + "com.ap.android.trunk.sdk.core.TOKEN_REQUESTED").equals(i.getAction());
        }
        assertTrue(broadcast);

        final List<String> modules = Arrays.asList("TrackingConfig", "AdConfig", "ExtraConfig");
        // Module configs arrive after success, so the test waits until all three are non-empty
        // before comparing them with the server's JSON.
        StandInSdk.await(() -> {
            for (String type : modules) {
                if (!ConfigHandler.getConfig(app, type).isNotEmpty()) return false;
            }
            return true;
        });
        for (String type : modules) {
            assertEquals(server.config(type).toString(), ConfigHandler.getConfig(app, type).getConfigObject().toString());
        }
    }

    /** Bad app info fails at once and asks the server nothing. */
    @Test
    public void badAppInfoFails() {
        server = StandInSdk.serve();
        // "noDash" has no separator and "-channelId" has an empty appId. Both fail at once with
        // the invalid-params code.
        for (String info : new String[]{"noDash", "-channelId"}) {
            StandInSdk.Recorder r = StandInSdk.init(info);
            assertNotNull(info, r.fail);
            assertEquals(ErrorCodes.GLOBAL_ERROR_INVALID_PARAAMS, r.fail.getCode());
        }
        // An empty CONFIG_API list covers both attempts: neither reached the network.
        assertTrue(server.received(StandInServer.CONFIG_API).isEmpty());
        assertFalse(APCore.isSdkInit());
    }

    /** A config refused (non-200) fails without retry; an auth without token fails after 10 tries. */
    @Test
    public void refusingServerFails() {
        server = StandInSdk.serve();
        // A body carrying code 500 gives the server-error code after one config request, with no
        // retry.
        server.route(StandInServer.CONFIG_API, request -> new JSONObject().put("code", 500));
        final StandInSdk.Recorder r = StandInSdk.init("appId-channelId");
        StandInSdk.await(() -> r.fail != null);
        assertEquals(ErrorCodes.SDK_GLOBAL_ERROR_SERVER_ERROR, r.fail.getCode());
        assertEquals(1, server.received(StandInServer.CONFIG_API).size());
        // The first server is stopped before a fresh one replaces it for the second case.
        server.stop();

        server = StandInSdk.serve();
        // The auth answers code 200 with no token, so the start asks 10 times and then fails
        // without reaching init.
        server.route(StandInServer.AUTH_API, request -> new JSONObject().put("code", 200));
        final StandInSdk.Recorder r2 = StandInSdk.init("appId-channelId");
        StandInSdk.await(() -> r2.fail != null);
        assertEquals(10, server.received(StandInServer.AUTH_API).size());
        assertFalse(r2.success);
        assertFalse(APCore.isSdkInit());
    }

    /** Network errors on the config are retried 10 times, then the start fails. */
    @Test
    public void configRetryIsCapped() {
        server = StandInSdk.serve();
        server.route(StandInServer.CONFIG_API, request -> {
            // Throwing drops the connection, which the start reports as network unavailable once
            // the retries are used up.
            throw new Exception("drop the connection");
        });
        final StandInSdk.Recorder r = StandInSdk.init("appId-channelId");
        StandInSdk.await(() -> r.fail != null);
        assertEquals(ErrorCodes.SDK_GLOBAL_ERROR_NETWORK_UNAVAILABLE, r.fail.getCode());
        // 1 + 10 retries; the JDK resends a POST once when its connection drops, so each comes twice
        assertEquals(22, server.received(StandInServer.CONFIG_API).size());
    }
}
