/*
 * Builds and shows a non-cancelable two-button confirmation dialog from SDK layout, style and id
 * resources looked up by name. The style is chosen by whether the activity is full screen, so the
 * dialog matches the host window. Each button dismisses the dialog first, then forwards the click
 * to its listener if one was given.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

public final class DialogUtils {

    private static final String TAG = "DialogUtils";

    public static void showConfirmDialog(Activity activity, String message, final View.OnClickListener okBtnListener, final View.OnClickListener cancelListener) {
        boolean isFullScreen = CoreUtils.isActivityFullScreen(activity);
        final Dialog dialog = new Dialog(activity, isFullScreen ?
                IdentifierGetter.getStyleIdentifier(activity, "appic_ad_confirmDialog_fullScreen")
                : IdentifierGetter.getStyleIdentifier(activity, "appic_ad_confirmDialog_withBar"));
        View contentView = activity.getLayoutInflater().inflate(IdentifierGetter.getLayoutIdentifier(activity, "appic_ad_confirm_dialog"), null, false);
        TextView msgView = (TextView) contentView.findViewById(IdentifierGetter.getIDIdentifier(activity, "appic_ad_confirm_dialog_msgView"));
        View cancelBtn = contentView.findViewById(IdentifierGetter.getIDIdentifier(activity, "appic_ad_confirm_dialog_cancelBtn"));
        View okBtn = contentView.findViewById(IdentifierGetter.getIDIdentifier(activity, "appic_ad_confirm_dialog_okBtn"));
        msgView.setText(message);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dismiss failure is only logged, so the caller's listener still runs.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    LogUtils.w(TAG, e.toString());
                }
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    LogUtils.w(TAG, e.toString());
                }
                if (okBtnListener != null) {
                    okBtnListener.onClick(v);
                }
            }
        });
        // With back and outside touches disabled, the dialog can only be closed through one of the
        // two buttons.
        dialog.setCancelable(false);
        dialog.setContentView(contentView);
        // If show throws, for example because the activity window is no longer valid, the cancel
        // listener runs with a null view so the caller still gets an outcome.
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            if (cancelListener != null) {
                cancelListener.onClick(null);
            }
        }
    }
}
