/*
 * Wraps one MaterialMeta as an image ad whose first image is loaded into an ImageView. A click
 * tells the interaction listener and then opens the ad through the bridge that AdViewFactory
 * builds. The banner path caches one view in getView, while each show call builds a fresh image
 * view inside a dialog with a close label. Every image view counts as shown when attached to a
 * window, but the shared shown flag lets only the first attach, on either path, report and call
 * onShowed. A listener set after that attach never gets onShowed.
 */
package com.ap.x.t.ipc.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ap.x.t.d.worker.AdClickReporter;
import com.ap.x.t.ipc.InterstitialCore;
import com.ap.x.t.ipc.image.ImageLoader;
import com.ap.x.t.ipc.nativead.AdViewFactory;
import com.ap.x.t.ipc.nativead.bridge.NativeAdBridge;
import com.ap.x.t.wrapper.AdActionListener;

/**
 * An image ad shown as a banner view (getView) or as an interstitial dialog over an Activity
 * (show). A click opens the ad; the first time the view is on screen counts as shown.
 */
public final class FeedAdItem implements InterstitialCore {
    private final Context context;
    private final MaterialMeta meta;
    private final NativeAdBridge bridge;
    private InteractionListener listener;
    private ImageView view;
    private Dialog dialog;
    /**
     * This flag is shared by every image view this item creates, so the show report goes out at
     * most once per item, even after destroy.
     */
    private boolean shown;
    /**
     * The kind of ad it is ("banner_ad" or "interaction"), for its reports.
     */
    private final String tag;

    public FeedAdItem(Context context, MaterialMeta meta, String tag) {
        this.context = context;
        this.meta = meta;
        this.tag = tag;
        this.bridge = AdViewFactory.create(context, meta, tag);
    }

    @Override
    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        // The view is built on the first call, and later calls return the same view until destroy
        // clears it.
        if (view == null) {
            view = imageView(context);
        }
        return view;
    }

    private ImageView imageView(final Context ctx) {
        final ImageView image = new ImageView(ctx);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        // Only the first image's URL is used. An empty image list passes null to the loader.
        ImageLoader.getInstance(ctx).load(meta.images.isEmpty() ? null : meta.images.get(0).url, image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the click before the bridge opens the ad. The listener may
                // still be unset.
                if (listener != null) {
                    listener.onClicked();
                }
                bridge.open(v.getContext());
            }
        });
        // The view can be attached more than once, for example when it is removed and added again,
        // and onShown's flag keeps that to one report.
        image.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return image;
    }

    private void onShown() {
        if (!shown) {
            shown = true;
            AdClickReporter.reportShow(context, meta, tag, null);
            if (listener != null) {
                listener.onShowed();
            }
        }
    }

    /**
     * The image in a dialog over the activity, with a close button; closing it is the dismiss.
     */
    @Override
    public void show(Activity activity) {
        // A second show while the dialog is visible does nothing. Once the dialog is dismissed,
        // show builds a new dialog and a new image view.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(imageView(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextSize(24);
        close.setTextColor(Color.WHITE);
        close.setPadding(24, 8, 24, 8);
        frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frame);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Every dismissal reaches this listener and reports "click_close", not only a tap
                // on the close label.
                AdClickReporter.reportClick(context, meta, tag, "click_close");
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close label only dismisses the dialog, so its report and the onDismiss call
                // come from the dismiss listener.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            // The listener is removed before dismissing, so destroy sends neither the
            // "click_close" report nor onDismiss.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        dialog = null;
        // After destroy, getView builds a new view, but shown stays true, so no second show report
        // is sent.
        view = null;
    }

    @Override
    public void setDeeplinkAlertDialog(boolean isShow, String dialogTitle) {
        bridge.setDeeplinkAlertDialog(isShow, dialogTitle);
    }

    @Override
    public void setActionListener(AdActionListener listener) {
        // The action listener is stored on the one bridge that clicks on both the banner and
        // dialog views open through.
        bridge.actionListener = listener;
    }
}
