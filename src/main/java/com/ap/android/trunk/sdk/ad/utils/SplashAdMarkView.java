/*
 * Builds the small ad label shown on splash ads: a horizontal bar holding an SDK drawable icon and
 * a gray 10sp text, on an SDK background drawable. A companion method supplies FrameLayout params
 * that pin the label to the bottom-right, so it assumes a FrameLayout parent. Both views are built
 * from the application context held by APCore.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;

public final class SplashAdMarkView {


    //广告标记布局
    public static View createSplashAdMark() {
        LinearLayout adMarkLayout = new LinearLayout(APCore.getContext());
        adMarkLayout.setOrientation(LinearLayout.HORIZONTAL);
        adMarkLayout.setGravity(Gravity.CENTER);
        // Padding values here and on the child views are raw pixels, not dp, so the label's
        // spacing varies with screen density.
        adMarkLayout.setPadding(10, 6, 10, 6);

        ImageView icon = new ImageView(APCore.getContext());
        icon.setPadding(5, 0, 8, 0);
        icon.setImageResource(IdentifierGetter.getDrawableIdentifier(APCore.getContext(), "appic_ad_splash_ad_mark"));

        TextView text = new TextView(APCore.getContext());
        text.setTextColor(Color.parseColor("#cfcfd0"));
        text.setPadding(2, 0, 3, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        text.setText("广告");

        adMarkLayout.addView(icon);
        adMarkLayout.addView(text);
        adMarkLayout.setBackgroundResource(IdentifierGetter.getDrawableIdentifier(APCore.getContext(), "appic_ad_splash_mark_background"));
        return adMarkLayout;
    }

    //广告标记布局参数
    public static FrameLayout.LayoutParams createSplashAdMarkLayoutParams() {
        FrameLayout.LayoutParams splashAdMarkLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Bottom-right placement inside the FrameLayout, with the label sized to its content.
        splashAdMarkLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        return splashAdMarkLayoutParams;
    }
}
