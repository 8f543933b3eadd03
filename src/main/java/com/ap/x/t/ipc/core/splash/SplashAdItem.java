/*
 * Builds the splash view for one ad and runs its countdown on a main-thread handler. The first
 * attachment of a built view reports the show, tells the listener and starts a tick each second.
 * The tick runnable and the skip listener share the closed flag, so only one of time over or
 * skipped is reported. The bridge opens the ad when the image is tapped, and it also holds the
 * deep link settings and the action listener.
 */
package com.ap.x.t.ipc.core.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ap.x.t.d.worker.AdClickReporter;
import com.ap.x.t.ipc.SplashCore;
import com.ap.x.t.ipc.core.MaterialMeta;
import com.ap.x.t.ipc.image.ImageLoader;
import com.ap.x.t.ipc.nativead.AdViewFactory;
import com.ap.x.t.ipc.nativead.bridge.NativeAdBridge;
import com.ap.x.t.wrapper.AdActionListener;

/**
 * A splash ad: its image full screen with a skip button. Once on screen it counts as shown and
 * counts down a second at a time; the end of the countdown or a skip closes it.
 */
public final class SplashAdItem implements SplashCore {
    private final Context context;
    private final MaterialMeta meta;
    private final NativeAdBridge bridge;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InteractionListener listener;
    /**
     * Read only when the countdown starts; changing it later leaves a running countdown alone.
     */
    private int countDownTime = 5;
    private int left;
    private boolean shown;
    private boolean closed;
    private TextView skipButton;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A skip may have closed the ad while this tick was queued.
            if (closed) {
                return;
            }
            left--;
            // Example with 5: the view shows 5 when attached, then 4, 3, 2 and 1 a second apart,
            // and at the fifth second onTimeOver fires instead of a 0. A count of 0 or less ends
            // at the first tick.
            if (left <= 0) {
                closed = true;
                if (listener != null) {
                    listener.onTimeOver();
                }
                return;
            }
            onCount();
            handler.postDelayed(this, 1000);
        }
    };
    private final View.OnClickListener skip = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!closed) {
                closed = true;
                // Stops further ticks so onTimeOver cannot follow a skip.
                handler.removeCallbacks(tick);
                AdClickReporter.reportClick(context, meta, "splash_ad", "skip");
                if (listener != null) {
                    listener.onSkipped();
                }
            }
        }
    };

    public SplashAdItem(Context context, MaterialMeta meta) {
        this.context = context;
        this.meta = meta;
        this.bridge = AdViewFactory.create(context, meta, "splash_ad");
    }

    /**
     * A given skip view is put on the splash (unless it already sits in a layout) instead of the
     * built-in skip button; its owner handles its clicks.
     */
    @Override
    public View getView(View skipView, FrameLayout.LayoutParams layoutParams) {
        FrameLayout frame = new FrameLayout(context);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The first image is shown; an ad with no images loads null.
        ImageLoader.getInstance(context).load(meta.images.isEmpty() ? null : meta.images.get(0).url, image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked();
                }
                bridge.open(v.getContext());
            }
        });
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams skipParams = layoutParams != null ? layoutParams : new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        if (skipView != null) {
            // A view that already sits in a layout is left where it is, and no skip button is
            // added.
            if (skipView.getParent() == null) {
                frame.addView(skipView, skipParams);
            }
        } else {
            // Only the built-in button shows the count; with a custom skip view, skipButton stays
            // null and the count reaches only the listener.
            skipButton = new TextView(context);
            skipButton.setTextColor(Color.WHITE);
            skipButton.setBackgroundColor(0x80000000);
            skipButton.setPadding(24, 12, 24, 12);
            skipButton.setOnClickListener(skip);
            frame.addView(skipButton, skipParams);
        }
        frame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching stops the countdown; because shown stays true, attaching again does
                // not restart it.
                handler.removeCallbacks(tick);
            }
        });
        return frame;
    }

    private void onShown() {
        // getView builds a new frame on each call, but the show is reported only for the first one
        // attached.
        if (shown) {
            return;
        }
        shown = true;
        AdClickReporter.reportShow(context, meta, "splash_ad", null);
        if (listener != null) {
            listener.onShowed();
        }
        left = countDownTime;
        onCount();
        handler.postDelayed(tick, 1000);
    }

    private void onCount() {
        if (skipButton != null) {
            skipButton.setText("跳过 " + left);
        }
        if (listener != null) {
            listener.onCountDown(left);
        }
    }

    @Override
    public int getCountDownTime() {
        return countDownTime;
    }

    @Override
    public void setCountDownTime(int seconds) {
        countDownTime = seconds;
    }

    @Override
    public void setDeeplinkAlertDialog(boolean isShow, String dialogTitle) {
        bridge.setDeeplinkAlertDialog(isShow, dialogTitle);
    }

    @Override
    public void setActionListener(AdActionListener listener) {
        bridge.actionListener = listener;
    }

    @Override
    public View.OnClickListener getSkipBtnCallbackListener() {
        // Lets the owner of a custom skip view close the ad the same way the built-in button does.
        return skip;
    }

    @Override
    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }
}
