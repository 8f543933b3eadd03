/*
 * Runs the SDK's ad formats end to end against a local server, with every slot routed to one
 * network platform. start() adds one slot per format to the served AdConfig, points the network at
 * the server, runs init and waits for it. Each test then drives a public ad class through its
 * listener, which recorder() turns into a list of method names in log. The test checks that log,
 * the views the network builds, and the requests the server received: the first "xt/ad" query
 * through assertRequested and the labels of the "xt/event" reports through events(). The last
 * tests call the wrapper through AdManager directly to read its failure codes.
 */
package com.ap.android.trunk.sdk.ad.tick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.ad.banner.APBanner;
import com.ap.android.trunk.sdk.ad.interstitial.APAdInterstitial;
import com.ap.android.trunk.sdk.ad.listener.APAdInterstitialListener;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeListener;
import com.ap.android.trunk.sdk.ad.listener.APAdRewardVideoListener;
import com.ap.android.trunk.sdk.ad.listener.APAdSplashListener;
import com.ap.android.trunk.sdk.ad.listener.APBannerADListener;
import com.ap.android.trunk.sdk.ad.nativ.APAdNative;
import com.ap.android.trunk.sdk.ad.splash.APAdSplash;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.video.APAdRewardVideo;
import com.ap.android.trunk.sdk.core.base.ad.AdBanner;
import com.ap.android.trunk.sdk.core.base.ad.AdInterstitial;
import com.ap.android.trunk.sdk.core.base.ad.AdManager;
import com.ap.android.trunk.sdk.core.base.listener.AdListener;
import com.ap.android.trunk.sdk.standin.StandInServer;
import com.ap.x.t.activity.RVAct;
import com.ap.x.t.config.ServerConfig;
import com.ap.x.t.report.ReportConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The tick ad formats from APSDK.init against the stand-in server: each format's mediation picks
 * the "tick" platform of its slot, whose wrapper loads through ADManager and the embedded network
 * from the stand-in's "xt/ad"; then the load failures the network reports.
 */
@RunWith(RobolectricTestRunner.class)
public class TickAdTest {
    /**
     * A new server for each test, from StandInSdk.serve(); stop() shuts it down after the test.
     */
    private StandInServer server;
    private Application app;
    private ActivityController<Activity> host;
    private FrameLayout container;
    /**
     * Names of listener calls in the order they arrived. It is synchronized because the await
     * polling reads it while callbacks add to it.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() throws Exception {
        server = StandInSdk.serve();
        app = RuntimeEnvironment.getApplication();
        // The network reads its base URL from this manifest entry, so the server's "xt" path must
        // be set before init runs. Without it, requests go to the HTTPS default that
        // networkDefaultsToTheOnlineServer checks.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.ap.x.t.LOCAL_SERVER_HOST", server.baseUrl() + "xt");
        // The slots are added to the served config before init fetches it. Each one names a single
        // platform with weight 10, so mediation has only that platform to pick.
        JSONObject slots = server.config("AdConfig").getJSONObject("ad_mediation_config").getJSONObject("ad_slots");
        for (String type : new String[]{"banner", "interstitial", "splash", "incentivized"}) {
            slots.put("xt_" + type, new JSONObject().put("ad_type", type).put("ad_mediation", new JSONObject()
                    .put("toutiao_tick_placementid", "tick_" + type).put("toutiao_tick_weight", 10)));
        }
        // A second interstitial slot uses the video keys, so the same public class loads the
        // full-screen video instead of the image dialog.
        slots.put("xt_video_interstitial", new JSONObject().put("ad_type", "interstitial").put("ad_mediation", new JSONObject()
                .put("toutiao_tick_video_placementid", "tick_full_screen").put("toutiao_tick_video_weight", 10)
                .put("toutiao_tick_video_network_limit", "0")));
        // The native slot also carries an asset type and a 600x300 size in its mediation keys.
        slots.put("xt_native", new JSONObject().put("ad_type", "native").put("ad_mediation", new JSONObject()
                .put("toutiao_tick_native_placementid", "tick_native").put("toutiao_tick_native_weight", 10)
                .put("toutiao_tick_native_asset_type", 1).put("toutiao_tick_native_width", 600).put("toutiao_tick_native_height", 300)));
        StandInSdk.Recorder sdk = StandInSdk.init("appId-channelId");
        // The tests load by slot name, so they wait until init has succeeded and the stored
        // AdConfig holds the slots.
        StandInSdk.await(() -> sdk.success && AdConfig.load(app).isNotEmpty());
        // A started activity with an empty FrameLayout, for formats that need an activity or a
        // parent view.
        host = Robolectric.buildActivity(Activity.class).setup();
        container = new FrameLayout(host.get());
        host.get().setContentView(container);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The banner view's first child holds the ad image, so clicking it should record exactly
     * "success" then "click" and start the landing page from the server.
     */
    @Test
    public void bannerLoadsTheTickImageAndClicks() {
        new APBanner(host.get(), "xt_banner", recorder(APBannerADListener.class)).loadBanner(container);
        StandInSdk.await(() -> log.contains("success"));
        View image = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        image.performClick();
        assertEquals(Arrays.asList("success", "click"), log);
        assertEquals(server.baseUrl() + "lp", shadowOf(app).getNextStartedActivity().getDataString());
        assertRequested("tick_banner", 9);
        // Show and click reports reach the server asynchronously, so the test polls for them
        // rather than asserting once.
        StandInSdk.await(() -> events().containsAll(Arrays.asList("show", "click")));
    }

