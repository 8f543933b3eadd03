/*
 * Builds one end-card view for an ad. The view holds a landscape and a portrait sub-layout, both
 * filled with the same image, icon, title, description and button text, and only the one matching
 * the current orientation is visible. getView inflates and binds data on its first call only, then
 * re-applies orientation on every call, so repeated calls reuse the same view. bindData also ties
 * an OrientationEventListener to the view's window attachment, so sensor callbacks re-run
 * updateOrientation while the card is shown. inflateView must run before bindData and
 * updateOrientation, because both use the view fields it assigns.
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
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;

/**
 * Default End Card 组件
 * 根据屏幕横竖变化支持2种样式(横版,竖版)
 */
public final class DefaultEndCardViewHolder {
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
  private TextView portDownloadButton;

  private DefaultEndCardViewHolder(Context context, APIAD ad) {
    this.context = context;
    this.ad = ad;
  }

  /**
   * The null check on endCardView means inflation and binding happen once. updateOrientation runs
   * on every call, so a card fetched again after a rotation shows the right style. The returned
   * view is not attached to parentContainerView; the caller must add it.
   */
  private View getView(final ViewGroup parentContainerView) {
    if (endCardView == null) {
      endCardView = inflateView(parentContainerView);
      bindData();
    }
    updateOrientation();
    return endCardView;
  }

  /**
   * 横竖版 Orientation 切换
   */
  void updateOrientation() {
    // There are only two outcomes: true from isActivityPortrait selects portrait and anything else
    // selects landscape. One style view becomes VISIBLE and the other GONE, so the hidden one
    // takes no space.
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
    // ad.ads must hold at least one entry, because get(0) on an empty list throws and nothing here
    // catches it. Each ImageView gets its own new BitmapDrawable wrapping the shared bitmap.
    landImageView.setImageDrawable(new BitmapDrawable(ad.largeImage));
    landIconView.setImageDrawable(new BitmapDrawable(ad.iconImage));
    landTitleView.setText(ad.ads.get(0).getTitle());
    landDescView.setText(ad.ads.get(0).getDescription());
    landDownloadButton.setText(ad.getButtonText());

    portImageView.setImageDrawable(new BitmapDrawable(ad.largeImage));
    portIconView.setImageDrawable(new BitmapDrawable(ad.iconImage));
    portTitleView.setText(ad.ads.get(0).getTitle());
    portDescView.setText(ad.ads.get(0).getDescription());
    portDownloadButton.setText(ad.getButtonText());

    // The sensor can report many angle changes during one rotation, and each one re-runs
    // updateOrientation. That method only toggles visibility, so repeated calls leave the same
    // result.
    final OrientationEventListener orientationEventListener = new OrientationEventListener(context) {
      @Override
      public void onOrientationChanged(int orientation) {
        updateOrientation();
      }
    };
    // If the device cannot detect orientation, no attach listener is added, so the style stays
    // fixed until getView is called again.
    if (orientationEventListener.canDetectOrientation()) {
      // The listener runs only while the end card is attached to a window.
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

  /**
   * 初始化布局
   */
  private View inflateView(ViewGroup parentContainerView) {
    // The layout and view ids are resolved by name at runtime. With attachToRoot false, the parent
    // only supplies layout params.
    int layoutIdentifier = IdentifierGetter.getLayoutIdentifier(context, "appic_ad_endcard_default");
    LayoutInflater mLayoutInflater = LayoutInflater.from(context);
    View container = mLayoutInflater.inflate(layoutIdentifier, parentContainerView, false);
    landStyleView = container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_endcard_landstyle"));
    landImageView = (ImageView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_landstyle_imgView"));
    landIconView = (ImageView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_landstyle_iconView"));
    landTitleView = (TextView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_landstyle_titleView"));
    landDescView = (TextView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_landstyle_descView"));
    landDownloadButton = (TextView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_landstyle_downloadBtn"));

    portStyleView = container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_portstyle_standard"));
    portImageView = (ImageView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_portstyle_standard_imgView"));
    portIconView = (ImageView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_portstyle_standard_iconView"));
    portTitleView = (TextView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_portstyle_standard_titleView"));
    portDescView = (TextView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_portstyle_standard_descView"));
    portDownloadButton = (TextView) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_ad_end_card_portstyle_standard_downloadBtn"));
    return container;
  }

}
