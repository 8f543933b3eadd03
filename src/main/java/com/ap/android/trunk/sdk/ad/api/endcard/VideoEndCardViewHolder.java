/*
 * Builds the end card shown for a video ad. It inflates one layout that holds a landscape area, a
 * portrait area and a screenshots-only area, and fills one of them. getView lays the card out
 * once: orientation is read at that moment and screen sizes were captured in the constructor, so
 * the card is not rebuilt on rotation. In portrait, the ad's template checks and the ratio of the
 * width-scaled image height to the space left below it choose an app-info view and either a
 * stacked or a bottom arrangement. In landscape, the image is stretched to the screen size. Each
 * path ends by passing the chosen root and content areas to ad.bindView.
 */
package com.ap.android.trunk.sdk.ad.api.endcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ap.android.trunk.sdk.ad.api.APIAD;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.AppInfoViewCommentsA;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.AppInfoViewCommentsB;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.AppInfoViewCommentsC;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.AppInfoViewD;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.AppInfoViewNoCommentsA;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.AppInfoViewNoCommentsB;
import com.ap.android.trunk.sdk.ad.interstitial.appinfo.AppInfoViewNoCommentsC;
import com.ap.android.trunk.sdk.ad.utils.SplashAdMarkView;
import com.ap.android.trunk.sdk.ad.utils.ViewUtils;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

public final class VideoEndCardViewHolder {
  private static final String TAG = "APIADVideoEndCardViewHolder";

  private ViewGroup landRootLayout;
  private ViewGroup landAdContainer;
  private ViewGroup landAppInfoView;
  private ViewGroup landMarkView;

  private ViewGroup portraitRootLayout;

  private ViewGroup portraitAdContainerLayout;
  private ViewGroup adContainer;
  private ViewGroup appInfoView;
  private ViewGroup portraitBottomAppInfoView;
  private ViewGroup portraitBottomMarkView;

  private ViewGroup onlyScreenshotsRootLayout;
  private ViewGroup onlyScreenshotsAdContainer;

  private Context context;
  private View endCardView;
  private APIAD ad;

  /**
   * Captured once in the constructor and used for all portrait sizing, so they reflect the screen
   * at construction time.
   */
  private int screenHeight;
  private int screenWidth;

  public VideoEndCardViewHolder(Context context, APIAD ad) {
    this.ad = ad;
    this.context = context;
    this.screenHeight = CoreUtils.getScreenHeight(context);
    this.screenWidth = CoreUtils.getScreenWidth(context);
  }

  /**
   * updateLayout adds child views, so running it twice would add them again; the null check limits
   * it to the first call.
   */
  public View getView(final ViewGroup parentContainerView) {
    if (endCardView == null) {
      endCardView = inflateView(parentContainerView);
      updateLayout();
    }
    return endCardView;
  }

