/*
 * Builds the app-info card for an interstitial. It inflates the style_comments_a layout and fills
 * it with the icon, app name, description, action label, star rating and review count from one ad
 * source. Each constructor sets either the native wrapper or the APIAD, never both, and bindData
 * picks its branch by testing apiAd for null. getView inflates and binds only once, and createView
 * must run before bindData because binding writes into the view fields that createView assigns.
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

public final class AppInfoViewCommentsA {

    private Context context;
    private APNativeBase nativeAd;
    private APIAD apiAd;

    public AppInfoViewCommentsA(Context context, APNativeBase nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
    }
    // APIAP
    public AppInfoViewCommentsA(Context context, APIAD apiAd) {
        this.context = context;
        this.apiAd = apiAd;
    }

    private View rootView;

    /**
     * The view is built and bound only on the first call. Later calls ignore their container and
     * return the cached view without binding again, so a different ad would need a new instance.
     */
    public final View getView(ViewGroup container) {
        if(rootView == null) {
            rootView = createView(container);
            bindData();
        }
        return rootView;
    }

    private View createView(ViewGroup container) {
        // The layout and child ids are resolved by resource name at runtime. Passing false for
        // attachToRoot uses the container only for layout params, so the caller must add the
        // returned view itself.
        View view = LayoutInflater.from(context).inflate(IdentifierGetter.getLayoutIdentifier(context,
                "appic_app_info_style_comments_a"), container, false);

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
        // The APIAD branch is fully synchronous and reads only ads.get(0), so the list must hold
        // at least one entry. The icon comes from a bitmap already held on the ad rather than from
        // a download.
        if(apiAd!=null) {
            //ApiAp
            iconImage.setImageBitmap(apiAd.iconImage);

            appNameText.setText(apiAd.ads.get(0).getTitle());

            descText.setText(apiAd.ads.get(0).getDescription());

            actionButton.setText(apiAd.getButtonText());

            // The raw review count is passed through StringUtils.toNumberFormat before it is
            // shown.
            ratingText.setText(StringUtils.toNumberFormat(apiAd.ads.get(0).getReviewCount()));

            ratingStarView.setRating(apiAd.ads.get(0).getRating());
        }else {
            // Native ads fetch the icon asynchronously, so the text below is set before the bitmap
            // arrives. onError sets nothing, and the icon keeps whatever the layout provides.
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
                // Only an APIAPNative wrapper yields rating data: its ad object is cast to APIAD
                // and its first ad supplies the count and stars. Other native types leave both
                // rating views as inflated.
                ratingText.setText(StringUtils.toNumberFormat(((APIAD)nativeAd.getAdObject()).ads.get(0).getReviewCount()) + "");

                ratingStarView.setRating(((APIAD)nativeAd.getAdObject()).ads.get(0).getRating());
            }

        }
    }

    /**
     * Unlike the other views, this field is package-visible. It is assigned in createView and
     * written again later by the icon callback.
     */
    RoundImageView iconImage;

    private TextView appNameText;

    private TextView descText;

    private TextView actionButton;

    private ADRatingStarView ratingStarView;

    private TextView ratingText;
}
