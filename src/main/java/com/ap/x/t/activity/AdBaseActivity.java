package com.ap.x.t.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ap.x.t.d.a.dialog.CustomDialog;
import com.ap.x.t.d.a.media.PlayerUtils;
import com.ap.x.t.d.worker.AdClickReporter;
import com.ap.x.t.d.worker.EndcardPresenter;
import com.ap.x.t.ipc.RewardVideoAd;
import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.core.dialog.web.AdWebConfig;
import com.ap.x.t.ipc.core.video.reward.RewardVideoPlayer;
import com.ap.x.t.ipc.image.ImageLoader;
import com.ap.x.t.ipc.nativead.bridge.NativeAdBridge;
import com.ap.x.t.ipc.util.Logger;
import com.ap.x.t.ipc.util.ResourceUtils;
import com.ap.x.t.ipc.util.ScreenUtils;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The network's video page: the video with its countdown, skip, mute and close buttons, the ad's
 * card (icon, title, comments, action button) and the endcard web page shown when the video ends.
 * The subclass reads the ad, sets the layout and plays the video; this class binds the views,
 * runs the end of play and the page's lifecycle. Every view may be missing (a page finished for
 * want of an ad has no layout).
 */
public abstract class AdBaseActivity extends Activity {
    private static final String TAG = "AdBaseActivity";
    private static final String VOICE_CONTROL = "com.ap.x.t.VOICE_CONTROL";
    private static final Executor executor = Executors.newSingleThreadExecutor();

    Context context;
    MaterialMeta materialMeta;
    /**
     * The ad's click handler (a NativeAdBridge).
     */
    Object nativeAd;
    /**
     * The ad's listener.
     */
    public RewardVideoAd.AdSettings adListener;
    String multiProcessMetaMd5;
    String videoCacheUrl;
    String ritScene;
    String slotId;
    String extraJson;
    String pageUrl;
    boolean showDownloadBar = true;
    boolean isMute;
    boolean isNewStyle;
    boolean isBarStyle;
    boolean usingCache;
    int orientation = 2;
    int viewType;
    int unitId;
    int endcardTimeSec = -1;
    int layoutType;
    int likeCount;
    int commentCount;
    /**
     * Seconds of video left.
     */
    int countdown;
    int adType;
    /**
     * The endcard page's user-agent flags.
     */
    int flags;
    /**
     * Where the video resumes (ms), kept across a recreation of the page.
     */
    long savedPosition;
    final AtomicBoolean skipShown = new AtomicBoolean(false);
    final AtomicBoolean readyFlag = new AtomicBoolean(false);
    final AtomicBoolean dialogShowing = new AtomicBoolean(false);
    /**
     * False once the endcard page reported an error.
     */
    final AtomicBoolean pageLoaded = new AtomicBoolean(true);
    int errorCode;
    String errorMessage;
    RewardVideoPlayer videoPlayer;
    CustomDialog confirmDialog;
    EndcardPresenter endcardPresenter;
    AdWebConfig webConfig;

    WebView webView;
    View videoView;
    TextView skipButton;
    ImageView muteButton;
    View closeButton;
    View rewardIcon;
    ImageView logoView;
    TextView titleView;
    TextView actionButton;
    TextView commentView;
    TextView countdownView;