  private void updateLayout() {
    //init puppyImageView
    ImageView puppyImageView = new ImageView(context);
    if (CoreUtils.isActivityPortrait(context)) {//Portrait
      landRootLayout.setVisibility(View.GONE);

      Bitmap largeImageBitmap = ad.largeImage;
      puppyImageView.setImageBitmap(largeImageBitmap);
      // The image is scaled to full screen width, keeping its aspect. On a 1080x1920 screen, a
      // 1280x720 image gives rate 0.84375 and height round(607.5) = 608, leaving 1312 px below, so
      // h is about 0.46. A 1080x1080 image gives height 1080, leaving 840 px, so h is about 1.29.
      float rate = (float)screenWidth / (float)largeImageBitmap.getWidth();
      int adViewRealHeight = Math.round(rate * largeImageBitmap.getHeight());
      RelativeLayout.LayoutParams puppyImageViewLayoutParams = new RelativeLayout.LayoutParams(screenWidth, adViewRealHeight);
      puppyImageView.setLayoutParams(puppyImageViewLayoutParams);

      // If the scaled image is taller than the screen, the remainder is negative and so is h. If
      // it exactly fills the screen, the remainder is zero and h is infinite. Both fail every
      // range test below and reach the final branch of each template check.
      float remainderHeight = (float)(screenHeight - adViewRealHeight);
      // ratio of the image height to the height left below it picks the info view style
      float h = (float)(adViewRealHeight * 1.0 / remainderHeight);

      // The default portrait look is white with the ad block at the top. The next check switches
      // it to black and centred for no-rating and image-only ads.
      portraitRootLayout.setBackgroundColor(Color.WHITE);
      FrameLayout.LayoutParams portraitAdContainerLayoutParams = (FrameLayout.LayoutParams)portraitAdContainerLayout.getLayoutParams();
      portraitAdContainerLayoutParams.gravity = Gravity.TOP;
      portraitAdContainerLayout.setLayoutParams(portraitAdContainerLayoutParams);

      // Template checks run in a fixed order: full, then no-review, then no-rating, and the first
      // match returns. An ad matching none of them falls through to the screenshots-only layout.
      // Any exception is logged, and views added before it stay in place.
      try {
        if (ad.ads.get(0).matchesNoRatingTemplate() || ad.ads.get(0).matchesImageOnlyTemplate()) {
          portraitRootLayout.setBackgroundColor(Color.BLACK);
          portraitAdContainerLayoutParams.gravity = Gravity.CENTER;
          portraitAdContainerLayout.setLayoutParams(portraitAdContainerLayoutParams);
        }

        if (ad.ads.get(0).matchesFullTemplate()) {
          // Ranges on h: below 0.8 uses the A view, 0.8 up to 1.5 the B view, and 1.5 up to 2.6
          // the C view, each given the full remaining height. From 2.6 upward, and for negative or
          // infinite h, the bottom style is used. In the 1080x1080 example, h of about 1.29 picks
          // B.
          if (h >= 0 && h < 0.8) {
            View appInfoView = new AppInfoViewCommentsA(context, ad).getView(this.appInfoView);
            showPortraitWithInfo(puppyImageView, appInfoView, (int)remainderHeight);
          }
          else if (h >= 0.8 && h < 1.5) {
            View appInfoView = new AppInfoViewCommentsB(context, ad).getView(this.appInfoView);
            showPortraitWithInfo(puppyImageView, appInfoView, (int)remainderHeight);
          }
          else if (h >= 1.5 && h < 2.6) {
            View appInfoView = new AppInfoViewCommentsC(context, ad).getView(this.appInfoView);
            showPortraitWithInfo(puppyImageView, appInfoView, (int)remainderHeight);
          }
          else {
            // The info view is measured first so the image can be cropped to the screen height
            // minus that info height. The cropped image then goes in the ad container and the info
            // view in the bottom area.
            AppInfoViewD appInfoViewD = new AppInfoViewD(context, ad);
            View appInfoView = appInfoViewD.getView(portraitBottomAppInfoView);
            int appInfoViewHeight = ViewUtils.getViewHeight(appInfoView);
            View adView = ViewUtils.createCroppedView(largeImageBitmap, screenWidth, screenHeight - appInfoViewHeight);

            View infoView = appInfoViewD.getView(portraitBottomAppInfoView);
            showPortraitBottomStyle(adView, infoView);
          }
          return;
        }

        if (ad.ads.get(0).matchesNoReviewTemplate()) {
          // Uses the same h ranges and bottom fallback as the full template, with the no-comments
          // variants of the info view.
          if (h >= 0 && h < 0.8) {
            AppInfoViewNoCommentsA appInfoViewNoCommentsA = new AppInfoViewNoCommentsA(context, ad);
            View appInfoView = appInfoViewNoCommentsA.getView(this.appInfoView);
            showPortraitWithInfo(puppyImageView, appInfoView, (int)remainderHeight);
          }
          else if (h >= 0.8 && h < 1.5) {
            AppInfoViewNoCommentsB appInfoViewNoCommentsB = new AppInfoViewNoCommentsB(context, ad);
            View appInfoView = appInfoViewNoCommentsB.getView(this.appInfoView);
            showPortraitWithInfo(puppyImageView, appInfoView, (int)remainderHeight);
          }
          else if (h >= 1.5 && h < 2.6) {
            AppInfoViewNoCommentsC appInfoViewNoCommentsC = new AppInfoViewNoCommentsC(context, ad);
            View appInfoView = appInfoViewNoCommentsC.getView(this.appInfoView);
            showPortraitWithInfo(puppyImageView, appInfoView, (int)remainderHeight);
          }
          else {
            AppInfoViewD appInfoViewD = new AppInfoViewD(context, ad);
            View appInfoView = appInfoViewD.getView(portraitBottomAppInfoView);
            int appInfoViewHeight = ViewUtils.getViewHeight(appInfoView);
            View adView = ViewUtils.createCroppedView(largeImageBitmap, screenWidth, screenHeight - appInfoViewHeight);

            View infoView = appInfoViewD.getView(portraitBottomAppInfoView);
            showPortraitBottomStyle(adView, infoView);
          }
          return;
        }

        if (ad.ads.get(0).matchesNoRatingTemplate()) {
          // No-rating ads always use the D info view. When h is below 2.6 it sits in the info area
          // with wrap-content height instead of the remainder. Otherwise the uncropped image goes
          // in the ad container and the info view in the bottom area.
          if (h >= 0 && h < 2.6) {
            AppInfoViewD appInfoViewD = new AppInfoViewD(context, ad);
            View appInfoView = appInfoViewD.getView(this.appInfoView);
            showPortraitWithInfo(puppyImageView, appInfoView, ViewGroup.LayoutParams.WRAP_CONTENT);
          }
          else {
            AppInfoViewD appInfoViewD = new AppInfoViewD(context, ad);
            View infoView = appInfoViewD.getView(portraitBottomAppInfoView);
            showPortraitBottomStyle(puppyImageView, infoView);
          }
          return;
        }

        // In the screenshots-only fallback, the image and an ad mark with its own layout params go
        // into the dedicated container on a black background, with no app-info view.
        onlyScreenshotsRootLayout.setBackgroundColor(Color.BLACK);
        onlyScreenshotsRootLayout.setVisibility(View.VISIBLE);
        onlyScreenshotsAdContainer.setVisibility(View.VISIBLE);
        onlyScreenshotsAdContainer.addView(puppyImageView);
        onlyScreenshotsAdContainer.addView(SplashAdMarkView.createSplashAdMark(), SplashAdMarkView.createSplashAdMarkLayoutParams());
        ad.bindView(onlyScreenshotsRootLayout, onlyScreenshotsAdContainer);
      } catch (Exception e) {
        LogUtils.w(TAG, "", e);
      }
    } else {
      // In landscape, the portrait area is hidden and the image is scaled to the full screen size
      // and shown with FIT_XY, so its aspect ratio is not kept.
      landRootLayout.setVisibility(View.VISIBLE);
      portraitRootLayout.setVisibility(View.GONE);
      puppyImageView.setScaleType(ImageView.ScaleType.FIT_XY);
      try {
        int w = CoreUtils.getScreenWidth(context);
        Bitmap scaleBitmap = scaleBitmap(ad.largeImage, w, screenHeight);
        puppyImageView.setImageBitmap(scaleBitmap);
        landAdContainer.addView(puppyImageView);
        // Ads matching none of the three info templates get the mark placed inside the ad
        // container. The others get the mark in its own view, plus a D info view added to the
        // landscape info area.
        if (!ad.ads.get(0).matchesFullTemplate() && !ad.ads.get(0).matchesNoReviewTemplate() && !ad.ads.get(0).matchesNoRatingTemplate()) {
          landAdContainer.addView(SplashAdMarkView.createSplashAdMark(), SplashAdMarkView.createSplashAdMarkLayoutParams());
        } else {
          landMarkView.addView(SplashAdMarkView.createSplashAdMark());
          View appInfoView = (new AppInfoViewD(context, ad)).getView(landAppInfoView);
          landAppInfoView.addView(appInfoView);
        }
        ad.bindView(landRootLayout, landRootLayout);
      } catch (Exception e) {
        LogUtils.w(TAG, "", e);
      }
    }
  }

