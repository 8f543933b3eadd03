/*
 * Runs a single ad slot interactively for debugging: it reads a SlotData from the launching
 * intent, builds the screen, and lets the user load, show and, for native video, control one ad at
 * a time, writing each SDK callback into an on-screen log. loadAd destroys the previous ad and
 * clears the splash and banner containers. It then creates the SDK object matching slotData.adType
 * and keeps it in currentAd, which showAd later casts back to that same type to present it. The
 * load and show buttons form a small state machine: loadAd disables both, load-success callbacks
 * enable show, and failures re-enable load. Banner and splash ads appear as part of loading, so
 * their show button is hidden.
 */
package com.ap.android.trunk.sdk.ad.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.APBaseAD;
import com.ap.android.trunk.sdk.ad.banner.APBanner;
import com.ap.android.trunk.sdk.ad.interstitial.APAdInterstitial;
import com.ap.android.trunk.sdk.ad.listener.APAdInterstitialListener;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeListener;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeVideoViewListener;
import com.ap.android.trunk.sdk.ad.listener.APAdRewardVideoListener;
import com.ap.android.trunk.sdk.ad.listener.APAdSplashListener;
import com.ap.android.trunk.sdk.ad.listener.APBannerADListener;
import com.ap.android.trunk.sdk.ad.nativ.APAdNative;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeVideoState;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeVideoView;
import com.ap.android.trunk.sdk.ad.splash.APAdSplash;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.ad.utils.MaterialLoader;
import com.ap.android.trunk.sdk.ad.utils.StateDrawableFactory;
import com.ap.android.trunk.sdk.ad.video.APAdRewardVideo;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

import java.lang.reflect.Field;

public class APADDebugRunActivity extends Activity {
    /**
     * Tag for the warning logged when the reflective platform-name lookup in getChosenAdName
     * fails.
     */
    private static final String TAG = "APADDebugRunActivity";

    /**
     * Slot under test, read from the intent in loadSlotData; its adType picks the branch in every
     * switch and its slotId goes to each SDK constructor. It must be non-null before updateUi
     * runs.
     */
    APADDebugActvity.SlotData slotData;
    private TextView titleView;//标题
    /**
     * Running event log; appendLog adds one line per event and the clear button empties it.
     */
    TextView logView;
    private Button clearLogButton;
    private Button loadButton;
    private Button showButton;
    private Button playVideoButton;
    private Button pauseVideoButton;
    private Button muteButton;
    private Button unmuteButton;
    private CheckBox repeatedCheckBox;
    /**
     * Play, pause and mute panel; shown only when a native ad delivers a video view, and hidden
     * again by resetAdViews or when a non-repeating video finishes.
     */
    View videoController;
    /**
     * Host handed to the splash SDK, which loads and presents into it in one call; emptied on
     * reset, on dismissal and on present failure.
     */
    LinearLayout splashContainer;
    /**
     * Receives the banner on load, and also the views assembled for a native ad in showAd.
     */
    LinearLayout bannerContainer;
    /**
     * Extra key shared by launch and loadSlotData; both must use the same key or the slot data
     * comes back null.
     */
    private static final String DATA_KEY = "data";

    /**
     * Starts this activity with the slot attached as a Serializable extra, which is the form
     * loadSlotData reads back with getSerializableExtra.
     */
    private static void launch(Activity activity, APADDebugActvity.SlotData slotData) {
        Intent intent = new Intent(activity, APADDebugRunActivity.class);
        intent.putExtra(DATA_KEY, slotData);
        activity.startActivity(intent);
    }