    private boolean playFinished;
    private final BroadcastReceiver voiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            isMute = intent.getBooleanExtra("mute", isMute);
            if (videoPlayer != null) {
                videoPlayer.setMuted(isMute);
            }
            if (muteButton != null) {
                muteButton.setImageResource(ResourceUtils.getDrawableId(AdBaseActivity.this, isMute ? "ap_x_t_mute" : "ap_x_tt_unmute"));
            }
        }
    };
    private boolean receiverRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (savedInstanceState != null) {
            savedPosition = savedInstanceState.getLong("video_current", 0);
        }
    }

    public abstract boolean playVideo(long position, boolean doReport);

    /**
     * The ad's card or action button was clicked.
     */
    public abstract void onBarClick();

    /**
     * The endcard page started a download.
     */
    public abstract void onBarDownload();

    /**
     * The ad was clicked while the endcard page shows.
     */
    abstract void onWebViewBarClick();

    /**
     * The page closes while the endcard page shows.
     */
    abstract void onWebViewClosed();

    void initViews() {
        setRequestedOrientation(orientation == 2 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        webView = (WebView) view("ap_x_t_endcard_webview");
        videoView = view("ap_x_t_video_container");
        skipButton = (TextView) view("ap_x_t_skip");
        muteButton = (ImageView) view("ap_x_t_mute_button");
        closeButton = view("ap_x_t_close");
        rewardIcon = view("ap_x_t_reward_icon");
        logoView = (ImageView) view("ap_x_t_logo");
        titleView = (TextView) view("ap_x_t_title");
        actionButton = (TextView) view("ap_x_t_action");
        commentView = (TextView) view("ap_x_t_comment");
        countdownView = (TextView) view("ap_x_t_countdown");
        webConfig = new AdWebConfig(this);
    }

    private View view(String name) {
        return findViewById(ResourceUtils.getId(this, name));
    }

    /**
     * The ad's icon on its card; the card shows only with the download bar on.
     */
    void bindMeta() {
        if (rewardIcon instanceof ImageView && materialMeta.icon != null) {
            ImageLoader.getInstance(this).load(materialMeta.icon.url, (ImageView) rewardIcon);
        }
        if (!showDownloadBar) {
            ScreenUtils.setVisibility(actionButton, View.GONE);
        }
    }

    String getDefaultActionText() {
        return materialMeta.interactionType == 4 ? "立即下载" : "查看详情";
    }

    String getBarActionText() {
        return TextUtils.isEmpty(materialMeta.buttonText) ? getDefaultActionText() : materialMeta.buttonText;
    }

    /**
     * Keeps the screen on, without system bars, while the video plays.
     */
    void startPlayback() {
        if (!playFinished) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            PlayerUtils.setImmersiveMode(getWindow().getDecorView(), false);
        }
    }

    /**
     * Clicks on the card and the action button open the ad; the page hears VoiceControl.
     */
    void initListeners() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (endcardPresenter != null && endcardPresenter.isShown()) {
                    onWebViewBarClick();
                } else {
                    onBarClick();
                }
                if (nativeAd instanceof NativeAdBridge) {
                    ((NativeAdBridge) nativeAd).open(AdBaseActivity.this);
                }
            }
        };
        if (actionButton != null) {
            actionButton.setOnClickListener(click);
        }
        if (rewardIcon != null) {
            rewardIcon.setOnClickListener(click);
        }
        if (materialMeta != null && !receiverRegistered) {
            registerReceiver(voiceReceiver, new IntentFilter(VOICE_CONTROL));
            receiverRegistered = true;
        }
    }

    void initCountdownView() {
        if (materialMeta != null && countdownView != null) {
            countdownView.setText(String.valueOf(countdown));
            countdownView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A page created without an ad releases everything at once.
     */
    void releaseAllOnCreate() {
        if (materialMeta == null) {
            releaseResources();
        }
    }

    /**
     * Stops the video and ends its play.
     */
    void releaseResources() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        onPlayFinished();
    }

    boolean hasCompletedPlayback() {
        return playFinished;
    }

    /**
     * The end of play (completed, failed or skipped), run once: the video's buttons go, the close
     * button comes and the endcard shows (or, when its page failed, the page may close).
     */
    void onPlayFinished() {
        if (playFinished) {
            return;
        }
        playFinished = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ScreenUtils.setVisibility(skipButton, View.GONE);
        ScreenUtils.setVisibility(countdownView, View.GONE);
        ScreenUtils.setVisibility(muteButton, View.GONE);
        ScreenUtils.setVisibility(closeButton, View.VISIBLE);
        if (endcardPresenter != null) {
            if (pageLoaded.get()) {
                endcardPresenter.show();
            } else {
                Logger.info(TAG, "endcard not shown: " + errorCode + " " + errorMessage);
                if (endcardPresenter.autoClose) {
                    finish();
                }
            }
        }
    }

    /**
     * Reports the end of the video ("feed_over") with its values.
     */
    void reportEvent(String tag, Map<String, Object> extra) {
        reportEvent(tag, "feed_over", extra);
    }

    void reportEvent(String tag, String label, Map<String, Object> extra) {
        AdClickReporter.report(this, materialMeta, tag, label, extra);
    }

    Executor getExecutor() {
        return executor;
    }

    CallbackHost getCallbackHost(int type) {
        return new CallbackHost(adListener);
    }

    /**
     * Where the page's callbacks go by name. The page runs in the app's process, so a call is
     * logged and reaches the page's own listener (when it has one) on the main thread.
     */
    static final class CallbackHost {
        private final RewardVideoAd.AdSettings listener;

        CallbackHost(RewardVideoAd.AdSettings listener) {
            this.listener = listener;
        }

        void sendRewardResult(String metaMd5, final String name, boolean verify, int code, String message) {
            Logger.info(TAG, "callback " + name + " (verify " + verify + ", " + code + " " + message + ")");
            if (listener == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    switch (name) {
                        case "onAdShow":
                            listener.onShow();
                            break;
                        case "onAdVideoBarClick":
                        case "onAdVideoBarClick-webview":
                            listener.onBarClick();
                            break;
                        case "onAdVideoBarClick-deeplink":
                            listener.onDeeplinkOpened();
                            break;
                        case "onAdVideoBarClick-landing":
                            listener.onWebViewOpened();
                            break;
                        case "onAdVideoBarClick-webviewClosed":
                            listener.onWebViewClosed();
                            break;
                        case "onSkippedVideo":
                            listener.onSkip();
                            break;
                        case "onVideoComplete":
                            listener.onComplete();
                            break;
                        case "onVideoError":
                            listener.onError();
                            break;
                        case "onAdClose":
                            listener.onClose();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPlayer != null && !playFinished && !dialogShowing.get()) {
            videoPlayer.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(voiceReceiver);
            receiverRegistered = false;
        }
        if (endcardPresenter != null && endcardPresenter.isShown()) {
            onWebViewClosed();
        }
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (webView != null) {
            webView.destroy();
        }
    }
}
