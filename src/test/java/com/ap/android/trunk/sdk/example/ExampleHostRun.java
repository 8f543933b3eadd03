/*
 * Runs ExampleHostActivity end to end under Robolectric against a StandInServer: it waits for SDK
 * init to answer, then for the ad config, and only then asks for a banner, asserting "success" at
 * each step. The finally block stops the server even when an assertion fails.
 */
package com.ap.android.trunk.sdk.example;

import static org.junit.Assert.assertEquals;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example host, run by Robolectric against the stand-in server:
 * mvn -q test-compile exec:java@example
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {

    @Test
    public void run() {
        StandInServer server = StandInSdk.serve();
        System.out.println("stand-in server at " + server.baseUrl());
        try {
            final ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
            StandInSdk.await(() -> host.initResult != null);
            System.out.println("init result: " + host.initResult);
            assertEquals("success", host.initResult);
            // loadBanner needs the ad config, so waiting for initResult alone is not enough before
            // calling it.
            StandInSdk.await(() -> AdConfig.load(host).isNotEmpty());
            host.loadBanner();
            StandInSdk.await(() -> host.bannerResult != null);
            System.out.println("banner result: " + host.bannerResult);
            assertEquals("success", host.bannerResult);
        } finally {
            server.stop();
        }
    }
}
