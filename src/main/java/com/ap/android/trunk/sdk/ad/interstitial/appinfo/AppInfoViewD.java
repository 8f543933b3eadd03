/*
 * Builds the simplest app-info card, the style_d layout, with just an icon, app name, description
 * and action label and no rating views. The card takes either a native ad wrapper or an APIAD
 * through its two constructors, and bindData checks apiAd for null to choose the source. getView
 * inflates and binds once, then caches the result; createView must precede bindData because
 * binding uses the fields it sets.
 */
package com.ap.android.trunk.sdk.ad.interstitial.appinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.utils.MaterialLoader;
import com.ap.android.trunk.sdk.ad.widget.RoundImageView;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;

public final class AppInfoViewD {

    private Context context;
    private APNativeBase nativeAd;
    private APIAD apiAd;

    public AppInfoViewD(Context context, APNativeBase nativeAd) {
        this.context = context;
        this.nativeAd = nativeAd;
    }
    // APIAP
    public AppInfoViewD(Context context, APIAD apiAd) {
        this.context = context;
        this.apiAd = apiAd;
    }

    private View rootView;

    /**
     * Only the first call creates and binds the view. Later calls return the cached one and ignore
     * their container.
     */
    public final View getView(ViewGroup container) {
        if(rootView == null) {
            rootView = createView(container);
            bindData();
        }
        return rootView;
    }

    private View createView(ViewGroup container) {
        // Because attachToRoot is false, the caller must attach the returned view. Layout and ids
        // are found by resource name.
        View view = LayoutInflater.from(context).inflate(IdentifierGetter.getLayoutIdentifier(context,
                "appic_app_info_style_d"), container, false);

        iconImage = (RoundImageView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_icon_img"));
        iconImage.setCornerRadius(7);
        appNameText = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_app_name_text"));
        descText = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_desc_text"));
        actionButton = (TextView) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_app_info_action_btn"));
        return view;
    }


    private void bindData() {
        // Text comes from ads.get(0), so the APIAD must have at least one entry in ads. The icon
        // is the bitmap already on the ad, set synchronously.
        if(apiAd!=null) {
            //ApiAp
            iconImage.setImageBitmap(apiAd.iconImage);

            appNameText.setText(apiAd.ads.get(0).getTitle());

            descText.setText(apiAd.ads.get(0).getDescription());

            actionButton.setText(apiAd.getButtonText());
        }else {
            // For native ads the icon is fetched asynchronously and set only on success. The texts
            // below are bound without waiting for it, and a failure leaves the default icon.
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

        }
    }

    /**
     * This field is package-visible; it is set in createView and updated from the load callback.
     */
    RoundImageView iconImage;

    private TextView appNameText;

    private TextView descText;

    private TextView actionButton;

}
