/*
 * Shows a short toast whose view is inflated from the appic_ad_toast layout, with the message
 * placed in its tips text view and shown through ToastWrapper. A null context does nothing. Any
 * exception while inflating or showing is logged and swallowed, so in that case no toast appears.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ap.android.trunk.sdk.ad.utils.toast.ToastWrapper;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

/**
 * toast util, use Toast
 */
public final class ToastUtils {

    private static final String TAG = "ToastUtils";

    public static void showToast(Context context, String message) {
        if (context == null) {
            return;
        }
        try {
            ToastWrapper toast = ToastWrapper.create(context, "toast", Toast.LENGTH_SHORT);

            View root = LayoutInflater.from(context).inflate(IdentifierGetter.getLayoutIdentifier(context,  "appic_ad_toast"), null);
            // If the layout lacks this id, tips is null and the exception from setText is handled
            // by the catch below.
            TextView tips = (TextView) root.findViewById(IdentifierGetter.getIDIdentifier(context,  "appic_ad_toast_tipsView"));
            tips.setText(message);
            toast.setView(root);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
        }
    }
}
