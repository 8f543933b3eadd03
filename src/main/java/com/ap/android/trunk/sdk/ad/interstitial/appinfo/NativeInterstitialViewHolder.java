/*
 * Builds and fills the view for a native interstitial ad. One layout holds a landscape subtree, a
 * portrait subtree and a screenshot-only subtree. getView inflates it once, looks up the
 * containers, then loads the ad image asynchronously. When the bitmap arrives, the activity
 * orientation picks a subtree to fill. In portrait, the image is scaled to screen width, and the
 * ratio of its height to the screen height left over, together with the ad's template flags,
 * chooses the app-info view and where it sits. Each filled container is handed to
 * nativeAd.bindContainer.
 */
package com.ap.android.trunk.sdk.ad.interstitial.appinfo;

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
import com.ap.android.trunk.sdk.ad.nativ.fit.APIAPNative;
import com.ap.android.trunk.sdk.ad.nativ.fit.APNativeBase;
import com.ap.android.trunk.sdk.ad.nativ.fit.TickAPNative;
import com.ap.android.trunk.sdk.ad.utils.MaterialLoader;
import com.ap.android.trunk.sdk.ad.utils.SplashAdMarkView;
import com.ap.android.trunk.sdk.ad.utils.ViewUtils;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

/**
 * Holds one ad and the views found in its inflated layout. The view fields stay null until getView
 * has run inflateLayout.
 */
public final class NativeInterstitialViewHolder {
    private static final String TAG = "APAdInterstitialViewHolder";
    APNativeBase nativeAd;
    Context context;
    /**
     * The land* fields belong to the landscape subtree that showLandscapeImage fills.
     */
    ViewGroup landRootLayout;
    ViewGroup landAdContainer;
    ViewGroup landAppInfoView;
    ViewGroup landMarkView;
    /**
     * The portrait subtree. appInfoView and adContainer serve the top layouts; the portraitBottom*
     * views serve the bottom layouts.
     */
    ViewGroup portraitRootLayout;
    ViewGroup portraitAdContainer;
    /**
     * Created on each inflate and added by the screenshot-only and landscape branches.
     * addTopAdViews and addBottomAdViews create fresh marks instead.
     */
    View adMarkView;
    private ViewGroup adContainer;
    ViewGroup appInfoView;
    private View rootView;
    /**
     * Read once in the constructor, so a later rotation does not update these sizes.
     */
    int screenHeight;
    int screenWidth;
    private View closeView;
    ViewGroup portraitBottomAppInfoView;
    private ViewGroup portraitBottomMarkView;
    /**
     * Used when no app info is shown, and the image and mark are shown alone.
     */
    ViewGroup onlyScreenshotsRootLayout;
    ViewGroup onlyScreenshotsAdContainer;

    /**
     * Only stores the ad and context and reads the screen size. Nothing is inflated until getView.
     */
    public NativeInterstitialViewHolder(Context context, APNativeBase nativeAd) {
        this.nativeAd = nativeAd;
        this.context = context;
        this.screenHeight = CoreUtils.getScreenHeight(context);
        this.screenWidth = CoreUtils.getScreenWidth(context);
    }

    /**
     * Inflates and caches the root on the first call only. On later calls the parent and listener
     * are ignored, and the same view is returned.
     */
    public final View getView(ViewGroup parent, View.OnClickListener listener) {
        if (rootView == null) {
            // inflateLayout must run before loadBitmap, because the image callbacks read the
            // container fields it sets.
            rootView = inflateLayout(parent);
            loadBitmap();
            // The listener is attached only to the close view, not to the ad containers.
            bindCloseListener(listener);
        }
        return rootView;

    }

