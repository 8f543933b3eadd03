/*
 * start passes the ad through the static pendingAd field and the other options through Intent
 * extras. onCreate takes the ad, clears the field, sizes the controller's view to the screen,
 * starts playback and gives both buttons one close handler. onPause and onResume stop and restart
 * only the video state, tracked by pausedByActivity, and onDestroy reports dismissal.
 */
package com.ap.android.trunk.sdk.ad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.ap.android.trunk.sdk.ad.api.APIADVideoController;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

/**
 * 全屏播放 API 视频广告（插屏、激励视频）：广告自己的 APIADVideoController 播放已缓存的视频，播完后显示
 * end card；播放完成与播放失败经广告的 APNativeFitListener 回到广告位。本页面只加两个用户操作：
 * 跳过（仅插屏，视频播放时）回调 onAdExposed，插屏视频播放时关闭也一样；关闭页面时回调 onAdDismissed。
 */
public class APIVideoADActivity extends Activity {

    private static final String TAG = "APIVideoADActivity";

    private static final String KEY_SLOT = "slot";
    private static final String KEY_INTERSTITIAL = "interstitial";
    private static final String KEY_MUTE = "mute";

    /**
     * The ad handed over by start. It carries bitmaps and its player, so it does not go into the
     * Intent.
     */
    static APIAPNative pendingAd;

    private APIAPNative nativeAd;
    private APIADVideoController controller;
    /**
     * Set only when onPause stopped a playing video, so onResume restarts only playback that
     * onPause itself stopped.
     */
    private boolean pausedByActivity = false;

    /**
     * Because the ad travels in a static field, a second start before the first onCreate replaces
     * the first ad. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this page.
     */
    public static void start(Context context, APIAPNative nativeAd, String slotId, boolean isInterstitial, boolean muted) {
        Intent intent = new Intent(context, APIVideoADActivity.class);

        APIVideoADActivity.pendingAd = nativeAd;

        intent.putExtra(KEY_SLOT, slotId);
        intent.putExtra(KEY_INTERSTITIAL, isInterstitial);
        intent.putExtra(KEY_MUTE, muted);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeAd = pendingAd;
        // Clearing the field means a recreated activity finds null and finishes, and the ad is no
        // longer held statically.
        pendingAd = null;
        if (nativeAd == null) {
            LogUtils.w(TAG, "no video ad to play.");
            // Finishing here leaves controller null, which onPause checks; onResume never reaches
            // it because pausedByActivity stays false.
            finish();
            return;
        }
        setContentView(IdentifierGetter.getLayoutIdentifier(this, "appic_ad_video"));
        ViewGroup container = findViewById(IdentifierGetter.getIDIdentifier(this, "appic_ad_video_container"));
        View skipBtn = findViewById(IdentifierGetter.getIDIdentifier(this, "appic_ad_video_skipBtn"));
        View closeBtn = findViewById(IdentifierGetter.getIDIdentifier(this, "appic_ad_video_closeBtn"));

        // The cast assumes the ad's controller is an APIADVideoController; any other type throws
        // ClassCastException here.
        controller = (APIADVideoController) nativeAd.getSafeVideoController();
        // Cast to ViewGroup so the skip button can be moved into it below.
        ViewGroup videoView = (ViewGroup) controller.buildView(CoreUtils.getScreenWidth(this), CoreUtils.getScreenHeight(this));
        container.addView(videoView);
        controller.play(false);
        if (getIntent().getBooleanExtra(KEY_MUTE, false)) {
            controller.mute();
        }

        final boolean interstitial = getIntent().getBooleanExtra(KEY_INTERSTITIAL, false);
        if (interstitial) {
            // Skip goes over the video, in the controller's view that the end card replaces.
            ((ViewGroup) skipBtn.getParent()).removeView(skipBtn);
            videoView.addView(skipBtn);
            skipBtn.setVisibility(View.VISIBLE);
        }
        // An interstitial closed or skipped while its video plays ends as skipped; once the end
        // card shows, the video's completion has ended it.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitial && controller.viewState == APIADVideoController.ViewState.VIEW_STATE_VIDEO) {
                    controller.pause();
                    nativeAd.listener.onAdExposed(nativeAd);
                }
                // finish leads to onDestroy, which sends onAdDismissed, so every skip or close
                // ends with dismissal.
                finish();
            }
        };
        skipBtn.setOnClickListener(close);
        closeBtn.setOnClickListener(close);
        LogUtils.i(TAG, "play video ad of slot: " + getIntent().getStringExtra(KEY_SLOT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // controller is non-null whenever pausedByActivity is true, since only onPause sets the
        // flag after a null check.
        if (pausedByActivity && controller.viewState == APIADVideoController.ViewState.VIEW_STATE_VIDEO) {
            pausedByActivity = false;
            controller.play(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (controller != null && controller.viewState == APIADVideoController.ViewState.VIEW_STATE_VIDEO) {
            pausedByActivity = true;
            controller.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // nativeAd is null only when onCreate finished early, so that case sends no dismissal.
        if (nativeAd != null && nativeAd.listener != null) {
            nativeAd.listener.onAdDismissed();
        }
    }
}
