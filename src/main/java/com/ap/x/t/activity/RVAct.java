/*
 * Plays a rewarded video ad full screen with an end-card web page, a countdown, a skip button
 * revealed at a configured second and a single reward verification request. onCreate gathers its
 * settings from the intent, then from the AdState singleton (or, when DebugGate is enabled, from
 * material JSON in the intent), then from a saved-state bundle. It then picks a layout, wires the
 * WebView, download listener and buttons, and starts playback through playVideo. The playback
 * listener drives the countdown, the reward icon bounce, the skip reveal and verifyReward. Each ad
 * event goes either to the in-process adListener or, under DebugGate, through
 * executeRewardCallback to the callback host keyed by multiProcessMetaMd5.
 */
package com.ap.x.t.activity;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ap.x.t.TipManager;
import com.ap.x.t.ipc.AdRequest;
import com.ap.x.t.ipc.RewardVideoAd;
import com.ap.x.t.ipc.core.AdProvider;
import com.ap.x.t.d.core.AdState;
import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.core.RewardVerify;
import com.ap.x.t.d.core.SdkVersion;
import com.ap.x.t.ipc.core.ServiceRegistry;
import com.ap.x.t.ipc.core.config.PlacementConfig;
import com.ap.x.t.d.a.dialog.CustomDialog;
import com.ap.x.t.ipc.core.dialog.web.AdWebChromeClient;
import com.ap.x.t.ipc.core.dialog.web.AdWebDialog;
import com.ap.x.t.ipc.core.dialog.web.AdWebViewClient;
import com.ap.x.t.ipc.core.intercept.ResourceInterceptor;
import com.ap.x.t.ipc.core.video.loader.RewardVideoCacheManager;
import com.ap.x.t.ipc.core.video.loader.RewardVideoLoader;
import com.ap.x.t.ipc.core.video.reward.RewardVideoPlayer;
import com.ap.x.t.ipc.core.video.session.AdSession;
import com.ap.x.t.ipc.debug.DebugGate;
import com.ap.x.t.ipc.image.ImageLoader;
import com.ap.x.t.ipc.nativead.AdViewFactory;
import com.ap.x.t.ipc.nativead.bridge.NativeAdBridge;
import com.ap.x.t.ipc.nativead.download.AdDataRecord;
import com.ap.x.t.ipc.util.AdUtils;
import com.ap.x.t.ipc.util.ConnectivityUtils;
import com.ap.x.t.ipc.util.LocationHelper;
import com.ap.x.t.ipc.util.Logger;
import com.ap.x.t.ipc.util.ResourceUtils;
import com.ap.x.t.ipc.util.ScreenUtils;
import com.ap.x.t.ipc.util.UserAgentUtils;
import com.ap.x.t.d.worker.AdClickReporter;
import com.ap.x.t.d.worker.EndcardPresenter;
import com.ap.x.t.others.AppContextHolder;
import com.ap.x.t.others.support.WebTraceCache;
import com.ap.x.t.wrapper.AdActionListener;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Fills and reads many fields inherited from AdBaseActivity (materialMeta, videoPlayer,
 * skipButton, webView and others), so the base class and this class share that state.
 */
public class RVAct extends AdBaseActivity {

    /**
     * Static, so it outlives the activity across recreation: onSaveInstanceState stores the
     * current listener here, and onCreate takes it back and clears it only when no listener came
     * from AdState. It is shared by every instance of this class.
     */
    private static RewardVideoAd.AdSettings savedAdListener;
    /**
     * Keyed by download URL. A second download of the same URL restarts the existing record
     * instead of creating a new one. The lifecycle methods below forward resume, pause and destroy
     * to every record.
     */
    public final Map<String, AdDataRecord> downloadTaskMap = Collections.synchronizedMap(new HashMap<String, AdDataRecord>());
    /**
     * Guards the reward icon bounce, because onProgress can report the same whole second several
     * times.
     */
    public final AtomicBoolean bounceShown = new AtomicBoolean(false);
    private String rewardName;
    private int rewardAmount;
    private String mediaExtra;
    private String userId;
    /**
     * Epoch seconds taken when the show is reported, and sent in the reward request. playEndTs is
     * set only on completion, so a reward triggered earlier by the progress threshold sends 0 for
     * it.
     */
    private int playStartTs;
    public int playEndTs;
    private AdProvider rewardVerifier;
    /**
     * Set by the first verifyReward call. showSkipDialog also reads it to skip the confirmation
     * once the reward request is out.
     */
    private AtomicBoolean rewardSent = new AtomicBoolean(false);