    /**
     * Order matters: the layout must be inflated before bindViews looks up ids, and views must be
     * bound before listeners attach. loadSlotData must also run before updateUi and
     * updateMethodsAccordingToAdType, because both read slotData.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name at runtime through IdentifierGetter, so this layout name
        // and every id name in bindViews must exist in the hosting app's resources.
        setContentView(IdentifierGetter.getLayoutIdentifier(this, "appic_ad_debug_run"));
        loadSlotData();
        bindViews();
        bindListeners();

        updateUi();
        updateMethodsAccordingToAdType();
    }

    private void loadSlotData() {
        // Returns the object stored by launch; when the extra is absent it yields null and the
        // later setup steps have no slot to read.
        slotData = (APADDebugActvity.SlotData) getIntent().getSerializableExtra(DATA_KEY);
    }

    private void bindViews() {
        // The casts are checked only at runtime, so a layout whose view type differs from the
        // cast, such as a non-LinearLayout under splashContainer, throws ClassCastException here.
        titleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "titleView"));
        logView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "logView"));
        clearLogButton = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "clearLogBtn"));
        loadButton = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "loadBtn"));
        showButton = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "showBtn"));
        splashContainer = (LinearLayout) findViewById(IdentifierGetter.getIDIdentifier(this, "splashContainer"));
        bannerContainer = (LinearLayout) findViewById(IdentifierGetter.getIDIdentifier(this, "bannerContainerView"));
        videoController = findViewById(IdentifierGetter.getIDIdentifier(this, "videoController"));
        playVideoButton = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "playVideoBtn"));
        pauseVideoButton = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "pauseVideoBtn"));
        muteButton = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "muteBtn"));
        unmuteButton = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "unmuteBtn"));
        repeatedCheckBox = (CheckBox) findViewById(IdentifierGetter.getIDIdentifier(this, "repeatedCheckBox"));
    }

    private void bindListeners() {
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAd();
            }
        });
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAd();
            }
        });
        clearLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the accumulated log text; events appended afterwards start a fresh log.
                logView.setText("");
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteVideo();
            }
        });
        unmuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unmuteVideo();
            }
        });
        playVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
        pauseVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseVideo();
            }
        });
        // Any toggle, on or off, calls playVideo, which resumes the current native video if there
        // is one. The checked state itself is read only when playback finishes, in the video
        // listener set up in showAd.
        repeatedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playVideo();
            }
        });
    }

    /**
     * Video view from the last native showAd; it stays null for other ad types and for native ads
     * without video, which turns the four control methods below into no-ops.
     */
    APAdNativeVideoView videoView;

    /**
     * Each control method checks videoView for null, so the buttons do nothing before a native
     * video has been shown.
     */
    private void muteVideo() {
        if (videoView != null) {
            videoView.setMute(true);
        }
    }

    private void unmuteVideo() {
        if (videoView != null) {
            videoView.setMute(false);
        }
    }

    private void playVideo() {
        if (videoView != null) {
            videoView.play();
        }
    }