    private void bindCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    /**
     * Orientation is checked when the bitmap arrives, not when getView runs. If loading fails,
     * nothing is added and the subtrees keep their layout defaults.
     */
    private void loadBitmap() {
        MaterialLoader.loadImage(context, nativeAd.getSafeImageUrl(), new MaterialLoader.BitmapCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                if (CoreUtils.isActivityPortrait(context)) {
                    showPortraitImage(NativeInterstitialViewHolder.this, bitmap);
                } else {
                    showLandscapeImage(NativeInterstitialViewHolder.this, bitmap);
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    private static void showPortraitImage(final NativeInterstitialViewHolder holder, Bitmap bitmap) {
        holder.landRootLayout.setVisibility(View.GONE);
        holder.portraitRootLayout.setVisibility(View.VISIBLE);
        final ImageView imageView = new ImageView(holder.context);
        imageView.setImageBitmap(bitmap);
        // Example: on a 1080x1920 screen, a 720x480 bitmap gives widthScale 1.5 and viewHeight
        // 720.
        float widthScale = holder.screenWidth / (float) bitmap.getWidth();
        int viewHeight = Math.round(bitmap.getHeight() * widthScale);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(holder.screenWidth, viewHeight);
        imageView.setLayoutParams(layoutParams);
        // height is the screen space left under the image, 1920 - 720 = 1200 in the example, so
        // ratio = 720 / 1200 = 0.6. An image taller than the screen makes height negative and
        // ratio negative, so no band from 0 matches and the bottom layout is used.
        float height = holder.screenHeight - viewHeight;
        float ratio = (float) (viewHeight * 1.0 / height);
        // White is the default; the D-only and screenshot-only branches switch the background to
        // black.
        holder.portraitRootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The container is top-aligned for the template layouts. The centered branches set CENTER
        // and reapply the params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.portraitAdContainer.getLayoutParams();
        params.gravity = Gravity.TOP;
        // Any exception, such as get(0) on an empty ads list, is logged, and the views added so
        // far remain.
        try {
            if (holder.nativeAd instanceof APIAPNative) {
                APIAD ad = ((APIAPNative) holder.nativeAd).getApiAd();
                // In the full template, ratio bands 0-0.8, 0.8-1.5 and 1.5-2.6 choose layouts A, B
                // and C, each given the leftover height. The example ratio 0.6 picks A with 1200
                // px.
                if (ad.ads.get(0).matchesFullTemplate()) {
                    //图片比例满足应用信息A类排版
                    if (ratio >= 0.0f && ratio < 0.8) {
                        holder.addTopAdViews(imageView, new AppInfoViewCommentsA(holder.context, holder.nativeAd).getView(holder.appInfoView), (int) height);
                    }
                    //图片比例满足应用信息B类排版
                    else if (ratio >= 0.8 && ratio < 1.5) {
                        holder.addTopAdViews(imageView, new AppInfoViewCommentsB(holder.context, holder.nativeAd).getView(holder.appInfoView), (int) height);
                    }
                    //图片比例满足应用信息C类排版
                    else if (ratio >= 1.5 && ratio < 2.6) {
                        holder.addTopAdViews(imageView, new AppInfoViewCommentsC(holder.context, holder.nativeAd).getView(holder.appInfoView), (int) height);
                    } else {
                        //图片比例满足应用信息D类排版
                        View infoView = new AppInfoViewD(holder.context, holder.nativeAd).getView(holder.portraitBottomAppInfoView);
                        //截取底部可见区域
                        View clipView = ViewUtils.createCroppedView(bitmap, holder.screenWidth, holder.screenHeight - ViewUtils.getViewHeight(infoView));
                        holder.addBottomAdViews(clipView, infoView);
                    }
                } else if (ad.ads.get(0).matchesNoReviewTemplate()) {
                    //图片比例满足应用信息A类排版
                    if (ratio >= 0.0f && ratio < 0.8) {
                        holder.addTopAdViews(imageView, new AppInfoViewNoCommentsA(holder.context, holder.nativeAd).getView(holder.appInfoView), (int) height);
                    }
                    //图片比例满足应用信息B类排版
                    else if (ratio >= 0.8 && ratio < 1.5) {
                        holder.addTopAdViews(imageView, new AppInfoViewNoCommentsB(holder.context, holder.nativeAd).getView(holder.appInfoView), (int) height);
                    }
                    //图片比例满足应用信息C类排版
                    else if (ratio >= 1.5 && ratio < 2.6) {
                        holder.addTopAdViews(imageView, new AppInfoViewNoCommentsC(holder.context, holder.nativeAd).getView(holder.appInfoView), (int) height);
                    } else {
                        //图片比例满足应用信息D类排版
                        View infoView = new AppInfoViewD(holder.context, holder.nativeAd).getView(holder.portraitBottomAppInfoView);
                        //截取底部可见区域
                        View clipView = ViewUtils.createCroppedView(bitmap, holder.screenWidth, holder.screenHeight - ViewUtils.getViewHeight(infoView));
                        holder.addBottomAdViews(clipView, infoView);
                    }
                } else if (ad.ads.get(0).matchesNoRatingTemplate()) {
                    //全部显示D类，一张图显示，不需要再裁剪显示
                    holder.portraitRootLayout.setBackgroundColor(Color.BLACK);
                    params.gravity = Gravity.CENTER;
                    holder.portraitAdContainer.setLayoutParams(params);
                    if (ratio >= 0.0f && ratio < 2.6) {
                        holder.addTopAdViews(imageView, new AppInfoViewD(holder.context, holder.nativeAd).getView(holder.appInfoView), ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        //图片比例满足应用信息D类排版
                        holder.addBottomAdViews(imageView, new AppInfoViewD(holder.context, holder.nativeAd).getView(holder.portraitBottomAppInfoView));
                    }
                } else {
                    //不显示应用信息直接显示广告
                    holder.portraitRootLayout.setBackgroundColor(Color.BLACK);
                    holder.onlyScreenshotsRootLayout.setVisibility(View.VISIBLE);
                    holder.onlyScreenshotsAdContainer.setVisibility(View.VISIBLE);
                    holder.onlyScreenshotsAdContainer.addView(imageView);
                    holder.onlyScreenshotsAdContainer.addView(holder.adMarkView, SplashAdMarkView.createSplashAdMarkLayoutParams());
                    holder.nativeAd.bindContainer(holder.onlyScreenshotsAdContainer);
                }
            } else {
                //显示D类，一张图显示，不需要再裁剪显示
                params.gravity = Gravity.CENTER;
                holder.portraitAdContainer.setLayoutParams(params);
                holder.portraitRootLayout.setBackgroundColor(Color.BLACK);
                // If any of the four fields is null, the screenshot-only layout is used, and the
                // return skips the D layout below.
                if (holder.nativeAd.getSafeImageUrl() == null || holder.nativeAd.getSafeIconUrl() == null || holder.nativeAd.getSafeTitle() == null || holder.nativeAd.getSafeDesc() == null) {
                    //不显示应用信息直接显示广告
                    holder.portraitRootLayout.setBackgroundColor(Color.BLACK);
                    holder.onlyScreenshotsRootLayout.setVisibility(View.VISIBLE);
                    holder.onlyScreenshotsAdContainer.setVisibility(View.VISIBLE);
                    holder.onlyScreenshotsAdContainer.addView(imageView);
                    holder.onlyScreenshotsAdContainer.addView(holder.adMarkView, SplashAdMarkView.createSplashAdMarkLayoutParams());
                    holder.nativeAd.bindContainer(holder.onlyScreenshotsAdContainer);
                    return;
                }
                // The same rule as the no-rating branch: below 2.6 the info view sits under the
                // uncropped image.
                if (ratio >= 0.0f && ratio < 2.6) {
                    holder.addTopAdViews(imageView, new AppInfoViewD(holder.context, holder.nativeAd).getView(holder.appInfoView), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    //其他比例满足应用信息D类排版
                    holder.addBottomAdViews(imageView, new AppInfoViewD(holder.context, holder.nativeAd).getView(holder.portraitBottomAppInfoView));
                }
            }
        } catch (Exception e) {
            // Failures only reach the log; the holder has no error state.
            LogUtils.w(TAG, "", e);
        }
    }

    /**
     * Hides the portrait subtree and shows the image stretched to the full screen, with the D info
     * view when the ad has enough data.
     */
    private static void showLandscapeImage(final NativeInterstitialViewHolder holder, Bitmap bitmap) {
        holder.portraitRootLayout.setVisibility(View.GONE);
        holder.landRootLayout.setVisibility(View.VISIBLE);
        final ImageView imageView = new ImageView(holder.context);
        try {
            // scaleBitmap scales width and height separately, so the aspect ratio is not kept.
            Bitmap scaleBitmap = scaleBitmap(bitmap, holder.screenWidth, holder.screenHeight);
            imageView.setImageBitmap(scaleBitmap);
            holder.landAdContainer.addView(imageView);
            // 无效物料加水印
            if (holder.nativeAd instanceof APIAPNative) {
                // Reads the flags through getAdObject, while the portrait path uses getApiAd.
                if (((APIAD) holder.nativeAd.getAdObject()).ads.get(0).matchesFullTemplate() ||
                        ((APIAD) holder.nativeAd.getAdObject()).ads.get(0).matchesNoReviewTemplate() ||
                        ((APIAD) holder.nativeAd.getAdObject()).ads.get(0).matchesNoRatingTemplate()) {
                    holder.landMarkView.addView(holder.adMarkView);
                    AppInfoViewD appInfoViewD = new AppInfoViewD(holder.context, holder.nativeAd);
                    holder.landAppInfoView.addView(appInfoViewD.getView(holder.landAppInfoView));
                } else {
                    holder.landAdContainer.addView(holder.adMarkView, SplashAdMarkView.createSplashAdMarkLayoutParams());
                }
            } else if (holder.nativeAd instanceof TickAPNative) {
                // 无效物料加水印
                if (holder.nativeAd.getSafeDesc() == null || holder.nativeAd.getSafeTitle() == null || holder.nativeAd.getSafeIconUrl() == null || holder.nativeAd.getSafeImageUrl() == null) {
                    holder.landAdContainer.addView(holder.adMarkView, SplashAdMarkView.createSplashAdMarkLayoutParams());
                } else {
                    holder.landMarkView.addView(holder.adMarkView);
                    AppInfoViewD appInfoViewD = new AppInfoViewD(holder.context, holder.nativeAd);
                    holder.landAppInfoView.addView(appInfoViewD.getView(holder.landAppInfoView));
                }
            }
            // The whole landscape root is bound, covering the image, the mark and the info view
            // together.
            holder.nativeAd.bindContainer(holder.landRootLayout);
        } catch (Exception e) {
            LogUtils.w(TAG, "", e);
        }
    }

    /**
     * Puts the image in adContainer and the info view in appInfoView. height is either the
     * leftover pixels or WRAP_CONTENT. Both containers are bound separately.
     */
    void addTopAdViews(View imageView, View appInfoView, int height) {
        this.appInfoView.addView(appInfoView);
        this.appInfoView.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);
        adContainer.setBackgroundColor(Color.BLACK);
        adContainer.addView(imageView);
        // LinearLayout params are set here, so appInfoView's parent is expected to be a
        // LinearLayout.
        this.appInfoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        adContainer.addView(SplashAdMarkView.createSplashAdMark(), SplashAdMarkView.createSplashAdMarkLayoutParams());
        nativeAd.bindContainer(adContainer);
        nativeAd.bindContainer(this.appInfoView);
    }

    /**
     * Puts the image in adContainer and the info view and a new mark in the bottom slots. The
     * whole portrait root is then bound, rather than each slot.
     */
    void addBottomAdViews(View view, View infoView) {
        portraitRootLayout.setBackgroundColor(Color.BLACK);
        portraitBottomMarkView.setVisibility(View.VISIBLE);
        portraitBottomAppInfoView.setVisibility(View.VISIBLE);
        adContainer.addView(view);
        portraitBottomAppInfoView.addView(infoView);
        portraitBottomMarkView.addView(SplashAdMarkView.createSplashAdMark());
        nativeAd.bindContainer(portraitRootLayout);
    }

    /**
     * Returns a copy scaled to exactly screenWidth x screenHeight. Example: a 720x480 bitmap on a
     * 1920x1080 landscape screen gives scales 2.667 and 2.25, so the image is stretched unevenly.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int screenWidth, int screenHeight) {
        // 获得图片的宽高
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 设置想要的大小
        int newWidth = screenWidth;
        int newHeight = screenHeight;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Every resource is looked up by name at runtime, so the layout must contain views with
     * exactly these names.
     */
    private View inflateLayout(ViewGroup parent) {
        this.adMarkView = SplashAdMarkView.createSplashAdMark();
        // attachToRoot is false, so parent only supplies layout params, and the caller adds the
        // returned view.
        View view = LayoutInflater.from(context).inflate(IdentifierGetter.getLayoutIdentifier(context, "appicplay_interstitial"), parent, false);
        closeView = view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_closeView"));
        // The close view is forced visible whatever the layout declares.
        closeView.setVisibility(View.VISIBLE);
        landRootLayout = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_land_rootLayout"));
        landAdContainer = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_land_adContainer"));
        landAppInfoView = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_land_app_info_view"));
        landMarkView = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_land_mark_view"));
        portraitRootLayout = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_portrait_rootLayout"));
        portraitAdContainer = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_portrait_ad_container_layout"));
        adContainer = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_adContainer"));
        appInfoView = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_app_info_view"));
        portraitBottomAppInfoView = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_portrait_bottom_app_info_view"));
        portraitBottomMarkView = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_portrait_bottom_mark_view"));
        // The screenshot-only subtree stays as the layout declares until a branch sets it visible.
        onlyScreenshotsRootLayout = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_portrait_rootLayout_style_onlyScreenshots"));
        onlyScreenshotsAdContainer = (ViewGroup) view.findViewById(IdentifierGetter.getIDIdentifier(context, "appic_interstitial_portrait_style_onlyScreenshots_ad_container"));
        return view;
    }
}
