/*
 * Shows the style_no_comments_b app-info card: icon, app name, description, action label and star
 * rating, without a review count. The constructor chosen decides whether a native wrapper or an
 * APIAD feeds the views, and bindData tests apiAd for null to pick the branch. For an APIAPNative
 * wrapper, binding also hands the action button to the underlying APIAD through bindView. getView
 * does the inflate-and-bind sequence once, then keeps returning the cached view.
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

public final class AppInfoViewNoCommentsB {

    private Context context;
    private APNativeBase nativeAd;
    private APIAD apiAd;

    public AppInfoViewNoCommentsB(Context context, APNativeBase nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
    }

    public AppInfoViewNoCommentsB(Context context, APIAD apiAd) {
        this.apiAd = apiAd;
        this.context = context;
    }

    private View rootView;

    /**
     * Only the first call inflates and binds; later calls return the same view and ignore their
     * container argument.
     */
    public final View getView(ViewGroup container) {
        if(rootView == null) {
            rootView = createView(container);
            bindData();
        }
        return rootView;
    }

    private View createView(ViewGroup container) {
        // attachToRoot is false, so the container only provides layout params and the caller adds
        // the view. Resources are found by name.
        View view = LayoutInflater.from(context).inflate(IdentifierGetter.getLayoutIdentifier(context,
                "appic_app_info_style_no_comments_b"), container, false);

        iconImage = (RoundImageView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_icon_img"));
        iconImage.setCornerRadius(7);
        appNameText = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_app_name_text"));
        descText = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_desc_text"));
        actionButton = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_action_btn"));
        ratingStarView = (ADRatingStarView) view.findViewById(IdentifierGetter.getIDIdentifier(context,
                "appic_app_info_rating_start_view"));
        return view;
    }


    private void bindData() {
        // This branch reads from ads.get(0), so the list needs at least one entry. The icon is set
        // synchronously from the ad's own bitmap, and bindView is not called here.
        if(apiAd!=null) {
            iconImage.setImageBitmap(apiAd.iconImage);

            appNameText.setText(apiAd.ads.get(0).getTitle());

            descText.setText(apiAd.ads.get(0).getDescription());

            actionButton.setText(apiAd.getButtonText());

            ratingStarView.setRating(apiAd.ads.get(0).getRating());
        } else {
            // The native icon loads in the background and is set only if loading succeeds. The
            // text views below are filled straight away.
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

                // Reached only for an APIAPNative wrapper, whose ad object is cast to APIAD. Its
                // first ad gives the star rating, and bindView receives the action button as both
                // of its arguments. Other native types get neither step.
                ratingStarView.setRating(((APIAD)nativeAd.getAdObject()).ads.get(0).getRating());

                //bindview
                ((APIAD) nativeAd.getAdObject()).bindView(actionButton,actionButton);
            }
        }

    }

    /**
     * This field is package-visible; it is set in createView and updated by the icon callback.
     */
    RoundImageView iconImage;

    private TextView appNameText;

    private TextView descText;

    private TextView actionButton;

    private ADRatingStarView ratingStarView;
}
