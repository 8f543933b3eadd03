/*
 * Runs each public ad format end to end in Robolectric against the server from StandInSdk.serve,
 * whose CoreConfig and AdConfig a test edits before it starts the SDK. Listeners are dynamic
 * proxies from recorder(): they append each callback name, with any APAdError code or enum value,
 * to a shared log and keep the last arguments per method. start() initialises the SDK, waits for
 * the ad config and builds a resumed host activity with an empty container. waitFor advances the
 * looper in small steps while the server answers on other threads, and awaitSlotEvents compares
 * the sorted event names posted to api_1003.
 */
package com.ap.android.trunk.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ap.android.trunk.sdk.StandInSdk;
import com.ap.android.trunk.sdk.ad.activity.APIVideoADActivity;
import com.ap.android.trunk.sdk.ad.api.InProcessFileDownloader;
import com.ap.android.trunk.sdk.ad.banner.APBanner;
import com.ap.android.trunk.sdk.ad.interstitial.APAdInterstitial;
import com.ap.android.trunk.sdk.ad.listener.APAdInterstitialListener;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeListener;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeVideoViewListener;
import com.ap.android.trunk.sdk.ad.listener.APAdRewardVideoListener;
import com.ap.android.trunk.sdk.ad.listener.APAdSplashListener;
import com.ap.android.trunk.sdk.ad.listener.APBannerADListener;
import com.ap.android.trunk.sdk.ad.nativ.APAdNative;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeVideoView;
import com.ap.android.trunk.sdk.ad.splash.APAdSplash;
import com.ap.android.trunk.sdk.ad.utils.AdConfig;
import com.ap.android.trunk.sdk.ad.video.APAdRewardVideo;
import com.ap.android.trunk.sdk.ad.wall.APWall;
import com.ap.android.trunk.sdk.ad.wall.APWallListener;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.standin.StandInServer;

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
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each ad format from APSDK.init against the stand-in server, on the SDK's own platform: load,
 * show, click and close, with the slot events posted to api_1003; then the mediation engine's
 * checks and failure codes as the formats report them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFormatsTest {
    /**
     * Filled again by each serve(); put overwrites the same two keys, so repeated runs do not pile
     * up entries. Routes return it as the no-ad answer.
     */
    private static final JSONObject NO_FILL = new JSONObject();
    private StandInServer server;
    private Application app;
    /**
     * Set only by start(); a test that never calls it leaves host and container null.
     */
    private ActivityController<Activity> host;
    private FrameLayout container;
    /**
     * Synchronized so that appends from listener calls and reads from the polling test thread do
     * not race.
     */
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds the last argument array per callback name; a later call of the same method replaces
     * it.
     */
    private final Map<String, Object[]> args = Collections.synchronizedMap(new HashMap<String, Object[]>());

    @Before
    public void serve() throws Exception {
        server = StandInSdk.serve();
        app = RuntimeEnvironment.getApplication();
        InProcessFileDownloader.bind(app);
        // the offer wall's APIs (config keys ad_active_wall_api / _report_api)
        for (String api : new String[]{"api_wall", "api_wall_report"}) {
            // Points both wall endpoints in CoreConfig's apis at this server with proxy 0; each
            // answers code 200 until a test routes it elsewhere.
            server.config("CoreConfig").getJSONObject("apis").put(api, new JSONObject().put("host", server.baseUrl()).put("route", api).put("proxy", 0));
            server.route(api, r -> new JSONObject().put("code", 200));
        }
        NO_FILL.put("code", 204).put("ads", new JSONArray());
        // Turns the offer wall on and names the list and report APIs registered just above.
        adConfig().getJSONObject("ad_config").put("ad_active_wall", 1).put("ad_active_wall_api", "api_wall").put("ad_active_wall_report_api", "api_wall_report");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The banner shows its first ad at once, and refreshes each interval but not while its activity is paused. */
    @Test
    public void bannerLoadsShowsAtOnceClicksAndRefreshesWhileItsActivityRuns() throws Exception {
        // A one-second refresh interval lets the test reach due refreshes by advancing the looper
        // a few seconds.
        adConfig().getJSONObject("ad_config").put("ad_banner_refresh_interval", 1);
        start();
        new APBanner(host.get(), StandInServer.SLOT_BANNER, recorder(APBannerADListener.class)).loadBanner(container);
        waitFor(() -> log.contains("success"));
        // The ad view sits inside a wrapper the banner adds to the container, hence the two
        // getChildAt steps.
        ViewGroup box = (ViewGroup) container.getChildAt(0);
        View adView = box.getChildAt(0);
        assertEquals("Stand-in ad", ((TextView) adView.findViewById(id("appicplay_api_banner_layout_titleView"))).getText().toString());
        tap(adView);
        assertEquals(Arrays.asList("success", "click"), log);
        // The banner's expected events hold no impression; the match is exact, so an extra event
        // would make the wait time out.
        awaitSlotEvents("slot_request", "slot_fill", "slot_click");

        host.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // refreshes are due
        // The real sleep gives a request started on another thread time to reach the server before
        // the count is read.
        Thread.sleep(300);
        assertEquals(1, server.received("api_1002").size()); // no reload while paused
        host.resume();
        // A third log entry after success and click, and a different view in the wrapper, show
        // that a refresh replaced the ad after resume.
        waitFor(() -> log.size() == 3 && box.getChildAt(0) != adView);
        assertEquals(2, server.received("api_1001").size());
    }

    @Test
    public void interstitialPresentsImageDialogClicksAndCloses() {
        start();
        APAdInterstitial ad = new APAdInterstitial(StandInServer.SLOT_INTERSTITIAL, recorder(APAdInterstitialListener.class));
        ad.load();
        waitFor(() -> log.contains("onApAdInterstitialLoadSuccess"));
        ad.presentWithActivity(host.get());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup adContainer = dialog.findViewById(id("appic_interstitial_adContainer"));
        // Tapping before the image arrives would hit an empty container.
        waitFor(() -> adContainer.getChildCount() > 0); // the image has arrived
        tap(adContainer);
        dialog.findViewById(id("appic_interstitial_closeView")).performClick();
        assertTrue(!dialog.isShowing());
        // The landing callback comes straight after the click, before the close that dismisses the
        // dialog.
        assertEquals(Arrays.asList("onApAdInterstitialLoadSuccess", "onApAdInterstitialPresentSuccess",
                "onApAdInterstitialClick", "onApAdInterstitialDidPresentLanding", "onAPAdInterstitialDismiss"), log);
        awaitSlotEvents("slot_request", "slot_fill", "slot_impression", "slot_click");
    }

    @Test
    public void nativeGivesMaterialsAndShowsOnceItsContainerIsVisible() {
        start();
        APAdNative ad = new APAdNative(StandInServer.SLOT_NATIVE, recorder(APAdNativeListener.class));
        ad.load();
        waitFor(() -> log.contains("onApAdNativeDidLoadSuccess"));
        assertEquals("Stand-in ad", ad.getAPAdTitle());
        // The icon is served from the same server, so the URL is its base URL plus the path.
        assertEquals(server.baseUrl() + "m/icon.png", ad.getAPAdIconUrl());
        // An image ad carries no video view.
        assertNull(ad.getAPAdVideo());
        FrameLayout box = new FrameLayout(host.get());
        container.addView(box, 200, 100);
        // The box is attached to the resumed host's view tree, which this format needs before it
        // shows and counts an impression.
        assertTrue(ad.registerContainerView(box));
        tap(box);
        assertEquals(Arrays.asList("onApAdNativeDidLoadSuccess", "onApAdNativeDidClick", "onApAdNativeDidPresentLanding"), log);
        awaitSlotEvents("slot_request", "slot_fill", "slot_impression", "slot_click");
    }

    @Test
    public void nativeVideoViewPlaysAndReportsItsStates() {
        start();
        // Every ad request gets the video slot's ad, so the native slot receives a video creative.
        server.route("api_1001", r -> server.apiAd(StandInServer.SLOT_VIDEO, r.optString("request_id")));
        // Every media source reports a 3000 ms length, so 3500 ms of looper time plays it past its
        // end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        APAdNative ad = new APAdNative(StandInServer.SLOT_NATIVE, recorder(APAdNativeListener.class));
        ad.load();
        waitFor(() -> log.contains("onApAdNativeDidLoadSuccess"));
        APAdNativeVideoView view = ad.getAPAdVideo();
        view.setApAdNativeVideoViewListener(recorder(APAdNativeVideoViewListener.class));
        container.addView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // The recorder appends the enum state to each change, so the order is Playing, then Stop,
        // then the finish callback.
        assertEquals(Arrays.asList("onApAdNativeDidLoadSuccess", "onAPAdNativeVideoViewDidChangeState:APAdNativeVideoStatePlaying",
                "onAPAdNativeVideoViewDidChangeState:APAdNativeVideoStateStop", "onAPAdNativeVideoViewDidPlayFinish"), log);
        awaitSlotEvents("slot_request", "slot_fill", "slot_video_complete");
    }

    @Test
    public void interstitialVideoPlaysInTheActivityAndSkips() {
        start();
        // Serves the video slot's ad to the interstitial so that it plays in the video activity
        // instead of a dialog.
        server.route("api_1001", r -> server.apiAd(StandInServer.SLOT_VIDEO, r.optString("request_id")));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        APAdInterstitial ad = new APAdInterstitial(StandInServer.SLOT_INTERSTITIAL, recorder(APAdInterstitialListener.class));
        ad.load();
        waitFor(() -> log.contains("onApAdInterstitialLoadSuccess"));
        ad.presentWithActivity(host.get());
        // Robolectric records the start intent but does not launch the activity, so the test
        // builds APIVideoADActivity from that intent.
        ActivityController<APIVideoADActivity> player = Robolectric.buildActivity(APIVideoADActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The skip happens at once, before the video ends, which is why slot_video_skip is
        // expected and no completion is.
        player.get().findViewById(id("appic_ad_video_skipBtn")).performClick();
        assertTrue(player.get().isFinishing());
        // The player is taken through pause, stop and destroy before the log is checked.
        player.pause().stop().destroy();
        assertEquals(Arrays.asList("onApAdInterstitialLoadSuccess", "onApAdInterstitialPresentSuccess", "onAPAdInterstitialDismiss"), log);
        awaitSlotEvents("slot_request", "slot_fill", "slot_impression", "slot_video_start", "slot_video_skip");
    }

    @Test
    public void splashLoadsAndPresentsCountsDownAndSkips() {
        start();
        APAdSplash splash = new APAdSplash(StandInServer.SLOT_SPLASH, recorder(APAdSplashListener.class));
        Button skip = new Button(host.get());
        // A plain Button is the close control; clicking it ends the splash.
        splash.setSplashCloseButtonView(skip);
        splash.setSplashMaxLoadInterval(10);
        splash.loadAndPresentWithViewContainer(container);
        // The first countdown tick is logged only once, so the first three entries must be load,
        // render and present in that order whatever ticks follow.
        waitFor(() -> log.contains("onAPAdSplashPresentTimeLeft"));
        assertEquals(Arrays.asList("onAPAdSplashLoadSuccess", "onAPAdSplashRenderSuccess", "onAPAdSplashPresentSuccess"), log.subList(0, 3));
        skip.performClick();
        waitFor(() -> log.contains("onAPAdSplashDismiss"));
        // Only request and fill are expected from the splash; with the exact match, an impression
        // event would make this time out.
        awaitSlotEvents("slot_request", "slot_fill");
    }

    @Test
    public void rewardVideoPlaysInItsActivityCompletesAndCloses() {
        start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        APAdRewardVideo video = new APAdRewardVideo(StandInServer.SLOT_VIDEO, recorder(APAdRewardVideoListener.class));
        video.load();
        waitFor(() -> log.contains("onAPAdRewardVideoLoadSuccess"));
        assertTrue(video.isReady());
        video.presentWithViewContainer(host.get());
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<APIVideoADActivity> player = Robolectric.buildActivity(APIVideoADActivity.class, intent).setup();
        // 3.5 s of looper time plays the 3000 ms video past its end, so DidPlayComplete comes
        // before the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        player.get().findViewById(id("appic_ad_video_closeBtn")).performClick();
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        assertEquals(Arrays.asList("onAPAdRewardVideoLoadSuccess", "onAPAdRewardVideoPresentSuccess",
                "onAPAdRewardVideoDidPlayComplete", "onAPAdRewardVideoDismiss"), log);
        // The events are compared sorted, so video start may come before or after the impression.
        awaitSlotEvents("slot_request", "slot_fill", "slot_video_start", "slot_impression");
    }

    @Test
    public void wallListsInstalledTasksLaunchesOneAndReportsTheReturn() throws Exception {
        start();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.standin.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        // Only the first task's package is installed, so only t1 should reach the list.
        shadowOf(app.getPackageManager()).installPackage(game);
        // The wall data holds t1 for the installed package and t2 for one that is absent.
        server.route("api_wall", r -> new JSONObject().put("code", 200).put("data", new JSONArray()
                .put(task("t1", "com.standin.game")).put(task("t2", "com.standin.absent"))));

        APWall.showWall(host.get(), recorder(APWallListener.class));
        Dialog wall = ShadowDialog.getLatestDialog();
        ListView list = wall.findViewById(id("appic_ad_wall_listView"));
        // One adapter row and a visible list show that the wall dropped t2 and finished loading.
        waitFor(() -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
        // Row 0 launches t1's jump_url as the started activity's data, and the same URL is
        // onJumpToApp's second argument.
        list.performItemClick(null, 0, 0);
        assertEquals("standin-game://task/t1", shadowOf(host.get()).getNextStartedActivity().getDataString());
        assertEquals("standin-game://task/t1", args.get("onJumpToApp")[1]);
        host.pause().resume(); // back from the launched app
        // onBackToWall's second argument is t1's reward_desc.
        assertEquals("Reward 10", args.get("onBackToWall")[1]);
        wall.findViewById(id("appic_ad_wall_closeBtn")).performClick();
        assertEquals(Arrays.asList("onShowSuccess", "onJumpToApp", "onBackToWall", "onWallClosed"), log);
        // Three wall reports and one hit on t1's tracking_url path t/wall are awaited.
        waitFor(() -> server.received("api_wall_report").size() == 3 && server.received("t/wall").size() == 1);
        List<String> reports = new ArrayList<>();
        for (JSONObject report : server.received("api_wall_report")) {
            // Each report names only t1, shown as JSON array text.
            assertEquals("[\"t1\"]", report.get("task_ids").toString());
            reports.add(report.getString("type"));
        }
        // The reports arrive from separate requests, so their types are sorted before comparing.
        Collections.sort(reports);
        assertEquals(Arrays.asList("complete", "distribute", "execute"), reports);
    }

    /** A refresh that finds no next ad leaves the shown banner on screen, still drawable. */
    @Test
    public void bannerRefreshWithoutANextAdKeepsTheShownOneDrawable() throws Exception {
        adConfig().getJSONObject("ad_config").put("ad_banner_refresh_interval", 1);
        start();
        AtomicInteger requests = new AtomicInteger();
        // Only the first request gets a banner ad and later ones get NO_FILL, so the first refresh
        // fails while the first ad stays on screen.
        server.route("api_1001", r -> requests.incrementAndGet() == 1 ? server.apiAd(StandInServer.SLOT_BANNER, r.optString("request_id")) : NO_FILL);
        new APBanner(host.get(), StandInServer.SLOT_BANNER, recorder(APBannerADListener.class)).loadBanner(container);
        // The failed refresh shows up as a fail entry; the icon of the ad already shown must still
        // be visible with a live bitmap.
        waitFor(() -> log.contains("fail"));
        ImageView icon = container.findViewById(id("appicplay_api_banner_layout_iconView"));
        assertTrue(icon.isShown() && !((BitmapDrawable) icon.getDrawable()).getBitmap().isRecycled()); // drawing it would throw
    }

    /** Destroy releases the ad on screen too, not only those still waiting in the loaded list. */
    @Test
    public void bannerDestroyReleasesTheShownAd() throws Exception {
        start();
        APBanner banner = new APBanner(host.get(), StandInServer.SLOT_BANNER, recorder(APBannerADListener.class));
        banner.loadBanner(container);
        waitFor(() -> log.contains("success"));
        ImageView icon = container.findViewById(id("appicplay_api_banner_layout_iconView"));
        banner.destroy();
        // The icon's bitmap is recycled even though the shown ad has already left the loaded list.
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().isRecycled());
    }

    /**
     * An interstitial video played to its end card (no skip there), then loaded again and closed
     * while it plays: each round ends with a dismiss, so the instance loads again.
     */
    @Test
    public void interstitialVideoEndsOnItsEndCardOrOnCloseAndLoadsAgain() {
        start();
        server.route("api_1001", r -> server.apiAd(StandInServer.SLOT_VIDEO, r.optString("request_id")));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        APAdInterstitial ad = new APAdInterstitial(StandInServer.SLOT_INTERSTITIAL, recorder(APAdInterstitialListener.class));
        for (int round = 1; round <= 2; round++) {
            ad.load();
            // An effectively final copy of round for the lambda, since round itself changes.
            int loads = round;
            waitFor(() -> Collections.frequency(log, "onApAdInterstitialLoadSuccess") == loads);
            ad.presentWithActivity(host.get());
            ActivityController<APIVideoADActivity> player = Robolectric.buildActivity(APIVideoADActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            View skip = player.get().findViewById(id("appic_ad_video_skipBtn"));
            if (round == 1) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500)); // to the end card
                assertTrue(!skip.isShown());
            }
            // Round 1 closes from the end card after playback; round 2 closes while the video
            // still plays.
            player.get().findViewById(id("appic_ad_video_closeBtn")).performClick();
            player.pause().stop().destroy();
        }
        List<String> round = Arrays.asList("onApAdInterstitialLoadSuccess", "onApAdInterstitialPresentSuccess", "onAPAdInterstitialDismiss");
        // Splitting the log at 3 checks that each round logged load, present and dismiss exactly,
        // in order.
        assertEquals(Arrays.asList(round, round), Arrays.asList(log.subList(0, 3), log.subList(3, log.size())));
    }

    /** A reward video loaded and shown twice on one instance plays the new ad the second time. */
    @Test
    public void rewardVideoLoadsAndShowsTwice() {
        start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        APAdRewardVideo video = new APAdRewardVideo(StandInServer.SLOT_VIDEO, recorder(APAdRewardVideoListener.class));
        for (int round = 1; round <= 2; round++) {
            video.load();
            int loads = round;
            // Waits for this round's load to succeed by counting the successes logged so far.
            waitFor(() -> Collections.frequency(log, "onAPAdRewardVideoLoadSuccess") == loads);
            video.presentWithViewContainer(host.get());
            ActivityController<APIVideoADActivity> player = Robolectric.buildActivity(APIVideoADActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            player.get().findViewById(id("appic_ad_video_closeBtn")).performClick();
            player.pause().stop().destroy();
        }
        List<String> round = Arrays.asList("onAPAdRewardVideoLoadSuccess", "onAPAdRewardVideoPresentSuccess", "onAPAdRewardVideoDismiss");
        assertEquals(Arrays.asList(round, round), Arrays.asList(log.subList(0, 3), log.subList(3, log.size())));
    }

    /** An image interstitial and a splash, each shown and dismissed, load again with a new request. */
    @Test
    public void interstitialAndSplashLoadAgainAfterTheirDismiss() {
        start();
        APAdInterstitial ad = new APAdInterstitial(StandInServer.SLOT_INTERSTITIAL, recorder(APAdInterstitialListener.class));
        APAdSplash splash = new APAdSplash(StandInServer.SLOT_SPLASH, recorder(APAdSplashListener.class));
        Button skip = new Button(host.get());
        splash.setSplashCloseButtonView(skip);
        for (int round = 1; round <= 2; round++) {
            ad.load();
            splash.load();
            int loads = round;
            waitFor(() -> Collections.frequency(log, "onApAdInterstitialLoadSuccess") == loads && Collections.frequency(log, "onAPAdSplashLoadSuccess") == loads);
            // The interstitial dialog is closed before the splash is shown, so each round ends
            // both ads with a dismiss.
            ad.presentWithActivity(host.get());
            ShadowDialog.getLatestDialog().findViewById(id("appic_interstitial_closeView")).performClick();
            splash.presentWithViewContainer(container);
            skip.performClick();
        }
        assertEquals(2, Collections.frequency(log, "onAPAdInterstitialDismiss"));
        // Two rounds of two ads give four ad requests on api_1001.
        assertEquals(4, server.received("api_1001").size());
    }

    /** Loading before APSDK.init has succeeded (51004), then with no AdConfig served (51005). */
    @Test
    public void loadBeforeInitOrWithoutConfigFails() throws Exception {
        JSONObject config = adConfig();
        // The keys are copied first so that removal does not run while the keys iterator is live;
        // the server then serves an empty AdConfig.
        for (String key : new ArrayList<>(asList(config.keys()))) {
            config.remove(key);
        }
        // Called without start(), so the first load below runs before init has succeeded.
        StandInSdk.Recorder sdk = StandInSdk.init("appId-channelId");
        new APAdNative(StandInServer.SLOT_NATIVE, recorder(APAdNativeListener.class)).load();
        waitFor(() -> sdk.success);
        new APAdNative(StandInServer.SLOT_NATIVE, recorder(APAdNativeListener.class)).load();
        assertEquals(Arrays.asList("onApAdNativeDidLoadFail:51004", "onApAdNativeDidLoadFail:51005"), log);
    }

    /**
     * A switched-off type (51005); a reward video served an image (56001) and a splash whose only
     * platform fails (51002) report the platform's code once retries are spent; a native retries a
     * failed request after its interval and loads.
     */
    @Test
    public void switchedOffFailingPlatformsAndRetry() throws Exception {
        // The interstitial switch is off, and failed loads retry twice at a one-second interval.
        adConfig().getJSONObject("ad_config").put("ad_interstitial", 0).put("ad_retry_count", 2).put("ad_retry_interval", 1);
        start();
        new APAdInterstitial(StandInServer.SLOT_INTERSTITIAL, recorder(APAdInterstitialListener.class)).load();
        // The switched-off type fails without a retry wait, after a single entry.
        waitFor(() -> log.size() == 1);
        assertEquals(Collections.singletonList("onApAdInterstitialLoadFail:51005"), log);

        server.route("api_1001", r -> server.apiAd(StandInServer.SLOT_NATIVE, r.optString("request_id")));
        new APAdRewardVideo(StandInServer.SLOT_VIDEO, recorder(APAdRewardVideoListener.class)).load();
        waitFor(() -> log.size() == 2);
        assertEquals("onAPAdRewardVideoLoadFail:56001", log.get(1));

        server.route("api_1001", r -> NO_FILL);
        new APAdSplash(StandInServer.SLOT_SPLASH, recorder(APAdSplashListener.class)).load();
        waitFor(() -> log.size() == 3);
        assertEquals("onAPAdSplashLoadFail:51002", log.get(2));

        AtomicInteger requests = new AtomicInteger();
        // The first request gets NO_FILL and the second an ad; a count of two shows that one retry
        // after the interval recovered the load.
        server.route("api_1001", r -> requests.incrementAndGet() == 1 ? NO_FILL : server.apiAd(StandInServer.SLOT_NATIVE, r.optString("request_id")));
        new APAdNative(StandInServer.SLOT_NATIVE, recorder(APAdNativeListener.class)).load();
        waitFor(() -> log.size() == 4);
        assertEquals("onApAdNativeDidLoadSuccess", log.get(3));
        assertEquals(2, requests.get());
    }

    /** APSDK.init to success with the AdConfig fetched, and a visible host activity with an empty container. */
    private void start() {
        StandInSdk.Recorder sdk = StandInSdk.init("appId-channelId");
        // Both init success and a stored AdConfig are needed before any format loads.
        waitFor(() -> sdk.success && AdConfig.load(app).isNotEmpty());
        host = Robolectric.buildActivity(Activity.class).setup();
        container = new FrameLayout(host.get());
        host.get().setContentView(container);
        // Idles the main looper so the queued layout and lifecycle work for the new content runs
        // first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONObject adConfig() {
        return server.config("AdConfig");
    }

    /** A listener that logs each call's name, with the code of an APAdError argument, and keeps its arguments. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, a) -> {
            // Object methods are answered directly so the proxy works in logs and maps: equals is
            // identity, hashCode is 0 and toString is fixed text.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == a[0] : method.getName().equals("hashCode") ? 0 : "recorder";
            }
            String entry = method.getName();
            // A null argument array means a method with no arguments.
            for (Object arg : a == null ? new Object[0] : a) {
                // For example, onApAdNativeDidLoadFail with an error of code 51004 logs as
                // onApAdNativeDidLoadFail:51004; other argument types add nothing.
                entry += arg instanceof APAdError ? ":" + ((APAdError) arg).getCode() : arg instanceof Enum ? ":" + arg : "";
            }
            // The splash countdown ticks repeatedly; only its first tick is logged, so the log
            // positions the tests check stay fixed.
            if (!entry.equals("onAPAdSplashPresentTimeLeft") || !log.contains(entry)) {
                log.add(entry);
            }
            // Arguments are stored whatever happens to the log entry, so each tick's latest values
            // are still kept.
            args.put(method.getName(), a);
            return null;
        }));
    }

    private void awaitSlotEvents(String... expected) {
        List<String> want = new ArrayList<>(Arrays.asList(expected));
        Collections.sort(want);
        // Sorting both lists compares them as multisets: order is ignored, but every name and its
        // count must match exactly.
        waitFor(() -> {
            List<String> got = new ArrayList<>();
            for (JSONObject event : server.received("api_1003")) {
                got.add(event.optString("event"));
            }
            Collections.sort(got);
            return got.equals(want);
        });
    }

    private JSONObject task(String id, String pkg) throws Exception {
        // jump_url and reward_desc are the values the wall test checks after the launch and the
        // return.
        return new JSONObject().put("bundle_id", pkg).put("task_id", id).put("tracking_url", server.baseUrl() + "t/wall")
                .put("start_hour", 0).put("end_hour", 24).put("interval", 1).put("wakeup_time", 1).put("end_process", 0)
                .put("description", "Play one round").put("reward_desc", "Reward 10")
                .put("jump_url", "standin-game://task/" + id).put("reward_json", new JSONObject().put("coins", 10));
    }

    /**
     * Runs the main looper in 20 ms steps until the condition holds (fails after 20 s), so that the
     * SDK's request timers advance slower than the stand-in server answers.
     */
    private static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                // The deadline is checked before each step, so a slow condition can run past 20 s
                // by one step.
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                // 20 ms slices let network answers from other threads land between timer steps,
                // instead of the fake clock jumping past them.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // An exception from the condition is wrapped; an AssertionError from assertTrue is an
            // Error, so it passes through unwrapped.
            throw new AssertionError(e);
        }
    }

    private static void tap(View view) {
        // A down event then an up event make the tap, and idling afterwards runs any click
        // handling posted to the looper.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30, 40, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> asList(java.util.Iterator<String> keys) {
        List<String> list = new ArrayList<>();
        keys.forEachRemaining(list::add);
        return list;
    }

    private int id(String name) {
        // Resolves a view id by name from the app's resources, as the ad layouts name their views.
        return IdentifierGetter.getIDIdentifier(app, name);
    }
}
