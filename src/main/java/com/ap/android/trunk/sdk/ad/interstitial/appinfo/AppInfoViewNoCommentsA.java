/*
 * Fills the style_no_comments_a app-info card with an icon, app name, description, action label
 * and star rating, but no review count. Either a native wrapper or an APIAD is supplied through
 * the constructors, and bindData branches on apiAd being null. getView inflates the layout, stores
 * the child views in fields and binds them on the first call only. Binding depends on those
 * fields, so it must follow createView.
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

public final class AppInfoViewNoCommentsA {

    private Context context;
    private APNativeBase nativeAd;
    private APIAD apiAd;

    public AppInfoViewNoCommentsA(Context context, APNativeBase nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
    }

    public AppInfoViewNoCommentsA(Context context, APIAD apiAd) {
        this.context = context;
        this.apiAd = apiAd;
    }

    private View rootView;

    /**
     * The single cached view is built and bound once. Later calls ignore the container and return
     * it without refreshing its data.
     */
    public final View getView(ViewGroup container) {
        if(rootView == null) {
            rootView = createView(container);
            bindData();
        }
        return rootView;
    }

    private View createView(ViewGroup container) {
        // Ids and the layout are resolved by name at runtime. The view is not attached to the
        // container, which is used only for layout params.
        View view = LayoutInflater.from(context).inflate(IdentifierGetter.getLayoutIdentifier(context,
                "appic_app_info_style_no_comments_a"), container, false);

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
        // This path reads the title, description and rating from ads.get(0), so ads must not be
        // empty. The icon bitmap is set at once from the ad.
        if(apiAd!=null) {
            //ApiAp
            iconImage.setImageBitmap(apiAd.iconImage);

            appNameText.setText(apiAd.ads.get(0).getTitle());

            descText.setText(apiAd.ads.get(0).getDescription());

            actionButton.setText(apiAd.getButtonText());

            ratingStarView.setRating(apiAd.ads.get(0).getRating());
        }else {
            // The icon arrives asynchronously and is applied only in onBitmapLoaded. The texts are
            // set immediately, and an error leaves the icon unchanged.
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

                // Only an APIAPNative wrapper has a rating: its ad object is cast to APIAD and the
                // first ad's rating is used. Other native types leave the stars as inflated.
                ratingStarView.setRating(((APIAD)nativeAd.getAdObject()).ads.get(0).getRating());
            }

        }
    }

    /**
     * This is the only field with package visibility; createView assigns it and the icon callback
     * writes to it.
     */
    RoundImageView iconImage;

    private TextView appNameText;

    private TextView descText;

    private TextView actionButton;

    private ADRatingStarView ratingStarView;

}
