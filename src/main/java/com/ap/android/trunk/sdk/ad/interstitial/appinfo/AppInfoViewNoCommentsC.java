/*
 * Builds the style_no_comments_c app-info card with an icon, app name, description, action label
 * and star rating, but no review count. The card is backed by either a native ad wrapper or an
 * APIAD, set by the matching constructor, and bindData reads from whichever is present by testing
 * apiAd for null. The first getView call inflates the layout, caches the child views and binds
 * them; later calls reuse that view.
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

public final class AppInfoViewNoCommentsC {

    private Context context;
    private APNativeBase nativeAd;
    private APIAD apiAd;

    public AppInfoViewNoCommentsC(Context context, APNativeBase nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
    }

    public AppInfoViewNoCommentsC(Context context, APIAD apiAd) {
        this.context = context;
        this.apiAd = apiAd;
    }

    private View rootView;

    /**
     * Building and binding happen together once, gated by rootView. The container on later calls
     * is not used.
     */
    public final View getView(ViewGroup container) {
        if(rootView == null) {
            rootView = createView(container);
            bindData();
        }
        return rootView;
    }

    private View createView(ViewGroup container) {
        // The layout is inflated without attaching to the container, so the caller must add it.
        // The layout and ids are resolved from names at runtime.
        View view = LayoutInflater.from(context).inflate(IdentifierGetter.getLayoutIdentifier(context,
                "appic_app_info_style_no_comments_c"), container, false);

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
        // The APIAD branch depends on ads.get(0) for the title, description and rating, so ads
        // must be non-empty. The icon is set immediately from the ad's bitmap.
        if(apiAd!=null) {
            iconImage.setImageBitmap(apiAd.iconImage);

            appNameText.setText(apiAd.ads.get(0).getTitle());

            descText.setText(apiAd.ads.get(0).getDescription());

            actionButton.setText(apiAd.getButtonText());

            ratingStarView.setRating(apiAd.ads.get(0).getRating());
        } else {
            // The native icon is requested asynchronously and applied only on success; on error
            // the icon keeps its layout default. The texts do not wait for the image.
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

                // The star rating is available only from an APIAPNative, whose ad object is cast
                // to APIAD and whose first ad is read. For other wrappers the star view is left
                // untouched.
                ratingStarView.setRating(((APIAD)nativeAd.getAdObject()).ads.get(0).getRating());
            }
        }

    }

    /**
     * This field is package-visible; it is assigned during createView and later receives the
     * loaded bitmap.
     */
    RoundImageView iconImage;

    private TextView appNameText;

    private TextView descText;

    private TextView actionButton;

    private ADRatingStarView ratingStarView;
}