    private void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Posts to the UI thread so callers on any thread can log, since Android views may only be
     * changed on the main thread. The whole text is rebuilt each call: with the log holding "a\n",
     * appendLog("b") sets it to "a\nb\n".
     */
    final void appendLog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logView.setText(logView.getText().toString() + message + "\n");
            }
        });
    }

    /**
     * Last ad created by a load method, typed as Object so one field can hold any of the SDK
     * classes. showAd casts it back according to slotData.adType, so the two must match.
     */
    Object currentAd;

    /**
     * Releases the current ad through APBaseAD.destroy when it is one; the reference stays in
     * currentAd.
     */
    private void destroyAd() {
        if (currentAd != null && currentAd instanceof APBaseAD) {
            ((APBaseAD) currentAd).destroy();
        }
    }

    /**
     * Clears what the previous load left behind, so each new load starts from an empty screen: it
     * destroys the prior ad, empties both containers and hides the video panel.
     */
    private void resetAdViews() {
        if (currentAd != null && currentAd instanceof APBaseAD) {
            ((APBaseAD) currentAd).destroy();
        }
        splashContainer.removeAllViews();
        bannerContainer.removeAllViews();
        videoController.setVisibility(View.GONE);
    }

    /**
     * Load button handler. Both buttons are disabled first, so no second load or show can start
     * until a callback re-enables one; an adType that matches no case leaves both disabled.
     */
    private void loadAd() {
        resetAdViews();
        disableLoadButton();
        disableShowButton();
        // Logged before the SDK object is created, so this line always precedes that ad's
        // callbacks in the log.
        appendLog("load：" + slotData.slotId);
        switch (slotData.adType) {
            // Banner callbacks only log and never touch the buttons, so the load button stays
            // disabled after a banner load.
            case "banner":
                APBanner banner = new APBanner(this, slotData.slotId, new APBannerADListener() {
                    @Override
                    public void success(APBaseAD baseAD, String id) {
                        appendLog("success: " + id);
                    }

                    @Override
                    public void fail(APBaseAD baseAD, String id, String code) {
                        appendLog("fail: " + id + ", reason: " + code);
                    }

                    @Override
                    public void click(APBaseAD baseAD, String id) {
                        appendLog("click: ".concat(String.valueOf(id)));
                    }
                });
                // The container is passed to loadBanner, so the SDK attaches the banner view
                // itself and showAd has nothing to do for banners.
                banner.loadBanner(bannerContainer);
                currentAd = banner;
                break;
            case "splash":
                // Splash presents as part of loading; each terminal callback (present success,
                // load, assemble or present failure, and dismiss) re-enables load so another run
                // can start.
                APAdSplash adSplach = new APAdSplash(slotData.slotId, new APAdSplashListener() {
                    @Override
                    public void onAPAdSplashLoadSuccess(APAdSplash ad) {
                        appendLog("Load success: " + ad.getSlotID());
                    }

                    @Override
                    public void onAPAdSplashLoadFail(APAdSplash ad, APAdError error) {
                        appendLog("load failed: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                        enableLoadButton();
                    }

                    @Override
                    public void onAPAdSplashDidAssembleViewFail(APAdSplash ad, APAdError error) {
                        appendLog("assemble view failed: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                        enableLoadButton();
                    }

                    @Override
                    public void onAPAdSplashPresentSuccess(APAdSplash ad) {
                        appendLog("present: " + ad.getSlotID());
                        enableLoadButton();
                    }

                    @Override
                    public void onAPAdSplashPresentFail(APAdSplash ad, APAdError error) {
                        appendLog("present failed: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                        // Empties the container so a failed presentation leaves nothing on screen
                        // before the next attempt.
                        splashContainer.removeAllViews();
                        enableLoadButton();
                    }

                    @Override
                    public void onAPAdSplashClick(APAdSplash ad) {
                        appendLog("clicked: " + ad.getSlotID());
                    }

                    @Override
                    public void onAPAdSplashDidPresentLanding(APAdSplash ad) {
                        appendLog("open landing page: " + ad.getSlotID());
                    }

                    @Override
                    public void onAPAdSplashDidDismissLanding(APAdSplash ad) {
                        appendLog("dismiss landing page: " + ad.getSlotID());
                    }

                    @Override
                    public void onAPAdSplashPresentTimeLeft(long millis) {
                    }

                    @Override
                    public void onAPAdSplashRenderSuccess(APAdSplash ad) {
                        appendLog("render success: " + ad.getSlotID());
                    }

                    @Override
                    public void onAPAdSplashApplicationWillEnterBackground(APAdSplash ad) {
                        appendLog("application will enter background: " + ad.getSlotID());
                    }

                    @Override
                    public void onAPAdSplashDismiss(APAdSplash ad) {
                        appendLog("dismiss: " + ad.getSlotID());
                        splashContainer.removeAllViews();
                        enableLoadButton();
                    }
                });
                // Loads and presents into splashContainer in one call, which is why showAd's
                // splash case changes only the buttons.
                adSplach.loadAndPresentWithViewContainer(splashContainer);
                currentAd = adSplach;
                break;
            case "interstitial":
                // Load success enables show, load and present failures re-enable load; present
                // success and dismiss leave the buttons as showAd set them, with load already
                // enabled.
                APAdInterstitial interstitial = new APAdInterstitial(slotData.slotId, new APAdInterstitialListener() {
                    @Override
                    public void onApAdInterstitialLoadSuccess(APAdInterstitial ad) {
                        enableShowButton();
                        appendLog("success: " + ad.getSlotID());
                    }

                    @Override
                    public void onApAdInterstitialLoadFail(APAdInterstitial ad, APAdError error) {
                        enableLoadButton();
                        appendLog("fail: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                    }

                    @Override
                    public void onApAdInterstitialPresentSuccess(APAdInterstitial ad) {
                        appendLog("present success: " + ad.getSlotID());
                    }

                    @Override
                    public void onApAdInterstitialPresentFail(APAdInterstitial ad, APAdError error) {
                        enableLoadButton();
                        appendLog("present fail: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                    }

                    @Override
                    public void onApAdInterstitialClick(APAdInterstitial ad) {
                        appendLog("click: " + ad.getSlotID());
                    }

                    @Override
                    public void onApAdInterstitialDidPresentLanding(APAdInterstitial ad) {
                        appendLog("open landing page: " + ad.getSlotID());
                    }

                    @Override
                    public void onApAdInterstitialDidDismissLanding(APAdInterstitial ad) {
                        appendLog("dismiss landing page: " + ad.getSlotID());
                    }

                    @Override
                    public void onApAdInterstitialApplicationWillEnterBackground(APAdInterstitial ad) {
                        appendLog("Application Will Enter Background: " + ad.getSlotID());
                    }

                    @Override
                    public void onAPAdInterstitialDismiss(APAdInterstitial ad) {
                        appendLog("close: " + ad.getSlotID());
                    }
                });
                interstitial.load();
                currentAd = interstitial;
                break;
            case "native":
                // Load only fetches the ad's data; showAd builds the views, so success enables
                // show.
                APAdNative apAdNative = new APAdNative(slotData.slotId, new APAdNativeListener() {

                    @Override
                    public void onApAdNativeDidLoadSuccess(APAdNative ad) {
                        appendLog("success: " + ad.getSlotID());
                        enableShowButton();
                    }

                    @Override
                    public void onApAdNativeDidLoadFail(APAdNative ad, APAdError error) {
                        appendLog("fail: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                        enableLoadButton();
                    }

                    @Override
                    public void onApAdNativeDidClick(APAdNative ad) {
                        appendLog("click: " + ad.getSlotID());
                    }

                    @Override
                    public void onApAdNativeDidPresentLanding(APAdNative ad) {
                        appendLog("open landing page: " + ad.getSlotID());
                    }

                    @Override
                    public void onApAdNativeDidDismissLanding(APAdNative ad) {
                        appendLog("dismiss landing page: " + ad.getSlotID());
                    }

                    @Override
                    public void onApAdNativeApplicationWillEnterBackground(APAdNative ad) {
                        appendLog("application will enter background: " + ad.getSlotID());
                    }

                });
                apAdNative.load();
                currentAd = apAdNative;
                break;
            case "incentivized":
                // Present success re-enables load, and dismiss disables show, which showAd had
                // left enabled for retries.
                APAdRewardVideo ad = new APAdRewardVideo(slotData.slotId, new APAdRewardVideoListener() {
                    @Override
                    public void onAPAdRewardVideoLoadSuccess(APAdRewardVideo ad) {
                        appendLog("load success ");
                        enableShowButton();
                    }

                    @Override
                    public void onAPAdRewardVideoLoadFail(APAdRewardVideo ad, APAdError error) {
                        appendLog("load failed: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                        enableLoadButton();
                    }

                    @Override
                    public void onAPAdRewardVideoPresentSuccess(APAdRewardVideo ad) {
                        appendLog("present: " + ad.getSlotID());
                        enableLoadButton();
                    }

                    @Override
                    public void onAPAdRewardVideoPresentFail(APAdRewardVideo ad, APAdError error) {
                        appendLog("present failed: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                        enableLoadButton();
                    }

                    @Override
                    public void onAPAdRewardVideoClick(APAdRewardVideo ad) {
                        appendLog("clicked: " + ad.getSlotID());
                    }

                    @Override
                    public void onAPAdRewardVideoDidPlayComplete(APAdRewardVideo ad) {
                        appendLog("video play complete ");
                    }

                    @Override
                    public void onAPAdRewardVideoDismiss(APAdRewardVideo ad) {
                        appendLog("dismiss: " + ad.getSlotID());
                        disableShowButton();
                    }
                });
                ad.load();
                currentAd = ad;
                disableLoadButton();
                break;
            default:
                break;
        }
    }

    /**
     * Same reward-video setup as loadAd's incentivized branch, but without resetAdViews, so the
     * previous ad is not destroyed before currentAd is replaced.
     */
    private void loadRewardVideo() {
        APAdRewardVideo ad = new APAdRewardVideo(slotData.slotId, new APAdRewardVideoListener() {
            @Override
            public void onAPAdRewardVideoLoadSuccess(APAdRewardVideo ad) {
                appendLog("load success ");
                enableShowButton();
            }

            @Override
            public void onAPAdRewardVideoLoadFail(APAdRewardVideo ad, APAdError error) {
                appendLog("load failed: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                enableLoadButton();
            }

            @Override
            public void onAPAdRewardVideoPresentSuccess(APAdRewardVideo ad) {
                appendLog("present: " + ad.getSlotID());
                enableLoadButton();
            }

            @Override
            public void onAPAdRewardVideoPresentFail(APAdRewardVideo ad, APAdError error) {
                appendLog("present failed: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                enableLoadButton();
            }

            @Override
            public void onAPAdRewardVideoClick(APAdRewardVideo ad) {
                appendLog("clicked: " + ad.getSlotID());
            }

            @Override
            public void onAPAdRewardVideoDidPlayComplete(APAdRewardVideo ad) {
                appendLog("video play complete ");
            }

            @Override
            public void onAPAdRewardVideoDismiss(APAdRewardVideo ad) {
                appendLog("dismiss: " + ad.getSlotID());
                disableShowButton();
            }
        });
        ad.load();
        currentAd = ad;
        disableLoadButton();
    }

    /**
     * Same splash setup as in loadAd, without clearing containers or disabling buttons first, so
     * the splash goes into splashContainer alongside whatever it already holds.
     */
    private void loadSplash() {
        APAdSplash adSplach = new APAdSplash(slotData.slotId, new APAdSplashListener() {
            @Override
            public void onAPAdSplashLoadSuccess(APAdSplash ad) {
                appendLog("Load success: " + ad.getSlotID());
            }

            @Override
            public void onAPAdSplashLoadFail(APAdSplash ad, APAdError error) {
                appendLog("load failed: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                enableLoadButton();
            }

            @Override
            public void onAPAdSplashDidAssembleViewFail(APAdSplash ad, APAdError error) {
                appendLog("assemble view failed: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                enableLoadButton();
            }

            @Override
            public void onAPAdSplashPresentSuccess(APAdSplash ad) {
                appendLog("present: " + ad.getSlotID());
                enableLoadButton();
            }

            @Override
            public void onAPAdSplashPresentFail(APAdSplash ad, APAdError error) {
                appendLog("present failed: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                splashContainer.removeAllViews();
                enableLoadButton();
            }

            @Override
            public void onAPAdSplashClick(APAdSplash ad) {
                appendLog("clicked: " + ad.getSlotID());
            }

            @Override
            public void onAPAdSplashDidPresentLanding(APAdSplash ad) {
                appendLog("open landing page: " + ad.getSlotID());
            }

            @Override
            public void onAPAdSplashDidDismissLanding(APAdSplash ad) {
                appendLog("dismiss landing page: " + ad.getSlotID());
            }

            @Override
            public void onAPAdSplashPresentTimeLeft(long millis) {
            }

            @Override
            public void onAPAdSplashRenderSuccess(APAdSplash ad) {
                appendLog("render success: " + ad.getSlotID());
            }

            @Override
            public void onAPAdSplashApplicationWillEnterBackground(APAdSplash ad) {
                appendLog("application will enter background: " + ad.getSlotID());
            }

            @Override
            public void onAPAdSplashDismiss(APAdSplash ad) {
                appendLog("dismiss: " + ad.getSlotID());
                splashContainer.removeAllViews();
                enableLoadButton();
            }
        });
        adSplach.loadAndPresentWithViewContainer(splashContainer);
        currentAd = adSplach;
    }

    /**
     * Loads a banner without removing earlier views, so successive calls stack banners in
     * bannerContainer while currentAd points only to the newest.
     */
    private void loadBannerKeepingViews() {
        APBanner banner = new APBanner(this, slotData.slotId, new APBannerADListener() {

            @Override
            public void success(APBaseAD baseAD, String id) {
                appendLog("success: " + id);
            }

            @Override
            public void fail(APBaseAD baseAD, String id, String code) {
                appendLog("fail: " + id + ", reason: " + code);
            }

            @Override
            public void click(APBaseAD baseAD, String id) {
                appendLog("click: ".concat(String.valueOf(id)));
            }
        });
        banner.loadBanner(bannerContainer);
        currentAd = banner;
    }

    /**
     * Interstitial loader matching loadAd's branch but skipping the reset and the initial button
     * disabling; presenting still goes through showAd.
     */
    private void loadInterstitial() {
        APAdInterstitial interstitial = new APAdInterstitial(slotData.slotId, new APAdInterstitialListener() {
            @Override
            public void onApAdInterstitialLoadSuccess(APAdInterstitial ad) {
                enableShowButton();
                appendLog("success: " + ad.getSlotID());
            }

            @Override
            public void onApAdInterstitialLoadFail(APAdInterstitial ad, APAdError error) {
                enableLoadButton();
                appendLog("fail: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
            }

            @Override
            public void onApAdInterstitialPresentSuccess(APAdInterstitial ad) {
                appendLog("present success: " + ad.getSlotID());
            }

            @Override
            public void onApAdInterstitialPresentFail(APAdInterstitial ad, APAdError error) {
                enableLoadButton();
                appendLog("present fail: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
            }

            @Override
            public void onApAdInterstitialClick(APAdInterstitial ad) {
                appendLog("click: " + ad.getSlotID());
            }

            @Override
            public void onApAdInterstitialDidPresentLanding(APAdInterstitial ad) {
                appendLog("open landing page: " + ad.getSlotID());
            }

            @Override
            public void onApAdInterstitialDidDismissLanding(APAdInterstitial ad) {
                appendLog("dismiss landing page: " + ad.getSlotID());
            }

            @Override
            public void onApAdInterstitialApplicationWillEnterBackground(APAdInterstitial ad) {
                appendLog("Application Will Enter Background: " + ad.getSlotID());
            }

            @Override
            public void onAPAdInterstitialDismiss(APAdInterstitial ad) {
                appendLog("close: " + ad.getSlotID());
            }
        });
        interstitial.load();
        currentAd = interstitial;
    }

    /**
     * Native loader matching loadAd's branch without the reset; the ad's views are built later by
     * showAd.
     */
    private void loadNative() {
        APAdNative apAdNative = new APAdNative(slotData.slotId, new APAdNativeListener() {
            @Override
            public void onApAdNativeDidLoadSuccess(APAdNative ad) {
                appendLog("success: " + ad.getSlotID());
                enableShowButton();
            }

            @Override
            public void onApAdNativeDidLoadFail(APAdNative ad, APAdError error) {
                appendLog("fail: " + ad.getSlotID() + ", reason: " + error.getCode() + "," + error.getMsg());
                enableLoadButton();
            }

            @Override
            public void onApAdNativeDidClick(APAdNative ad) {
                appendLog("click: " + ad.getSlotID());
            }

            @Override
            public void onApAdNativeDidPresentLanding(APAdNative ad) {
                appendLog("open landing page: " + ad.getSlotID());
            }

            @Override
            public void onApAdNativeDidDismissLanding(APAdNative ad) {
                appendLog("dismiss landing page: " + ad.getSlotID());
            }

            @Override
            public void onApAdNativeApplicationWillEnterBackground(APAdNative ad) {
                appendLog("application will enter background: " + ad.getSlotID());
            }
        });
        apAdNative.load();
        currentAd = apAdNative;
    }

    final void enableLoadButton() {
        loadButton.setEnabled(true);
    }

    final void enableShowButton() {
        showButton.setEnabled(true);
    }

    final void disableLoadButton() {
        loadButton.setEnabled(false);
    }

    final void disableShowButton() {
        showButton.setEnabled(false);
    }

    /**
     * Reads which platform served the ad, for the log line at the end of showAd. It returns ""
     * when no ad is loaded, and also, after logging a warning, when the field is missing,
     * inaccessible or not a String.
     */
    final String getChosenAdName() {
        if (currentAd == null) {
            return "";
        }
        try {
            // the chosen platform name is kept in a private field of the ad's base class
            Field field = currentAd.getClass().getSuperclass().getDeclaredField("chosedAdName");
            // Required because the field is private; without it get throws IllegalAccessException.
            field.setAccessible(true);
            return (String) field.get(currentAd);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
        return "";
    }

    private void showVideoController() {
        videoController.setVisibility(View.VISIBLE);
    }

    private void hideVideoController() {
        videoController.setVisibility(View.GONE);
    }

    /**
     * Show button handler. It disables show and enables load first, then each case adjusts: banner
     * disables both again and incentivized re-enables show. It ends by logging the platform name
     * read from currentAd.
     */
    private void showAd() {
        disableShowButton();
        enableLoadButton();
        switch (slotData.adType) {
            // The banner is already on screen after loading, so showing only locks both buttons.
            case "banner":
                disableLoadButton();
                disableShowButton();
                break;
            case "splash":
                break;
            case "interstitial":
                // The cast assumes currentAd came from the interstitial branch of loadAd; a
                // mismatch throws ClassCastException.
                APAdInterstitial interstitial = (APAdInterstitial) currentAd;
                interstitial.presentWithActivity(this);
                break;
            case "native":
                LinearLayout nativeContainer = new LinearLayout(this);
                nativeContainer.setOrientation(LinearLayout.VERTICAL);
                nativeContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // A non-null video view means a video ad, shown with the control panel; otherwise
                // the title, description, icon and screenshot are assembled by hand.
                videoView = ((APAdNative) currentAd).getAPAdVideo();
                if (videoView != null) {
                    showVideoController();
                    videoView.setApAdNativeVideoViewListener(new APAdNativeVideoViewListener() {
                        @Override
                        public void onAPAdNativeVideoViewDidChangeState(APAdNativeVideoView view, APAdNativeVideoState state) {
                            appendLog("video state: " + state);
                        }

                        @Override
                        public void onAPAdNativeVideoViewDidPlayFinish(APAdNativeVideoView view) {
                            // With the repeat box checked, a finished video is restarted through
                            // playVideo; otherwise the control panel is hidden because nothing is
                            // left to control.
                            appendLog("video play finished.");
                            boolean repeated = repeatedCheckBox.isChecked();
                            if (repeated) {
                                playVideo();
                            } else {
                                hideVideoController();
                            }
                        }
                    });
                    nativeContainer.addView(videoView);
                } else {
                    final ImageView imageView = new ImageView(this);
                    // The sizes 300x300 here and 150x150 for the icon are pixels, as
                    // LinearLayout.LayoutParams takes pixel values. Both images load
                    // asynchronously and fill their views when they arrive; onError leaves the
                    // view blank.
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(300, 300));
                    if (((APAdNative) currentAd).getAPAdScreenshotUrl() != null) {
                        MaterialLoader.loadImage(this, ((APAdNative) currentAd).getAPAdScreenshotUrl(), new MaterialLoader.BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                imageView.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    }
                    final ImageView icon = new ImageView(this);
                    icon.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                    if (((APAdNative) currentAd).getAPAdIconUrl() != null) {
                        MaterialLoader.loadImage(this, ((APAdNative) currentAd).getAPAdIconUrl(), new MaterialLoader.BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                icon.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    }
                    TextView desc = new TextView(this);
                    desc.setText(((APAdNative) currentAd).getAPAdTitle());
                    TextView des = new TextView(this);
                    des.setText(((APAdNative) currentAd).getAPAdDescription());
                    // Added in the order title, description, icon, screenshot, which is their
                    // top-to-bottom order in the vertical container.
                    nativeContainer.addView(desc);
                    nativeContainer.addView(des);
                    nativeContainer.addView(icon);
                    nativeContainer.addView(imageView);
                }
                // The native content is attached first and then the whole bannerContainer is
                // registered with the SDK, so the registered view already holds the ad's content.
                bannerContainer.addView(nativeContainer);
                ((APAdNative) currentAd).registerContainerView(bannerContainer);
                break;
            case "incentivized":
                // Presents only when the SDK reports ready, otherwise logs; show is re-enabled
                // either way so the user can retry once loading completes.
                final APAdRewardVideo rewardVideo = (APAdRewardVideo) currentAd;
                if (rewardVideo.isReady()) {
                    rewardVideo.presentWithViewContainer(this);
                } else {
                    appendLog("not ready");
                }
                enableShowButton();
                break;
            default:
                break;
        }
        // Runs for every type, including banner and splash, and logs an empty name when currentAd
        // is null or the lookup fails.
        appendLog("currently showed platform: " + getChosenAdName());
    }

    /**
     * Same logic as the incentivized branch of showAd, without the initial button changes or the
     * platform log.
     */
    private void showRewardVideo() {
        final APAdRewardVideo rewardVideo = (APAdRewardVideo) currentAd;
        if (rewardVideo.isReady()) {
            rewardVideo.presentWithViewContainer(this);
        } else {
            appendLog("not ready");
        }
        enableShowButton();
    }

    private void updateUi() {
        // For example, adType "native" with slotId "1001" gives the title "AD-native-1001".
        titleView.setText("AD-" + slotData.adType + "-" + slotData.slotId);
        // Each button gets its own drawable from a separate factory call.
        loadButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable());
        showButton.setBackgroundDrawable(StateDrawableFactory.createStateDrawable());
    }

    /**
     * Banner and splash display themselves during load, so the show button is hidden and the load
     * button is relabelled for the combined action; other types keep both buttons as laid out.
     */
    private void updateMethodsAccordingToAdType() {
        switch (slotData.adType) {
            case "banner":
            case "splash":
                showButton.setVisibility(View.GONE);
                loadButton.setText("加载&展示");
                break;
            default:
                break;
        }
    }
}