    private AdWebViewClient webClient;
    /**
     * A full-screen video ("is_full_screen"): it offers no reward, so skipping asks nothing and no
     * reward request is sent.
     */
    private boolean isFullScreen;
    /**
     * Installed on the NativeAdBridge and on webConfig. Deep link opened and landing opened
     * forward a named event to the callback host; failed and cancelled do nothing.
     */
    private AdActionListener videoBarCallback = new AdActionListener() {
        @Override
        public void onDeepLinkOpened() {
            onVideoBarClickDeeplink("onAdVideoBarClick-deeplink");
        }

        @Override
        public void onDeepLinkFailed() {

        }

        @Override
        public void onDeepLinkCancelled() {

        }

        @Override
        public void onLandingOpened() {
            onVideoBarClickDeeplink("onAdVideoBarClick-landing");
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras come first. The saved-state bundle read further down overrides the ones it
        // also holds (cache URL, orientation, mute, scene).
        Intent intent = getIntent();
        if (intent != null) {
            rewardName = intent.getStringExtra("reward_name");
            rewardAmount = intent.getIntExtra("reward_amount", 0);
            mediaExtra = intent.getStringExtra("media_extra");
            userId = intent.getStringExtra("user_id");
            showDownloadBar = intent.getBooleanExtra("show_download_bar", true);
            videoCacheUrl = intent.getStringExtra("video_cache_url");
            orientation = intent.getIntExtra("orientation", 2);
            ritScene = intent.getStringExtra("rit_scene");
            isMute = intent.getBooleanExtra("is_mute", false);
            isFullScreen = intent.getBooleanExtra("is_full_screen", false);
            TipManager.setTipMap((HashMap) intent.getSerializableExtra("tip_map"));
        }

        // Under DebugGate the material arrives as JSON in the intent and is parsed here, and a
        // native ad view is built only for adType 4. Otherwise the material, listener and ad view
        // come from the AdState singleton.
        if (DebugGate.isEnabled(AppContextHolder.context)) {
            if (intent != null) {
                String string = intent.getStringExtra("multi_process_materialmeta");
                multiProcessMetaMd5 = intent.getStringExtra("multi_process_meta_md5");
                if (string != null) {
                    try {
                        materialMeta = MaterialMeta.parse(new JSONObject(string));
                    } catch (Exception e) {
                        Logger.error("RVAct", "RVAct MultiGlobalInfo throw ", e);
                    }
                }
            }
            if (materialMeta != null && materialMeta.adType == 4) {
                nativeAd = AdViewFactory.create(context, materialMeta, "rewarded_video");
            }
        } else {
            materialMeta = AdState.getInstance().config;
            adListener = AdState.getInstance().wrapper;
            nativeAd = AdState.getInstance().adData;
            // Clears the singleton after its values are copied, so a later activity does not pick
            // up this ad's data.
            AdState.getInstance().reset();
        }

        // Restores after recreation. Everything inside the try shares one catch, so a bad
        // material_meta string also leaves skipShown as it was.
        if (savedInstanceState != null) {
            if (adListener == null) {
                adListener = savedAdListener;
                savedAdListener = null;
            }

            try {
                String metaData = savedInstanceState.getString("material_meta");
                multiProcessMetaMd5 = savedInstanceState.getString("multi_process_meta_md5");
                videoCacheUrl = savedInstanceState.getString("video_cache_url");
                orientation = savedInstanceState.getInt("orientation", 2);
                isMute = savedInstanceState.getBoolean("is_mute");
                ritScene = savedInstanceState.getString("rit_scene");
                // If the saved meta is missing or not valid JSON, this throws. The catch below
                // then skips restoring the skip button state, and materialMeta keeps whatever the
                // intent or AdState gave. The button itself is shown again after initViews.
                materialMeta = MaterialMeta.parse(new JSONObject(metaData));
                skipShown.set(savedInstanceState.getBoolean("has_show_skip_btn"));
            } catch (Throwable e) {
            }

            // Rebuilds the native ad view from the restored material when neither the intent nor
            // AdState supplied one.
            if (nativeAd == null) {
                nativeAd = AdViewFactory.create(context, materialMeta, "rewarded_video");
            }
        }

        if (materialMeta != null) {
            isNewStyle = materialMeta.styleType == 1;
            isBarStyle = materialMeta.styleType == 3;
        }


        if (nativeAd != null) {
            try {
                // The cast throws if nativeAd is not a NativeAdBridge; the empty catch then leaves
                // it without the bar callback.
                NativeAdBridge bridge = (NativeAdBridge) nativeAd;
                bridge.actionListener = videoBarCallback;
            } catch (Exception e) {
            }
        }

        // Without material there is nothing to show, so the activity finishes. Execution still
        // continues to initViews and the second null check below.
        if (materialMeta == null) {
            finish();
        } else {
            // styleType 1 and 3 have their own layouts; 0 and every other value use the default
            // rewarded video layout.
            if (materialMeta.styleType != 0) {
                if (materialMeta.styleType == 1) {
                    setContentView(ResourceUtils.getLayoutId(this, "ap_x_t_activity_reward_video_newstyle"));
                } else if (materialMeta.styleType == 3) {
                    setContentView(ResourceUtils.getLayoutId(this, "ap_x_t_activity_rewardvideo_new_bar_3_style"));
                } else {
                    setContentView(ResourceUtils.getLayoutId(this, "ap_x_t_activity_rewardvideo"));
                }
            } else {
                setContentView(ResourceUtils.getLayoutId(this, "ap_x_t_activity_rewardvideo"));
            }
        }
        initViews();
        // Restores the skip button that was already revealed before recreation, since onProgress
        // only reveals it when playback passes skipSec exactly.
        if (skipShown.get()) {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setText("跳过");
            skipButton.setClickable(true);
        }
        // Used once by verifyReward to send the reward request.
        rewardVerifier = ServiceRegistry.getAdProvider(AppContextHolder.context);
        if (materialMeta == null) {
            Logger.info("RVAct", "mMaterialMeta is null , no data to display ,the RVAct finished !!");
            finish();
        } else {
            viewType = 7;
            unitId = AdUtils.parseUnitId(materialMeta.unitIdText);

            int muteResId;
            if (isMute) {
                muteResId = ResourceUtils.getDrawableId(this, "ap_x_t_mute");
            } else {
                muteResId = ResourceUtils.getDrawableId(this, "ap_x_tt_unmute");
            }
            if (muteButton != null) {
                muteButton.setImageResource(muteResId);
            }

            // -200 defers to the placement config. For example, endcardAtSec -200 with a unit
            // endcardSec of 5 makes the icon bounce at second 5 of playback.
            endcardTimeSec = materialMeta.endcardAtSec;
            if (endcardTimeSec == -200) {
                int placement = ServiceRegistry.getPlacementConfig(AppContextHolder.context).getUnitConfig(String.valueOf(unitId)).endcardSec;
                endcardTimeSec = placement;
            }
            // -1 disables the timed bounce in onProgress, so the reward icon is shown at once when
            // the download bar is enabled.
            if (endcardTimeSec == -1 && showDownloadBar) {
                rewardIcon.setVisibility(View.VISIBLE);
            }
            layoutType = materialMeta.layoutType;
            if (materialMeta.socialInfo != null) {
                likeCount = materialMeta.socialInfo.likeCount;
                commentCount = materialMeta.socialInfo.commentCount;
            }
            slotId = materialMeta.slotId;
            extraJson = materialMeta.unitIdText;
            // Starts the countdown at the full video duration in seconds; onProgress recomputes it
            // on each tick.
            countdown = (int) materialMeta.videoInfo.duration;
            adType = 7;
            bindMeta();
            pageUrl = materialMeta.videoInfo != null ? materialMeta.videoInfo.endcardUrl : null;
            // For layout 15 the end-card page is forced to portrait. For example, "end.html"
            // becomes "end.html?orientation=portrait" and "end.html?a=1" becomes
            // "end.html?a=1&orientation=portrait".
            if (layoutType == 15 && !TextUtils.isEmpty(this.pageUrl)) {
                if (this.pageUrl.contains("?")) {
                    this.pageUrl = pageUrl + "&orientation=portrait";
                } else {
                    this.pageUrl = pageUrl + "?orientation=portrait";
                }
            }
            if (materialMeta.logo != null && !TextUtils.isEmpty(materialMeta.logo.url)) {
                ImageLoader.getInstance(context).load(materialMeta.logo.url, logoView);
            } else {
                logoView.setImageResource(ResourceUtils.getDrawableId(this, "ap_x_t_ad_logo_small"));
            }

            // Layout 15 titles the ad with the social account name when one is present; otherwise
            // the material title is used.
            if (layoutType == 15 && materialMeta.socialInfo != null && !TextUtils.isEmpty(materialMeta.socialInfo.name)) {
                titleView.setText(materialMeta.socialInfo.name);
            } else {
                titleView.setText(materialMeta.title);
            }
            actionButton.setText(isBarStyle ? getBarActionText() : getDefaultActionText());

            // Counts above 10000 are shown in units of ten thousand with integer division. For
            // example, 25600 shows as 2 followed by the unit suffix, and 9999 shows as 9999.
            commentView.setText(String.format(ResourceUtils.getString(this, "ap_x_t_comment_num"),
                    commentCount > 10000 ? (commentCount / 10000 + "万") : commentCount + ""));

            flags = 2308;
            // Configures the shared web dialog so it cannot be cancelled and shows no title, and
            // binds it to this activity's WebView.
            AdWebDialog adWebDialog = AdWebDialog.getInstance(context);
            adWebDialog.cancelable = false;
            adWebDialog.showTitle = false;
            adWebDialog.bindWebView(this.webView);

            // autoClose and the reward_endcard source are set before the presenter is handed to
            // the web client and chrome client below.
            EndcardPresenter endcardPresenter = new EndcardPresenter(this, materialMeta, webView);
            endcardPresenter.autoClose = true;
            this.endcardPresenter = endcardPresenter;
            endcardPresenter.setSource("reward_endcard");

            webClient = new AdWebViewClient(context, webConfig, slotId, endcardPresenter) {

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
                    // When the material is marked localResource, every end-card request is
                    // answered by ResourceInterceptor, using the resource URL and the end-card
                    // page URL. Otherwise the request goes to the default client.
                    if (!materialMeta.localResource) {
                        return super.shouldInterceptRequest(webView, str);
                    } else {
                        String pUrl = materialMeta.videoInfo.endcardUrl;
                        return ResourceInterceptor.getInstance(AppContextHolder.context).intercept(materialMeta.videoInfo.resourceUrl, pUrl, str);
                    }
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                    try {
                        // Newer WebViews call this overload; it funnels into the string overload
                        // above. It falls back to the default handling only if that throws.
                        return this.shouldInterceptRequest(webView, webResourceRequest.getUrl().toString());
                    } catch (Throwable th) {
                        Logger.error("RVAct", "shouldInterceptRequest error1", th);
                    }
                    return super.shouldInterceptRequest(webView, webResourceRequest);
                }

                @Override
                public void onReceivedError(WebView webView, int code, String description, String failingUrl) {
                    // Any load error marks the page as not loaded and records the code and message
                    // for the base activity to use later.
                    pageLoaded.set(false);
                    errorCode = code;
                    errorMessage = description;
                    super.onReceivedError(webView, code, description, failingUrl);
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                    pageLoaded.set(false);
                    if (webResourceError != null && webResourceError.getDescription() != null) {
                        errorCode = webResourceError.getErrorCode();
                        errorMessage = webResourceError.getDescription().toString();
                    }
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                    // Only an HTTP error on the end-card page URL itself counts; errors on
                    // sub-resources are passed on without touching pageLoaded.
                    if (webResourceRequest != null && webResourceRequest.getUrl() != null && pageUrl.equals(webResourceRequest.getUrl().toString())) {
                        pageLoaded.set(false);
                        if (webResourceResponse != null) {
                            errorCode = webResourceResponse.getStatusCode();
                            errorMessage = "onReceivedHttpError";
                        }
                    }
                    super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                }

            };
            webView.setWebViewClient(webClient);
            webView.getSettings().setUserAgentString(UserAgentUtils.getUserAgent(webView, flags));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets an HTTPS end-card page load HTTP sub-resources in compatibility mode on
                // Lollipop and later.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.loadUrl(pageUrl);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setBackgroundColor(Color.WHITE);

            webView.getSettings().setDisplayZoomControls(false);

            webView.setWebChromeClient(new AdWebChromeClient(webConfig, endcardPresenter));

            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // containsKey and get are separate calls, so the record is null-checked before
                    // it is restarted.
                    if (downloadTaskMap.containsKey(downloadUrl)) {
                        AdDataRecord dataRecord = downloadTaskMap.get(downloadUrl);
                        if (dataRecord != null) {
                            dataRecord.start();
                        }
                    } else {
                        AdDataRecord dataRecord = AdViewFactory.createRecord(RVAct.this, materialMeta, "rewarded_video", downloadUrl);
                        downloadTaskMap.put(downloadUrl, dataRecord);
                        dataRecord.start();
                    }

                    // Each download start is also reported as a bar click.
                    onBarDownload();

                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the close click before finish, and finish then notifies the listener
                    // or callback host of the close.
                    AdClickReporter.reportClick(context, materialMeta, "rewarded_video", "click_close");
                    finish();
                }
            });

            if (muteButton != null) {
                muteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int muteResId;
                        // The icon is chosen from the state before the toggle, then the flag is
                        // flipped and applied to the player. If muted, the unmute icon is shown
                        // and the player is unmuted.
                        if (isMute) {
                            muteResId = ResourceUtils.getDrawableId(RVAct.this, "ap_x_tt_unmute");
                        } else {
                            muteResId = ResourceUtils.getDrawableId(RVAct.this, "ap_x_t_mute");
                        }
                        muteButton.setImageResource(muteResId);
                        isMute = !isMute;
                        videoPlayer.setMuted(isMute);
                    }
                });
            }

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSkipDialog();
                }
            });


            // doReport false makes playVideo report the show. If playback cannot start, play is
            // marked finished and a skip of type 1 is reported; readyFlag is set either way.
            boolean isPlayWell = playVideo(savedPosition, false);
            readyFlag.set(true);
            if (!isPlayWell) {
                onPlayFinished();
                Map<String, Object> extra = new HashMap<>();
                extra.put("vbtt_skip_type", 1);
                reportEvent("rewarded_video", extra);
            }
            startPlayback();
        }
        // Listener, countdown and release setup run even on the early-finish path where
        // materialMeta was null.
        initListeners();
        initCountdownView();
        releaseAllOnCreate();
        if (webConfig != null) {
            webConfig.setActionListener(videoBarCallback);
        }
    }

    @Override
    final void onWebViewBarClick() {
        // Clicks inside the end-card web view reach the callback host under their own event name.
        onVideoBarClickDeeplink("onAdVideoBarClick-webview");
    }

    @Override
    final void onWebViewClosed() {
        onVideoBarClickDeeplink("onAdVideoBarClick-webviewClosed");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Every field is written inside one try, so a failure while serializing the material stops
        // the rest of the fields from being saved.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The listener cannot go into the bundle, so it is kept in the static field for the
        // recreated activity.
        savedAdListener = adListener;
        try {
            bundle.putString("material_meta", materialMeta != null ? materialMeta.toJson().toString() : null);
            bundle.putString("multi_process_meta_md5", multiProcessMetaMd5);
            bundle.putLong("video_current", videoPlayer == null ? savedPosition : videoPlayer.getPosition());
            bundle.putString("video_cache_url", videoCacheUrl);
            bundle.putInt("orientation", orientation);
            bundle.putBoolean("is_mute", isMute);
            bundle.putBoolean("has_show_skip_btn", skipShown.get());
            bundle.putString("rit_scene", ritScene);
        } catch (Throwable e) {
        }
        super.onSaveInstanceState(bundle);
    }

    /**
     * Forwards an event name to the callback host with no reward data (unverified, code 0, empty
     * message).
     */
    public final void onVideoBarClickDeeplink(final String bugName) {
        executeRewardCallback(bugName, false, 0, "");
    }

    /**
     * Runs on the base activity's executor, so the call to the callback host happens off the
     * calling thread. Any failure is logged and dropped. verifyReward passes the verify result's
     * code and message as the third and fourth arguments.
     */
    public final void executeRewardCallback(final String bugName, final boolean verify, final int demo, final String amount) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getCallbackHost(0).sendRewardResult(multiProcessMetaMd5, bugName, verify, demo, amount);
                } catch (Throwable e) {
                    Logger.error("RVAct", "executeRewardVideoCallback execute throw Exception : ", e);
                }
            }
        });
    }

    public final void showSkipDialog() {
        PlacementConfig placementConfig = ServiceRegistry.getPlacementConfig(AppContextHolder.context);
        String unitId = String.valueOf(this.unitId);
        // With rewardFlag other than 1, or for a full-screen video, skip goes straight through
        // without a confirmation dialog. The same happens once a reward request has already been
        // sent, since there is nothing left to forfeit.
        boolean hasAgreeReward = unitId == null ? true : ServiceRegistry.getPlacementConfig(placementConfig.context).getUnitConfig(String.valueOf(unitId)).rewardFlag == 1;
        if (!hasAgreeReward || isFullScreen) {
            skipVideo();
            return;
        }
        if (rewardSent.get()) {
            skipVideo();
            return;
        }
        // dialogShowing makes onProgress pause the player again if playback resumes while the
        // dialog is open.
        dialogShowing.set(true);
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        confirmDialog = new CustomDialog(this);
        confirmDialog.message = "观看完整视频才能获得奖励";
        confirmDialog.positiveText = "继续观看";
        confirmDialog.negativeText = "放弃奖励";
        confirmDialog.listener = new CustomDialog.DialogListener() {
            @Override
            public void onPositiveClick() {
                // Continue watching resumes playback and closes the dialog. Giving up the reward
                // skips the video.
                if (videoPlayer != null) {
                    videoPlayer.resume();
                }
                confirmDialog.dismiss();
                dialogShowing.set(false);
            }

            @Override
            public void onNegativeClick() {
                skipVideo();
                confirmDialog.dismiss();
                dialogShowing.set(false);
            }
        };
        confirmDialog.show();
    }

    public final void skipVideo() {
        // Stops playback, reports a skip and a feed_break event, then frees resources. The
        // feed_break event carries the scene when one is set and whether the cached file was
        // played.
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        reportEvent("rewarded_video", "skip", null);

        Map<String, Object> extra = new HashMap<>();
        if (!TextUtils.isEmpty(ritScene)) {
            extra.put("rit_scene", ritScene);
        }
        extra.put("play_type", AdUtils.getPlayType(videoPlayer, usingCache));

        reportEvent("rewarded_video", "feed_break", extra);
        releaseResources();
        // Under DebugGate the skip goes to the callback host; otherwise it goes to adListener if
        // one is set.
        if (DebugGate.isEnabled(AppContextHolder.context)) {
            onVideoBarClickDeeplink("onSkippedVideo");
        } else {
            if (adListener != null) {
                adListener.onSkip();
            }
        }

    }

    @Override
    public final boolean playVideo(long pos, boolean doReport) {
        // The player is created once and reused. The listener and the extras are replaced on every
        // call.
        if (videoPlayer == null) {
            videoPlayer = new RewardVideoPlayer(context, videoView, materialMeta);
        }
        Map<String, Object> extra = null;

        if (!TextUtils.isEmpty(ritScene)) {
            extra = new HashMap<>();
            extra.put("rit_scene", ritScene);
        }

        videoPlayer.setExtra(extra);

        videoPlayer.setPlaybackListener(new AdSession.PlaybackListener() {
            @Override
            public void onComplete() {
                if (DebugGate.isEnabled(AppContextHolder.context)) {
                    onVideoBarClickDeeplink("onVideoComplete");
                } else {
                    if (adListener != null) {
                        adListener.onComplete();
                    }
                }
                onPlayFinished();
                playEndTs = (int) (System.currentTimeMillis() / 1000);
                verifyReward();
            }

            @Override
            public void onError() {
                if (DebugGate.isEnabled(AppContextHolder.context)) {
                    onVideoBarClickDeeplink("onVideoError");
                } else {
                    if (adListener != null) {
                        adListener.onError();
                    }
                }
                // An error after playback has completed only notifies; before that, the player is
                // stopped and play is marked finished.
                if (!hasCompletedPlayback()) {
                    if (videoPlayer != null) {
                        videoPlayer.stop();
                    }
                    onPlayFinished();
                }
            }

            @Override
            public void onSkip() {
                // A skip raised by the session is reported as skip type 0, unlike the failed-start
                // case in onCreate, which reports type 1.
                onPlayFinished();
                Map<String, Object> extra = new HashMap<>();
                extra.put("vbtt_skip_type", 0);
                reportEvent("rewarded_video", extra);
                if (videoPlayer != null) {
                    videoPlayer.stop();
                }
            }

            @Override
            public void onProgress(long pos, long duration) {
                // The reward is requested once progress reaches the unit's completePercent. For
                // example, pos 15000 of duration 30000 ms gives 50, which meets a threshold of 50.
                // A duration of 0 skips the check to avoid dividing by zero.
                PlacementConfig placementConfig = ServiceRegistry.getPlacementConfig(AppContextHolder.context);
                String unitId = String.valueOf(RVAct.this.unitId);
                int triggerValue = placementConfig.getUnitConfig(String.valueOf(unitId)).completePercent;
                if (duration > 0) {
                    float percent = (float) (pos * 100) / duration;
                    if (percent >= triggerValue) {
                        verifyReward();
                    }
                }
                // videoInfo.duration is in seconds and pos is in milliseconds. For example,
                // duration 30 and pos 12500 give 30 - 12 = 18 seconds left.
                countdown = (int) (materialMeta.videoInfo.duration - pos / 1000);
                if (countdown >= 0) {
                    ScreenUtils.setVisibility(countdownView, View.VISIBLE);
                    countdownView.setText(String.valueOf(countdown));
                }
                int cPos = (int) (pos / 1000);
                // Exact whole-second match: the bounce only runs if a progress tick lands inside
                // that second, and bounceShown keeps it to once.
                if (endcardTimeSec != -1 && cPos == endcardTimeSec && !bounceShown.get()) {
                    rewardIcon.setVisibility(View.VISIBLE);
                    bounceShown.set(true);
                    AdBaseActivity bActivity = RVAct.this;
                    if (bActivity.rewardIcon != null) {
                        // The icon scales from 0 to full size by 65% of the 1000 ms animation,
                        // dips to 0.9, returns to 1, eases to 0.95 and settles at 1.
                        Keyframe keyframe1 = Keyframe.ofFloat(0.0f, 0.0f);
                        Keyframe keyframe2 = Keyframe.ofFloat(0.65f, 1.0f);
                        Keyframe keyframe3 = Keyframe.ofFloat(0.765f, 0.9f);
                        Keyframe keyframe4 = Keyframe.ofFloat(0.88f, 1.0f);
                        Keyframe keyframe5 = Keyframe.ofFloat(0.95f, 0.95f);
                        Keyframe keyframe6 = Keyframe.ofFloat(1.00f, 1.0f);
                        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("scaleX", keyframe1, keyframe2, keyframe3, keyframe4, keyframe5, keyframe6);
                        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("scaleY", keyframe1, keyframe2, keyframe3, keyframe4, keyframe5, keyframe6);
                        ObjectAnimator.ofPropertyValuesHolder(bActivity.rewardIcon, pvhX, pvhY).setDuration(1000).start();
                    }
                }
                String unitid = String.valueOf(RVAct.this.unitId);
                int skipSec = ServiceRegistry.getPlacementConfig(placementConfig.context).getUnitConfig(String.valueOf(unitid)).skipSec;
                // A skipSec of -1 or any other negative value never reveals the skip button.
                // getAndSet sets the visibility only once, while the label and clickability are
                // reapplied on each matching tick.
                if (skipSec != -1 && skipSec >= 0) {
                    if (cPos == skipSec) {
                        if (!skipShown.getAndSet(true)) {
                            skipButton.setVisibility(View.VISIBLE);
                        }
                        skipButton.setText("跳过");
                        skipButton.setClickable(true);
                    }
                }
                // A countdown of 0 ends play even if the session has not reported completion yet.
                if (countdown == 0) {
                    onPlayFinished();
                }

                // Keeps the video paused while the skip confirmation dialog is open.
                if (dialogShowing.get() && videoPlayer != null && videoPlayer.getSession() != null && videoPlayer.getSession().isPlaying()) {
                    videoPlayer.pause();
                }
            }
        });

        String url = materialMeta.videoInfo != null ? materialMeta.videoInfo.videoUrl : null;
        // The cached file is used only if it exists and is not empty; otherwise the remote video
        // URL is played and usingCache stays false.
        if (videoCacheUrl != null) {
            File file = new File(videoCacheUrl);
            if (file.exists() && file.length() > 0) {
                url = videoCacheUrl;
                usingCache = true;
            }
        }
        Logger.info("rv_debug", "videoUrl:" + url);
        boolean isPlaySuccess = videoPlayer.play(url, this.videoView.getWidth(), this.videoView.getHeight(), pos, isMute);
        // The show is reported and the listener or host notified only when playback starts and the
        // caller asked for it. The same moment sets the start timestamp for the reward request.
        if (isPlaySuccess && !doReport) {
            AdClickReporter.reportShow(context, materialMeta, "rewarded_video", extra);
            if (DebugGate.isEnabled(AppContextHolder.context)) {
                onVideoBarClickDeeplink("onAdShow");
            } else {
                if (adListener != null) {
                    adListener.onShow();
                }

            }
            playStartTs = (int) (System.currentTimeMillis() / 1000);
        }
        return isPlaySuccess;

    }

    @Override
    public final void onBarClick() {
        if (DebugGate.isEnabled(AppContextHolder.context)) {
            onVideoBarClickDeeplink("onAdVideoBarClick");
        } else {
            if (adListener != null) {
                adListener.onBarClick();
            }
        }

    }

    public final void verifyReward() {
        // The reward request is sent at most once per activity instance, and never for a
        // full-screen video. Completion and the progress threshold both call this method, and the
        // first caller wins.
        if (!isFullScreen && !rewardSent.get()) {
            rewardSent.set(true);
            rewardVerifier.requestRewardVerify(buildRewardJson(), new AdProvider.ResultCallback() {
                @Override
                public void onAdClosed() {
                    // The verify outcome reaches only the callback host under DebugGate.
                    // onAdClosed sends an unverified result with code 0 and an empty message.
                    if (DebugGate.isEnabled(AppContextHolder.context)) {
                        executeRewardCallback("onRewardVerify", false, 0, "");
                    }
                }

                @Override
                public void onAdLoaded(RewardVerify.VerifyResult verifyResult) {
                    int code = verifyResult.detail.code;
                    String message = verifyResult.detail.message;

                    if (DebugGate.isEnabled(AppContextHolder.context)) {
                        executeRewardCallback("onRewardVerify", verifyResult.verified, code, message);
                    }

                }
            });
        }
    }

    /**
     * Returns null if any step throws, for example when extraJson is not a valid JSON object
     * string. Latitude and longitude fall back to 0 when no LocationHelper instance is available.
     */
    private JSONObject buildRewardJson() {
        JSONObject reward = new JSONObject();
        float latitude = LocationHelper.getInstance(context) == null ? 0 : LocationHelper.getInstance(context).latitude;
        float longitude = LocationHelper.getInstance(context) == null ? 0 : LocationHelper.getInstance(context).longitude;
        int playDuration = (int) videoPlayer.getDuration();
        try {
            reward.put("reward_name", rewardName);
            reward.put("reward_amount", rewardAmount);
            reward.put("network", ConnectivityUtils.getNetworkType(context));
            reward.put("latitude", latitude);
            reward.put("longitude", longitude);
            reward.put("sdk_version", "2.3.0.8");
            reward.put("user_agent", SdkVersion.version);
            reward.put("extra", new JSONObject(extraJson));
            reward.put("media_extra", mediaExtra);
            reward.put("video_duration", materialMeta.videoInfo.duration);
            reward.put("play_start_ts", playStartTs);
            reward.put("play_end_ts", playEndTs);
            reward.put("duration", playDuration);
            reward.put("user_id", userId);
            // A fresh random UUID with the dashes removed, giving 32 hex characters, so each
            // request gets a distinct transaction id.
            reward.put("trans_id", UUID.randomUUID().toString().replace("-", ""));
            return reward;
        } catch (Throwable e) {

        }
        return null;
    }


    @Override
    public final void onBarDownload() {
        if (DebugGate.isEnabled(AppContextHolder.context)) {
            onVideoBarClickDeeplink("onAdVideoBarClick");
        } else {
            if (adListener != null) {
                adListener.onBarClick();
            }
        }
    }

    @Override
    public void finish() {
        if (DebugGate.isEnabled(AppContextHolder.context)) {
            onVideoBarClickDeeplink("onAdClose");
        } else {
            if (adListener != null) {
                adListener.onClose();
            }
        }
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets each download record track the activity's resume.
        if (downloadTaskMap != null) {
            for (Map.Entry<String, AdDataRecord> entry : downloadTaskMap.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().onResume();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets each download record track the activity's pause.
        if (downloadTaskMap != null) {
            for (Map.Entry<String, AdDataRecord> entry : downloadTaskMap.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().onPause();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the end-card URL trail and reports it. webClient is null when onCreate finished
        // early, and the catch absorbs that along with any other failure.
        try {
            WebTraceCache.PathData pathData = new WebTraceCache.PathData(this.slotId, this.pageUrl, this.webClient.urlList, System.currentTimeMillis());
            WebTraceCache.savePathData(this, pathData);
            WebTraceCache.reportTrace(this, materialMeta);
        } catch (Exception e) {

        }

        if (DebugGate.isEnabled(AppContextHolder.context)) {
            onVideoBarClickDeeplink("recycleRes");
        }
        if (downloadTaskMap != null) {
            for (Map.Entry<String, AdDataRecord> entry : downloadTaskMap.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().onDestroy();
                }
            }
        }

        // When this ad played without a cached file, the next queued request is peeked without
        // being removed, and it is loaded if the cache holds nothing for its key.
        if (TextUtils.isEmpty(videoCacheUrl)) {
            RewardVideoLoader loader = RewardVideoLoader.getInstance(ServiceRegistry.getAppContext());
            AdRequest request = RewardVideoCacheManager.getInstance(loader.context).cacheQueue.peek();
            if (request != null && !TextUtils.isEmpty(request.key)) {
                Object reqMeta = RewardVideoCacheManager.getInstance(loader.context).get(request.key);
                if (reqMeta == null) {
                    loader.load(request);
                }
            }

        }
    }
}