  /**
   * Stacks the image above the info view. The info area's height is set to appInfoViewHeight,
   * which is either the remainder below the image or WRAP_CONTENT. The image and an ad mark go
   * into the ad container. bindView is called twice under the portrait root: once for the ad
   * container and once for the info area.
   */
  private void showPortraitWithInfo(View adView, View infoView, int appInfoViewHeight) {
    portraitRootLayout.setVisibility(View.VISIBLE);
    appInfoView.setVisibility(View.VISIBLE);
    adContainer.setVisibility(View.VISIBLE);
    appInfoView.addView(infoView);
    LinearLayout.LayoutParams appInfoViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, appInfoViewHeight);
    appInfoView.setLayoutParams(appInfoViewLayoutParams);
    adContainer.addView(adView);
    adContainer.addView(SplashAdMarkView.createSplashAdMark(), SplashAdMarkView.createSplashAdMarkLayoutParams());
    ad.bindView(portraitRootLayout, adContainer);
    ad.bindView(portraitRootLayout, appInfoView);
  }

  /**
   * Builds the bottom arrangement on a black background. Unlike the stacked style, bindView is
   * called once, with the whole portrait root as both arguments.
   */
  private void showPortraitBottomStyle(View adView, View infoView) {
    portraitRootLayout.setBackgroundColor(Color.BLACK);
    portraitRootLayout.setVisibility(View.VISIBLE);
    portraitBottomMarkView.setVisibility(View.VISIBLE);
    portraitBottomAppInfoView.setVisibility(View.VISIBLE);
    adContainer.addView(adView);
    portraitBottomAppInfoView.addView(infoView);
    portraitBottomMarkView.addView(SplashAdMarkView.createSplashAdMark());
    ad.bindView(portraitRootLayout, portraitRootLayout);
  }

  /**
   * Scales x and y independently. 1280x720 to 1920x1080 is 1.5 both ways, but 1080x1080 to
   * 1920x1080 gives about 1.78 by 1.0, which stretches the image. The source rectangle covers the
   * whole bitmap, and true turns on filtering.
   */
  private static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    Matrix matrix = new Matrix();
    matrix.postScale(width / (float) w, height / (float) h);
    return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
  }

  /**
   * Looks up every container by name. The returned view is not attached to the parent, which only
   * supplies layout params, so the caller must add it.
   */
  private View inflateView(ViewGroup parentContainerView) {
    int layoutIdentifier = IdentifierGetter.getLayoutIdentifier(context, "appicplay_interstitial");
    LayoutInflater mLayoutInflater = LayoutInflater.from(context);
    View container = mLayoutInflater.inflate(layoutIdentifier, parentContainerView, false);
    landRootLayout = (ViewGroup) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_land_rootLayout"));
    landAdContainer = (ViewGroup) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_land_adContainer"));
    landAppInfoView = (ViewGroup) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_land_app_info_view"));
    landMarkView = (ViewGroup) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_land_mark_view"));

    portraitRootLayout = (ViewGroup) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_portrait_rootLayout"));
    portraitAdContainerLayout = (ViewGroup) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_portrait_ad_container_layout"));
    adContainer = (ViewGroup) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_adContainer"));
    appInfoView = (ViewGroup) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_app_info_view"));
    portraitBottomAppInfoView = (ViewGroup) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_portrait_bottom_app_info_view"));
    portraitBottomMarkView = (ViewGroup) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_portrait_bottom_mark_view"));
    
    onlyScreenshotsRootLayout = (ViewGroup) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_portrait_rootLayout_style_onlyScreenshots"));
    onlyScreenshotsAdContainer = (ViewGroup) container.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_portrait_style_onlyScreenshots_ad_container"));
    return container;
  }
}
