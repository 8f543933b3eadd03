/*
 * Fills the style_comments_b app-info card with an icon, name, description, action label, star
 * rating and formatted review count. An instance holds either a native wrapper or an APIAD, chosen
 * by constructor, and bindData branches on whether apiAd is null. getView inflates the layout,
 * caches the child views in fields and binds them, all on the first call only. createView
 * therefore has to run before bindData, which dereferences those fields.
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

public final class AppInfoViewCommentsB {

    private Context context;
    private APNativeBase nativeAd;
    private APIAD apiAd;

    public AppInfoViewCommentsB(Context context, APNativeBase nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
    }

    public AppInfoViewCommentsB(Context context, APIAD apiAd) {
        this.context = context;
        this.apiAd = apiAd;
    }

    private View rootView;

    /**
     * The cached rootView gates both inflation and binding, so repeat calls return the same view
     * with the same data and ignore the new container.
     */
    public final View getView(ViewGroup container) {
        if(rootView == null) {
            rootView = createView(container);
            bindData();
        }
        return rootView;
    }

    private View createView(ViewGroup container) {
        // With attachToRoot false the container only supplies layout params, and the caller is
        // responsible for adding the view. Ids are looked up by name through IdentifierGetter.
        View view = LayoutInflater.from(context).inflate(IdentifierGetter.getLayoutIdentifier(context,
                "appic_app_info_style_comments_b"), container, false);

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
        // Every field on this path comes from ads.get(0) or the ad itself, so an empty ads list
        // fails here. The icon bitmap is set directly without loading.
        if(apiAd!=null) {
            iconImage.setImageBitmap(apiAd.iconImage);

            appNameText.setText(apiAd.ads.get(0).getTitle());

            descText.setText(apiAd.ads.get(0).getDescription());

            actionButton.setText(apiAd.getButtonText());

            // StringUtils.toNumberFormat turns the numeric review count into display text.
            ratingText.setText(StringUtils.toNumberFormat(apiAd.ads.get(0).getReviewCount()));

            ratingStarView.setRating(apiAd.ads.get(0).getRating());
        } else {
            // The icon loads asynchronously and only lands on success; the text fields are filled
            // immediately after the request starts. A failed load leaves the icon untouched.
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

            //APIAP
            if(nativeAd instanceof APIAPNative) {
                // Rating views are filled only when the wrapper is an APIAPNative, whose ad object
                // is cast to APIAD with its first ad read. For any other native type they stay at
                // their layout defaults.
                ratingText.setText(StringUtils.toNumberFormat(((APIAD)nativeAd.getAdObject()).ads.get(0).getReviewCount()) + "");

                ratingStarView.setRating(((APIAD)nativeAd.getAdObject()).ads.get(0).getRating());
            }
        }

    }

    /**
     * This field is package-visible while the rest are private. It is set by createView and
     * updated from the icon callback.
     */
    RoundImageView iconImage;

    private TextView appNameText;

    private TextView descText;

    private TextView actionButton;

    private ADRatingStarView ratingStarView;

    private TextView ratingText;
}