    @Test
    public void interstitialShowsTheTickDialogAndDismisses() {
        APAdInterstitial ad = new APAdInterstitial("xt_interstitial", recorder(APAdInterstitialListener.class));
        ad.load();
        StandInSdk.await(() -> log.contains("onApAdInterstitialLoadSuccess"));
        ad.presentWithActivity(host.get());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup frame = (ViewGroup) dialog.findViewById(android.R.id.content);
        ((ViewGroup) frame.getChildAt(0)).getChildAt(1).performClick(); // the close button
        // The dismissal is posted to the main looper. Running it first makes the dialog and
        // callback checks see its result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        assertTrue(log.contains("onAPAdInterstitialDismiss"));
        assertRequested("tick_interstitial", 1);
    }

    @Test
    public void interstitialLoadsTheTickFullScreenVideo() {
        new APAdInterstitial("xt_video_interstitial", recorder(APAdInterstitialListener.class)).load();
        StandInSdk.await(() -> log.contains("onApAdInterstitialLoadSuccess"));
        assertRequested("tick_full_screen", 8);
    }

    @Test
    public void nativeGivesTheTickAssetsAndShows() {
        APAdNative ad = new APAdNative("xt_native", recorder(APAdNativeListener.class));
        ad.load();
        StandInSdk.await(() -> log.contains("onApAdNativeDidLoadSuccess"));
        // The title and icon URL come from the ad the server returns for "xt/ad".
        assertEquals("Stand-in ad", ad.getAPAdTitle());
        assertEquals(server.baseUrl() + "m/icon.png", ad.getAPAdIconUrl());
        FrameLayout box = new FrameLayout(host.get());
        // The box gets a 200x100 size inside the attached container before the SDK registers it.
        // The click on the box itself must then reach onApAdNativeDidClick.
        container.addView(box, 200, 100);
        ad.registerContainerView(box);
        box.performClick();
        assertTrue(log.contains("onApAdNativeDidClick"));
        assertRequested("tick_native", 5);
        StandInSdk.await(() -> events().containsAll(Arrays.asList("show", "click")));
    }

    @Test
    public void splashPresentsTheTickSplashAndSkips() {
        APAdSplash splash = new APAdSplash("xt_splash", recorder(APAdSplashListener.class));
        Button skip = new Button(host.get());
        splash.setSplashCloseButtonView(skip);
        splash.loadAndPresentWithViewContainer(container);
        StandInSdk.await(() -> log.contains("onAPAdSplashPresentSuccess"));
        // Load success must come first, before present success, in the single load-and-present
        // call.
        assertEquals("onAPAdSplashLoadSuccess", log.get(0));
        skip.performClick();
        assertRequested("tick_splash", 3);
        StandInSdk.await(() -> events().containsAll(Arrays.asList("outer_call", "load", "show", "skip")));
    }

