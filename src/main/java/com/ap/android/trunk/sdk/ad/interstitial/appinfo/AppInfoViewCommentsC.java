/*
 * Shows the style_comments_c variant of the app-info card: icon, app name, description, action
 * text, star rating and a formatted review count. The object is built around either a native ad
 * wrapper or an APIAD, and the null test on apiAd in bindData selects which source feeds the
 * views. The first getView call inflates the layout, keeps its child views in fields and binds
 * them; every later call returns that same view.
 */
package com.ap.android.trunk.sdk.ad.interstitial.appinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.utils.MaterialLoader;
import com.ap.android.trunk.sdk.ad.widget.ADRatingStarView;
import com.ap.android.trunk.sdk.ad.widget.RoundImageView;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.StringUtils;

public final class AppInfoViewCommentsC {

    private Context context;
    private APNativeBase nativeAd;
    private APIAD apiAd;

    public AppInfoViewCommentsC(Context context, APNativeBase nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
    }

    public AppInfoViewCommentsC(Context context, APIAD apiAd) {
        this.context = context;
        this.apiAd = apiAd;
    }

    private View rootView;

    /**
     * Inflation and binding happen together exactly once; afterwards the stored view is returned
     * as is and the container argument has no effect.
     */
    public final View getView(ViewGroup container) {
        if(rootView == null) {
            rootView = createView(container);
            bindData();
        }
        return rootView;
    }

    private View createView(ViewGroup container) {
        // The container is used for layout params only, since attachToRoot is false. The layout
        // and every child id are resolved from names at runtime.
        View view = LayoutInflater.from(context).inflate(IdentifierGetter.getLayoutIdentifier(context,
                "appic_app_info_style_comments_c"), container, false);

        iconImage = (RoundImageView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_icon_img"));
        iconImage.setCornerRadius(7);
        appNameText = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_app_name_text"));
        descText = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_desc_text"));
        actionButton = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_action_btn"));
        ratingStarView = (ADRatingStarView) view.findViewById(IdentifierGetter.getIDIdentifier(context,
                "appic_app_info_rating_start_view"));
        ratingText = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_rating_text"));

        return view;
    }


    private void bindData() {
        // The APIAD branch sets everything synchronously from the ad and its first entry in ads,
        // which must therefore exist. The icon uses the bitmap stored on the ad.
        if(apiAd!=null) {
            iconImage.setImageBitmap(apiAd.iconImage);

            appNameText.setText(apiAd.ads.get(0).getTitle());

            descText.setText(apiAd.ads.get(0).getDescription());

            actionButton.setText(apiAd.getButtonText());

            // The review count is formatted by StringUtils.toNumberFormat instead of being printed
            // raw.
            ratingText.setText(StringUtils.toNumberFormat(apiAd.ads.get(0).getReviewCount()));

            ratingStarView.setRating(apiAd.ads.get(0).getRating());
        } else {
            // The icon request is asynchronous and the callback sets the bitmap only on success.
            // Text views are filled right after the request is made, and an error leaves the icon
            // as the layout had it.
            MaterialLoader.loadImage(context, nativeAd.getSafeIconUrl(), new MaterialLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    iconImage.setImageBitmap(bitmap);
                }

                @Override
                public void onError() {

                }
            });

            appNameText.setText(nativeAd.getSafeTitle());

            descText.setText(nativeAd.getSafeDesc());

            actionButton.setText(nativeAd.getSafeActionText());

            if(nativeAd instanceof APIAPNative) {
                // Ratings exist only for an APIAPNative wrapper: its ad object is cast to APIAD
                // and its first ad is read. Other native types skip both rating views.
                ratingText.setText(StringUtils.toNumberFormat(((APIAD)nativeAd.getAdObject()).ads.get(0).getReviewCount()) + "");

                ratingStarView.setRating(((APIAD)nativeAd.getAdObject()).ads.get(0).getRating());
            }
        }

    }

    /**
     * This field is package-visible, unlike its siblings. createView assigns it, and the icon
     * callback later draws into it.
     */
    RoundImageView iconImage;

    private TextView appNameText;

    private TextView descText;

    private TextView actionButton;

    private ADRatingStarView ratingStarView;

    private TextView ratingText;
}
