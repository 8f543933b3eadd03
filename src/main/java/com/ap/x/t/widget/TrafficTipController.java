/*
 * Shows a data-usage warning over the video player and pauses playback while it is up. The caller
 * fills the public fields and then calls tryShowTip with the video's info. That call inflates the
 * tip stub once, stores the info, and either shows the tip with the file size in MB or reports
 * that no tip is needed. A click on the continue button hides the tip, sets a flag that suppresses
 * every later tip, and reports CONTINUE_CLICKED. reset only hides the view and may drop the
 * pending info.
 */
package com.ap.x.t.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.ap.x.t.ipc.core.model.VideoInfo;
import com.ap.x.t.ipc.core.video.player.TipEventListener;
import com.ap.x.t.ipc.util.ResourceUtils;
import com.ap.x.t.ipc.util.ScreenUtils;

/**
 * 播放器非WiFi网络处理器
 */
public final class TrafficTipController {
    public Context context;
    public TipEventListener listener;
    public View rootView;
    public ViewStub tipStub;
    public TrafficTipCallback callback;
    private View tipLayout;
    private TextView tipText;
    /**
     * Set only by the continue button and never cleared in this class, not even by reset, so after
     * one click no tip shows again.
     */
    private boolean continuePlayed = false;
    private VideoInfo pendingInfo;

    /**
     * 完成提示信息View的绑定
     */
    private void bindTipViews(Context context, View view) {
        // A ViewStub leaves its parent once inflated, so this check and the tipLayout check
        // together inflate the stub at most once.
        if (context == null || view == null || tipStub == null || tipStub.getParent() == null || tipLayout != null) {
            return;
        }
        tipStub.inflate();
        tipLayout = view.findViewById(ResourceUtils.getId(context, "ap_x_video_traffic_tip_layout"));
        tipText = view.findViewById(ResourceUtils.getId(context, "ap_x_video_traffic_tip_tv"));
        view.findViewById(ResourceUtils.getId(context, "ap_x_video_traffic_continue_play_btn")).setOnClickListener((v) -> {
            if (TrafficTipController.this.context != null) {
                // 隐藏View
                TrafficTipController.this.hideTip();
            }
            TrafficTipController.this.continuePlayed = true;
            // 回调通知
            if (TrafficTipController.this.listener != null) {
                TrafficTipController.this.listener.onTipStateChanged(TipState.CONTINUE_CLICKED);
            }
        });
    }

    public final boolean tryShowTip(VideoInfo info) {
        if (context == null || info == null) {
            // With no context or info nothing is shown, and true is returned as when no tip is
            // needed.
            return true;
        }
        bindTipViews(context, rootView);
        pendingInfo = info;
        return showTipIfNeeded();
    }

    /**
     * 提示未显示且用户未选择继续播放时，显示流量提示;
     */
    private boolean showTipIfNeeded() {
        // Returns false only when it goes on to show the tip; true means the tip is already up or
        // the user chose to continue.
        if (isTipVisible() || continuePlayed) {
            return true;
        }

        // 如果有提示listener，且当前正在播放，则暂停播放
        if (listener != null && callback != null) {
            // Pausing and the TIP_SHOWN event happen before the view is made visible, and only
            // when both listener and callback are set.
            if (callback.isPlaying()) {
                listener.pauseVideo();
            }
            // 通知提示已显示
            listener.onTipStateChanged(TipState.TIP_SHOWN);
        }
        // 显示流量提醒View
        showTrafficWarning(pendingInfo);
        return false;
    }

    public final void reset(boolean clearPending) {
        if (clearPending) {
            pendingInfo = null;
        }
        hideTip();
    }

    public final boolean isTipVisible() {
        return tipLayout != null && tipLayout.getVisibility() == View.VISIBLE;
    }

    final void hideTip() {
        // 隐藏View
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 播放页面的字节流量提醒
     *
     * @param videoInfo 视频信息
     */
    private void showTrafficWarning(VideoInfo videoInfo) {
        // 条件不满足或提示已显示时直接返回
        if (videoInfo == null || tipLayout == null || context == null || tipLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        // 通知回调提示即将显示
        if (callback != null) {
            callback.onTipShowing();
        }

        // Converts bytes to MB and rounds up: a fileSize of 5,300,000 gives about 5.05, which is
        // shown as 6.
        double sizeMB = videoInfo.fileSize * 1.0 / 1024f / 1024f;
        int sMb = (int) Math.ceil(sizeMB);
        String visibleMaterialSizeStr = ResourceUtils.getString(context, "ap_x_t_video_without_wifi_tips") +
                sMb + ResourceUtils.getString(context, "ap_x_t_video_bytesize_MB") + ResourceUtils.getString(context, "ap_x_t_video_bytesize");
        ScreenUtils.setVisibility(tipLayout, View.VISIBLE);
        ScreenUtils.setText(tipText, visibleMaterialSizeStr);

        // 确保字节流量总是显示于最前
        if (ScreenUtils.isVisible(tipLayout) && tipLayout != null) {
            tipLayout.bringToFront();
        }
    }

    public interface TrafficTipCallback {
        boolean isPlaying();

        void onTipShowing();
    }

    public static final class TipState {
        /**
         * 已显示
         */
        public static final int TIP_SHOWN = 1;

        public static final int TIP_DISMISSED = 2;

        /**
         * 用户点击"继续播放"按钮
         */
        public static final int CONTINUE_CLICKED = 3;

        private static final int[] allStates = {TIP_SHOWN, TIP_DISMISSED, CONTINUE_CLICKED};

        public static int[] values() {
            // Returns a copy so callers cannot change the shared array.
            return allStates.clone();
        }
    }
}