    /** The reward video plays in the network's video page, earns its reward from the server and closes. */
    @Test
    public void rewardVideoPlaysInRVActAndVerifiesTheReward() {
        // Every media source reports a 3000 ms duration. Later, idling 3500 ms runs playback past
        // its end, which brings up the end card.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        APAdRewardVideo video = new APAdRewardVideo("xt_incentivized", recorder(APAdRewardVideoListener.class));
        video.load();
        StandInSdk.await(() -> log.contains("onAPAdRewardVideoLoadSuccess"));
        video.presentWithViewContainer(host.get());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RVAct.class.getName(), intent.getComponent().getClassName());
        ActivityController<RVAct> page = Robolectric.buildActivity(RVAct.class, intent).setup();
        WebView endcard = page.get().findViewById(id("ap_x_t_endcard_webview"));
        // Robolectric's WebView loads nothing, so the page-finished callback is invoked by hand
        // for the end card.
        shadowOf(endcard).getWebViewClient().onPageFinished(endcard, server.baseUrl() + "lp");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(View.VISIBLE, endcard.getVisibility());
        // Finishing playback must send exactly one reward-verify request.
        StandInSdk.await(() -> server.received("xt/reward_verify").size() == 1);
        page.get().findViewById(id("ap_x_t_close")).performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        // The exact list also shows that no click or other callback fired during playback.
        assertEquals(Arrays.asList("onAPAdRewardVideoLoadSuccess", "onAPAdRewardVideoPresentSuccess",
                "onAPAdRewardVideoDidPlayComplete", "onAPAdRewardVideoDismiss"), log);
        assertRequested("tick_incentivized", 7);
    }

    /** A page built again (as after a rotation) keeps the skip button it had shown. */
    @Test
    public void rewardVideoKeepsItsSkipButtonWhenRecreated() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        APAdRewardVideo video = new APAdRewardVideo("xt_incentivized", recorder(APAdRewardVideoListener.class));
        video.load();
        StandInSdk.await(() -> log.contains("onAPAdRewardVideoLoadSuccess"));
        // Saved after the load and before the present, this config sets a skip delay of 1 second
        // for unit "1". The 1500 ms idle is then past it.
        ReportConfig.saveConfig(new JSONObject().put("units", new JSONObject().put("1", new JSONObject().put("skip_sec", 1))).toString());
        video.presentWithViewContainer(host.get());
        ActivityController<RVAct> page = Robolectric.buildActivity(RVAct.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, page.get().findViewById(id("ap_x_t_skip")).getVisibility());
        // recreate() destroys the activity and builds it again, so the second check reads the skip
        // button of the new instance.
        page.recreate();
        assertEquals(View.VISIBLE, page.get().findViewById(id("ap_x_t_skip")).getVisibility());
    }

    /** A click opens the landing page, or the ad's deep link: the host hears of each. */
    @Test
    public void interstitialClickTellsTheLandingAndTheDeepLink() throws Exception {
        // Two rounds share one log: the first answers with no deep link, the second with one. Each
        // round replaces the "xt/ad" route before loading.
        for (String deeplink : new String[]{null, "standin://open"}) {
            server.route("xt/ad", r -> {
                JSONObject answer = server.xtAd("tick_interstitial", 1);
                answer.getJSONArray("ads").getJSONObject(0).put("deeplink_url", deeplink);
                return answer;
            });
            APAdInterstitial ad = new APAdInterstitial("xt_interstitial", recorder(APAdInterstitialListener.class));
            ad.load();
            StandInSdk.await(() -> log.contains("onApAdInterstitialLoadSuccess"));
            ad.presentWithActivity(host.get());
            ViewGroup frame = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            ((ViewGroup) frame.getChildAt(0)).getChildAt(0).performClick(); // the image
            // Removing the load entry makes the next round's await wait for that round's own load.
            // It cannot pass on the old one.
            log.remove("onApAdInterstitialLoadSuccess");
        }
        // Only after both rounds are both click outcomes in the log.
        assertTrue(log.contains("onApAdInterstitialDidPresentLanding"));
        assertTrue(log.contains("onApAdInterstitialApplicationWillEnterBackground"));
    }

    /** A click on the reward page's end card reaches the host. */
    @Test
    public void rewardVideoEndCardClickReachesTheHost() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        APAdRewardVideo video = new APAdRewardVideo("xt_incentivized", recorder(APAdRewardVideoListener.class));
        video.load();
        StandInSdk.await(() -> log.contains("onAPAdRewardVideoLoadSuccess"));
        video.presentWithViewContainer(host.get());
        ActivityController<RVAct> page = Robolectric.buildActivity(RVAct.class, shadowOf(app).getNextStartedActivity()).setup();
        WebView endcard = page.get().findViewById(id("ap_x_t_endcard_webview"));
        shadowOf(endcard).getWebViewClient().onPageFinished(endcard, server.baseUrl() + "lp");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // Clicked after playback and the end card, the action button must bring both the host's
        // click callback and a "click" report.
        page.get().findViewById(id("ap_x_t_action")).performClick();
        StandInSdk.await(() -> log.contains("onAPAdRewardVideoClick") && events().contains("click"));
    }

    /** The full-screen video skips without the reward's question and asks for no reward. */
    @Test
    public void fullScreenVideoHasNoRewardParts() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        APAdInterstitial ad = new APAdInterstitial("xt_video_interstitial", recorder(APAdInterstitialListener.class));
        ad.load();
        StandInSdk.await(() -> log.contains("onApAdInterstitialLoadSuccess"));
        // Sets complete_percent to 10 for unit "1". The 1500 ms idle reaches half of the 3000 ms
        // video, which is past that mark.
        ReportConfig.saveConfig(new JSONObject().put("units", new JSONObject().put("1", new JSONObject().put("complete_percent", 10))).toString());
        ad.presentWithActivity(host.get());
        ActivityController<RVAct> page = Robolectric.buildActivity(RVAct.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // past the reward's 10%
        page.get().findViewById(id("ap_x_t_skip")).performClick();
        // No dialog appears on skip. The video then reports "feed_break" and never asks the server
        // to verify a reward.
        assertEquals(null, ShadowDialog.getLatestDialog());
        StandInSdk.await(() -> events().contains("feed_break"));
        assertEquals(0, server.received("xt/reward_verify").size());
    }

    /** The interstitial's show and click carry its one tag. */
    @Test
    public void interstitialReportsWithOneTag() throws Exception {
        APAdInterstitial ad = new APAdInterstitial("xt_interstitial", recorder(APAdInterstitialListener.class));
        ad.load();
        StandInSdk.await(() -> log.contains("onApAdInterstitialLoadSuccess"));
        ad.presentWithActivity(host.get());
        // Lets the posted show work run before the click, so both reports exist to check.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup frame = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) frame.getChildAt(0)).getChildAt(0).performClick(); // the image
        StandInSdk.await(() -> events().containsAll(Arrays.asList("show", "click")));
        for (JSONObject event : server.received("xt/event")) {
            // Each event's "data" query parameter is JSON. Every one of them, show and click
            // alike, must carry the tag "interaction".
            assertEquals("interaction", new JSONObject(StandInServer.query(event, "data")).optString("tag"));
        }
        assertTrue(log.contains("onApAdInterstitialClick"));
    }

    /** Without the local setting the network's requests go to its online server, over HTTPS. */
    @Test
    public void networkDefaultsToTheOnlineServer() {
        // Removing the entry from the live package info, with no new init, must already switch
        // getBaseUrl to the HTTPS default.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.ap.x.t.LOCAL_SERVER_HOST");
        assertTrue(ServerConfig.getBaseUrl().startsWith("https://"));
    }

    /** The network's refusals and errors reach the wrapper's listener. */
    @Test
    public void loadFailsOnSwitchSizeAndServerErrors() throws Exception {
        // A width of 0 is refused with code 100022 before any request is made.
        assertEquals("100022:必须设置图片素材尺寸", loadBanner("tick_banner", 0));
        // the settings the network's server sends (DataRequest) turn a slot's requests off
        ReportConfig.saveConfig(new JSONObject().put("disabled", new JSONArray().put("tick_off")).toString());
        // A slot listed under "disabled" is refused with 10002. The next check shows that neither
        // this load nor the zero-width one reached "xt/ad".
        assertEquals("10002:广告请求开关已关闭,请联系穿山甲管理员", loadBanner("tick_off", 300));
        assertEquals(0, server.received("xt/ad").size());
        // A nonzero code from the server passes its message through after 10002.
        server.route("xt/ad", r -> new JSONObject().put("code", 40001).put("message", "no fill"));
        assertEquals("10002:no fill", loadBanner("tick_banner", 300));
        // Code 0 with an empty "ads" array and code 0 with an ad that holds only "ad_id" each fail
        // with their own 10002 message.
        server.route("xt/ad", r -> new JSONObject().put("code", 0).put("ads", new JSONArray()));
        assertEquals("10002:没有广告", loadBanner("tick_banner", 300));
        server.route("xt/ad", r -> new JSONObject().put("code", 0).put("ads", new JSONArray().put(new JSONObject().put("ad_id", "1"))));
        assertEquals("10002:没有可用的广告", loadBanner("tick_banner", 300));
        // When the route throws, the load still fails with 10002 and the network-error message
        // instead of hanging.
        server.route("xt/ad", r -> {
            throw new IllegalStateException("dropped");
        });
        assertEquals("10002:网络错误", loadBanner("tick_banner", 300));
    }

    /** The interstitial is ready when its listener hears that it loaded, so it can be shown at once. */
    @Test
    public void interstitialIsReadyInItsLoadedCallback() throws Exception {
        // Goes straight to the "tick" wrapper through AdManager, with no mediation. The listener
        // records isReady() at the moment of the callback, so "10000:true" shows the ad was ready
        // within its success callback.
        AdInterstitial interstitial = AdManager.getInstance().getAdInterstitial("tick");
        List<String> got = new ArrayList<>();
        interstitial.create(app, new JSONObject().put("ad_group_id", "g").put("slot_id", "tick_interstitial").put("width", 600)
                .put("height", 500).put("is_mobile_network_directly_download", false).put("express", false).toString(),
                (code, msg) -> got.add(code + ":" + interstitial.isReady()));
        interstitial.loadAd(new HashMap<String, Object>());
        StandInSdk.await(() -> !got.isEmpty());
        assertEquals("10000:true", got.get(0));
    }

    /**
     * Creates the "tick" banner wrapper with the given slot and width and a height of 50, then
     * loads it. It returns the first callback as "code:msg", waiting until one arrives. The
     * instanceof check ensures AdManager maps "tick" to TickAdBanner.
     */
    private String loadBanner(String slot, int width) throws Exception {
        AdBanner banner = AdManager.getInstance().getAdBanner("tick");
        assertTrue(banner instanceof TickAdBanner);
        List<String> got = new ArrayList<>();
        AdListener listener = (code, msg) -> got.add(code + ":" + msg);
        banner.create(app, new JSONObject().put("ad_group_id", "g").put("slot_id", slot).put("width", width).put("height", 50)
                .put("is_mobile_network_directly_download", false).put("express", false).toString(), listener);
        banner.loadAd(new HashMap<String, Object>());
        StandInSdk.await(() -> !got.isEmpty());
        return got.get(0);
    }

    /**
     * Looks up a view id by resource name in the app's package. getIdentifier gives 0 for an
     * unknown name, and then findViewById finds nothing.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Checks only the first "xt/ad" request. The replace drops everything from "&width=" on, so a
     * query such as "slot_id=tick_banner&ad_type=9&width=…" must reduce to
     * "slot_id=tick_banner&ad_type=9", with those two parameters first and in that order.
     */
    private void assertRequested(String slot, int adType) {
        JSONObject request = server.received("xt/ad").get(0);
        assertEquals("slot_id=" + slot + "&ad_type=" + adType, request.optString("query").replaceAll("&width=.*", ""));
    }

    /** The labels of the events the network reported. */
    private List<String> events() throws Exception {
        // optString turns an event with no label into "", so such events add empty entries rather
        // than failing.
        List<String> labels = new ArrayList<>();
        for (JSONObject event : server.received("xt/event")) {
            labels.add(new JSONObject(StandInServer.query(event, "data")).optString("label"));
        }
        return labels;
    }

    /** A listener that logs each call's name. */
    private <T> T recorder(Class<T> type) {
        // Each call on the proxy adds its method name to log and returns null, so these listener
        // interfaces need void methods.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, a) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered here without logging: equals by identity, hashCode
                // as 0, and toString as "recorder".
                return method.getName().equals("equals") ? proxy == a[0] : method.getName().equals("hashCode") ? 0 : "recorder";
            }
            // Adds every call except a repeat of onAPAdSplashPresentTimeLeft. That countdown
            // callback is kept at most once, so tick updates do not fill the log.
            if (!log.contains(method.getName()) || !method.getName().equals("onAPAdSplashPresentTimeLeft")) {
                log.add(method.getName());
            }
            return null;
        }));
    }
}
