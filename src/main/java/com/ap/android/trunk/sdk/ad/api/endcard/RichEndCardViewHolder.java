/*
 * Builds a richer end card for an ad. Its landscape style matches the default card, and its
 * portrait style adds a rating bar and an action button; only the style matching the current
 * orientation is shown. getView does all setup once, in this order: inflate the layout, bind the
 * ad's first entry into both styles, pick the visible style, then register an orientation listener
 * tied to window attachment. Later getView calls return the cached view without re-checking
 * orientation, so afterwards only the listener changes the style.
 */
package com.ap.android.trunk.sdk.ad.api.endcard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;

/**
 * 富媒体 End Card 组件
 */
public final class RichEndCardViewHolder {
  private Context context;
  private View endCardView; //End Card 样式布局
  private APIAD ad;

  private View landStyleView; //横版布局
  private ImageView landImageView;
  private ImageView landIconView;
  private TextView landTitleView;
  private TextView landDescView;
  private TextView landDownloadButton;

  private View portStyleView; //竖版布局
  private ImageView portImageView;
  private ImageView portIconView;
  private TextView portTitleView;
  private TextView portDescView;
  private TextView portActionButton;
  private RatingBar ratingBar;

  private RichEndCardViewHolder(Context context, APIAD ad) {
    this.context = context;
    this.ad = ad;
  }

  /**
   * On the first call the order is fixed: inflateView sets the fields, bindData fills them, and
   * updateOrientation sets the starting visibility before any sensor event arrives. Once
   * endCardView exists, the method just returns it.
   */
  private View getView(final ViewGroup parentContainerView) {
    if (endCardView == null) {
      endCardView = inflateView(parentContainerView);
      bindData();
      updateOrientation();

      // Each sensor change re-runs updateOrientation, which only flips visibility between the two
      // style views, so repeated events are harmless.
      final OrientationEventListener orientationEventListener = new OrientationEventListener(context) {
        @Override
        public void onOrientationChanged(int orientation) {
          updateOrientation();
        }
      };
      // If orientation cannot be detected, nothing is registered and the style chosen at creation
      // stays for the life of the view.
      if (orientationEventListener.canDetectOrientation()) {
        endCardView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
          @Override
          public void onViewAttachedToWindow(View v) {
            orientationEventListener.enable();
          }

          @Override
          public void onViewDetachedFromWindow(View v) {
            orientationEventListener.disable();
          }
        });
      }
    }
    return endCardView;
  }

  /**
   * 横竖版 Orientation 切换
   */
  void updateOrientation() {
    // True from isActivityPortrait selects portrait and anything else selects landscape. Exactly
    // one style view ends VISIBLE and the other GONE.
    int orientation = CoreUtils.isActivityPortrait(context) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      landStyleView.setVisibility(View.VISIBLE);
      portStyleView.setVisibility(View.GONE);
    } else {
      landStyleView.setVisibility(View.GONE);
      portStyleView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 数据绑定
   */
  private void bindData() {
    // ad.ads.get(0) is read several times, so an empty list makes getView throw. The landscape
    // style has a download button and the portrait style an action button, but both show the same
    // button text.
    landImageView.setImageDrawable(new BitmapDrawable(ad.largeImage));
    landIconView.setImageDrawable(new BitmapDrawable(ad.iconImage));
    landTitleView.setText(ad.ads.get(0).getTitle());
    landDescView.setText(ad.ads.get(0).getDescription());
    landDownloadButton.setText(ad.getButtonText());

    portImageView.setImageDrawable(new BitmapDrawable(ad.largeImage));
    portIconView.setImageDrawable(new BitmapDrawable(ad.iconImage));
    portTitleView.setText(ad.ads.get(0).getTitle());
    portDescView.setText(ad.ads.get(0).getDescription());
    portActionButton.setText(ad.getButtonText());
    // A rating of exactly -1 hides the bar. Any other value is shown with a 0.1 step, so 3.7 is
    // drawn as 3.7 stars rather than rounded to a half-star step. setStepSize comes first because
    // it rescales the bar's progress, and a rating set before it would be rescaled along with it.
    if(ad.ads.get(0).getRating() == -1){
      ratingBar.setVisibility(View.GONE);
    }else{
      ratingBar.setStepSize(0.1f);
      ratingBar.setRating(ad.ads.get(0).getRating());
    }
  }

  /**
   * 初始化布局
   */
  private View inflateView(ViewGroup parentContainerView) {
    // Uses the rich layout. The landscape ids have the same names as in the default card, while
    // the portrait ids point at the rich variant with its rating bar. The inflated view is not
    // attached; the caller adds it to the parent.
    int layoutIdentifier = IdentifierGetter.getLayoutIdentifier(context, "appic_ad_endcard_rich");
    LayoutInflater mLayoutInflater = LayoutInflater.from(context);
    View container = mLayoutInflater.inflate(layoutIdentifier, parentContainerView, false);
    landStyleView = container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_endcard_landstyle"));
    landImageView = (ImageView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_landstyle_imgView"));
    landIconView = (ImageView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_landstyle_iconView"));
    landTitleView = (TextView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_landstyle_titleView"));
    landDescView = (TextView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_landstyle_descView"));
    landDownloadButton = (TextView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_landstyle_downloadBtn"));

    portStyleView = container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_portstyle_rich"));
    portImageView = (ImageView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_portstyle_rich_imgView"));
    portIconView = (ImageView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_portstyle_rich_iconView"));
    portTitleView = (TextView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_portstyle_rich_titleView"));
    portDescView = (TextView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_portstyle_rich_descView"));
    ratingBar = (RatingBar) container.findViewById(IdentifierGetter.getIDIdentifier(context,"appic_ad_end_card_portstyle_rich_ratingBar"));
    portActionButton = (TextView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_portstyle_rich_actionBtn"));
    return container;
  }

}
