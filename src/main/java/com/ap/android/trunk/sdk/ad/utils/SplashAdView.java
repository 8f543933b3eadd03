/*
 * Builds the splash ad screen. An inflated layout gets a content frame holding the ad, an optional
 * logo area, a skip button with a countdown and a brand mark, all driven by a CountTimer. The
 * caller first supplies the content through buildImageLayout or setContentView, which size it
 * against the screen or against viewWidth and viewHeight. The caller then calls createSplashView,
 * which attaches everything and creates the timer. Screen dimensions are static, so every instance
 * shares them, and both the constructor and each full-screen build refresh them.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;

/**
 * Splash广告主显示层
 */
public final class SplashAdView {

    public View rootView;

    private View contentView;

    public View logoView;

    // Default splash duration
    public int durationMs = 5000;

    /**
     * attachContent paints this color only in full-screen mode and only when it differs from
     * white.
     */
    public int backgroundColor = Color.WHITE;

    public boolean hasCustomSkip = false;

    /**
     * Set from createSplashView's fullscreen flag. It gates background painting and whether a fill
     * logo can be shown.
     */
    private boolean showBackground = true;

    public boolean logoFill = true;

    /**
     * Static, so each new instance overwrites the screen size seen by all instances.
     */
    private static float screenWidth;
    private static float screenHeight;
    private static float screenRatio;

    /**
     * Source size of the last content given to buildImageLayout or non-full-screen setContentView,
     * not the scaled size. attachLogo compares these values against the screen.
     */
    private float imageWidth;
    private float imageHeight;
    private float imageRatio;

    /**
     * Target area for content that is not full screen. viewRatio must equal viewWidth /
     * viewHeight, which setViewSize keeps true.
     */
    public float viewWidth;
    public float viewHeight;
    public float viewRatio;

    public Bitmap backgroundBitmap = null;

    public View customSkipView;
    public FrameLayout.LayoutParams customSkipParams;


    // logo的最大Size
    private int maxHeight;
    /**
     * Set to 20% of the screen width, for example 216 on a 1080 px wide screen. attachLogo hides
     * the logo when the space left below the content is smaller than this.
     */
    private int minMargin;

    /**
     * Stays null until createSplashView runs.
     */
    public CountTimer timer;
    SplashAdListener listener;

    /**
     * Created only for the default skip button, and onTick writes to it only in that case.
     */
    TextView countdownText;

    public interface SplashAdListener {
        void onSkipClicked();

        void onCountdown(int duration);

        void onFinished();
    }

    /**
     * UNSPECIFIED specs let the view report its natural size, whatever its parent is.
     */
    private static int measureHeight(View child) {
        child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return child.getMeasuredHeight();
    }

    private static int measureWidth(View child) {
        child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return child.getMeasuredWidth();
    }

    /**
     * Reads the screen size through APCore's context, so that context must be available before
     * construction. For example, a 1080x1920 screen gives a ratio of 0.5625, maxHeight 1536 and
     * minMargin 216.
     */
    public SplashAdView(SplashAdListener splashAdListener) {
        listener = splashAdListener;

        screenHeight = CoreUtils.getScreenHeight(APCore.getContext());
        screenWidth = CoreUtils.getScreenWidth(APCore.getContext());
        screenRatio = screenWidth / screenHeight;

        maxHeight = (int) (screenHeight * 0.8);
        minMargin = (int) (screenWidth * 0.2);
    }

    private void setViewSize(int width, int height) {
        viewHeight = height;
        viewWidth = width;
        viewRatio = viewWidth / viewHeight;
    }

    /**
     * Scales the bitmap so it covers the target area. When the target is relatively wider than the
     * image, the width matches and the image overflows downward. When it is narrower, the height
     * matches and the image shifts left by half the horizontal overflow. For example, on a
     * 1080x1920 screen (ratio 0.5625) a 1000x1000 bitmap (ratio 1.0) gets height 1920, width 1920
     * and left -420.
     */
    public final View buildImageLayout(Bitmap bitmap, boolean fullscreen) {
        int height;
        int width;
        int left;

        imageHeight = bitmap.getHeight();
        imageWidth = bitmap.getWidth();
        // Float division does not throw, so a zero-height bitmap produces an infinite or NaN ratio
        // here instead of an exception.
        try {
            imageRatio = imageWidth / imageHeight;
        } catch (Exception e) {
        }

        float ratio = 0;

        width = 0;
        height = 0;
        left = 0;



        // 全屏显示的模式
        if (fullscreen) {
            // Refreshes the static screen size before sizing.
            screenWidth = CoreUtils.getScreenWidth(APCore.getContext());
            screenHeight = CoreUtils.getScreenHeight(APCore.getContext());
            try {
                ratio = screenWidth / screenHeight;
            } catch (Exception e) {
                ratio = 0;
            }

            //图片比例
            if (ratio == imageRatio) {
                width = (int) screenWidth;
                height = (int) screenHeight;
                left = 0;
            }
            //原图宽
            if (ratio > imageRatio) {
                width = (int) screenWidth;
                height = (int) (screenWidth / imageRatio);
                left = 0;
            }
            //原图高
            if (ratio < imageRatio) {
                height = (int) (screenHeight);
                width = (int) (screenHeight * imageRatio);
                left = (int) (0 - (width - screenWidth) / 2);
            }

        } else {  //根据调用处width ~ height 尺寸显示
            //图片比例
            if (viewRatio == imageRatio) {
                width = (int) viewWidth;
                height = (int) viewHeight;
                left = 0;
            }
            //原图宽
            if (viewRatio > imageRatio) {
                width = (int) viewWidth;
                height = (int) (viewWidth / imageRatio);
                left = 0;
            }
            //原图高
            if (viewRatio < imageRatio) {
                // Height is MATCH_PARENT here rather than a pixel count, so the image takes the
                // container's height.
                height = ViewGroup.LayoutParams.MATCH_PARENT;
                width = (int) (viewHeight * imageRatio);
                left = (int) (0 - (width - viewWidth) / 2);
            }
        }


        AbsoluteLayout material_container = new AbsoluteLayout(APCore.getContext());
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, left, 0);
        View imgView = new ImageView(APCore.getContext());

        // setBackground does not exist below Jelly Bean, so on those versions the image view stays
        // empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imgView.setBackground(new BitmapDrawable(bitmap));
        }
        material_container.addView(imgView, params);
        // Stored so that createSplashView can attach the container later.
        contentView = material_container;
        material_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return material_container;
    }

    /**
     * Full-screen mode keeps the given view unchanged and does not update imageRatio. Otherwise
     * the view is measured through ViewUtils and placed using the same cover-and-shift rule as
     * buildImageLayout, against viewWidth and viewHeight. The measured ratio also becomes
     * imageRatio, which attachLogo reads later.
     */
    public final void setContentView(View view, boolean fullscreen) {
        if (fullscreen) {
            contentView = view;
            return;
        }

        int height;
        int width;
        int left;

        width = 0;
        height = 0;
        left = 0;

        // These locals shadow the fields, which is why the code below uses SplashAdView.this
        // qualifiers.
        int viewWidth = ViewUtils.getViewWidth(view);
        int viewHeight = ViewUtils.getViewHeight(view);

        imageWidth = (float) viewWidth;
        imageHeight = (float) viewHeight;
        imageRatio = imageWidth / imageHeight;

        //图片比例
        if (viewRatio == imageRatio) {
            width = (int) SplashAdView.this.viewWidth;
            height = (int) SplashAdView.this.viewHeight;
            left = 0;
        }
        //原图宽
        if (viewRatio > imageRatio) {
            width = (int) SplashAdView.this.viewWidth;
            height = (int) (SplashAdView.this.viewWidth / imageRatio);
            left = 0;
        }
        //原图高
        if (viewRatio < imageRatio) {
            height = (int) SplashAdView.this.viewHeight;
            width = (int) (SplashAdView.this.viewHeight * imageRatio);
            left = (int) (0 - (width - SplashAdView.this.viewWidth) / 2);
        }


        AbsoluteLayout material_container = new AbsoluteLayout(APCore.getContext());
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(width, height, left, 0);
        material_container.addView(view, params);
        contentView = material_container;
        material_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    private void setDuration(int durationSec) {
        // Converts seconds to milliseconds for the timer; for example, 3 becomes 3000.
        durationMs = durationSec * 1000;
    }

    private void setLogoView(View view, boolean fill) {
        logoFill = fill;
        logoView = view;
    }

    private void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    private void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
    }

    private boolean isCustomSkip() {
        return hasCustomSkip;
    }

    private View getSkipView() {
        return customSkipView;
    }

    private FrameLayout.LayoutParams getSkipParams() {
        return customSkipParams;
    }

    private void setSkipView(View view) {
        // Switches addSkipButton to the custom path, which also stops the countdown text updates
        // in onTick.
        hasCustomSkip = true;
        customSkipView = view;
    }

    private void setSkipParams(FrameLayout.LayoutParams params) {
        customSkipParams = params;
    }

    /**
     * The content must be set first, because contentView is attached here. The inflated root must
     * be a LinearLayout. The timer is created here but not started.
     */
    public final View createSplashView(boolean hasDefaultLogo, boolean fullscreen) {

        showBackground = fullscreen;

        rootView = LayoutInflater.from(APCore.getContext()).inflate(IdentifierGetter.getLayoutIdentifier(APCore.getContext(), "appic_ad_splash"), null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


        // A custom logo is attached only when the caller does not use the default logo and a logo
        // view has been set.
        if (!hasDefaultLogo && hasLogoView()) {
            attachLogo((LinearLayout) rootView);
        }


        attachContent((LinearLayout) rootView, contentView);

        // Init the timer.
        timer = new CountTimer(durationMs);
        timer.listener = new CountTimer.TimerCallback() {
            @Override
            public final void onTick(long milli) {
                if (!hasCustomSkip) {
                    // Shows whole seconds, rounded up after trimming 200 ms. For example, 4999 ms
                    // gives 4 + 1 = 5. 150 ms gives 1, because integer division truncates -50 /
                    // 1000 to 0.
                    countdownText.setText("" + (((milli - 200L) / 1000) + 1));
                }
                // Passes the remaining milliseconds, cast to int.
                listener.onCountdown((int) milli);
            }

            @Override
            public final void onFinish() {
                listener.onFinished();
            }
        };

        return rootView;

    }

    /**
     * Calls pause, which leaves the timer in a state that resumeTimer can restart. pauseTimer
     * calls finish instead.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.pause();
        }
    }

    private void startTimer() {
        timer.start();
    }

    private void resumeTimer() {
        // Restarts the timer only from the PAUSE state and leaves any other state alone.
        if (timer != null && timer.state == CountTimer.TimerState.PAUSE) {
            timer.start();
        }
    }

    private void pauseTimer() {
        if (timer != null) {
            timer.finish();
        }
    }

    private void clearSplashView() {
        rootView = null;
    }


    /**
     * Paints the background only in full-screen mode: first the color, then the bitmap, which
     * replaces the color when present and supported. It then adds the content, the skip button and
     * the brand mark in that order, so each later child draws above the earlier ones.
     */
    private void attachContent(LinearLayout splashRootView, View targetView) {

        FrameLayout splashContent = (FrameLayout) splashRootView.findViewById(IdentifierGetter.getIDIdentifier(APCore.getContext(), "appic_ad_splash_view"));

        if (showBackground) {
            // Pure white is treated as "no color set", so the layout's own background stays in
            // place.
            if (backgroundColor != Color.WHITE) {
                try {
                    splashContent.setBackgroundColor(backgroundColor);
                } catch (Exception e) {
                    // Illegal background color. Use default.
                }
            }

            if (backgroundBitmap != null) {
                try {
                    BitmapDrawable b = new BitmapDrawable(backgroundBitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        splashContent.setBackground(b);
                    }
                } catch (Exception e) {
                    // Illegal background bitmap. Use default.
                }
            }
        }

        splashContent.addView(targetView);


        // Add skip button
        addSkipButton(splashContent);
        // add AppADMark view
        SplashAdView.addBrandView(splashContent);

    }

    private static void addBrandView(FrameLayout splashContent) {

        View creeditsView = SplashAdMarkView.createSplashAdMark();
        FrameLayout.LayoutParams layoutParams = SplashAdMarkView.createSplashAdMarkLayoutParams();
        splashContent.addView(creeditsView, layoutParams);
    }


    /**
     * Both paths report onSkipClicked and then finish the timer. createSplashView creates the
     * timer right after this call, before any click can arrive.
     */
    private void addSkipButton(FrameLayout splashContent) {
        if (!hasCustomSkip) {
            LinearLayout skipBtnView = new LinearLayout(APCore.getContext());
            skipBtnView.setOrientation(LinearLayout.HORIZONTAL);
            skipBtnView.setGravity(Gravity.CENTER);
            // Padding and the margins used later are raw pixels, not dp.
            skipBtnView.setPadding(20, 10, 20, 10);

            TextView skipTextView = new TextView(APCore.getContext());
            skipTextView.setText("跳过 ");
            skipTextView.setPadding(10, 0, 5, 0);
            skipTextView.setTextColor(Color.WHITE);
            skipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            countdownText = new TextView(APCore.getContext());
            countdownText.setTextColor(Color.WHITE);
            countdownText.setPadding(5, 0, 10, 0);
            countdownText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            skipBtnView.addView(skipTextView);
            skipBtnView.addView(countdownText);

            skipBtnView.setBackgroundResource(IdentifierGetter.getDrawableIdentifier(APCore.getContext(), "appic_ad_splash_skip_background"));
            splashContent.addView(skipBtnView, getButtonLayoutParams(skipBtnView));

            skipBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    listener.onSkipClicked();
                    timer.finish();
                }
            });


        } else {
            // Relies on customSkipView being set together with hasCustomSkip, as setSkipView does.
            customSkipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    listener.onSkipClicked();
                    timer.finish();
                }
            });

            splashContent.addView(customSkipView, getButtonLayoutParams(customSkipView));

        }


    }

    /**
     * First detaches the logo from any earlier parent, because a view can have only one parent.
     * With logoFill false, the logo is always shown. With logoFill true, it is shown only in
     * full-screen mode, only when imageRatio exceeds screenRatio, and only when the screen height
     * minus imageHeight is at least minMargin. For example, on a 1080x1920 screen with a 1080x1500
     * image: 0.72 > 0.5625 and 420 >= 216, so the logo shows.
     */
    private void attachLogo(LinearLayout splashRootView) {
        ViewGroup logoParent = (ViewGroup) logoView.getParent();
        if (logoParent != null) {
            logoParent.removeView(logoView);
        }
        FrameLayout logoContainer = (FrameLayout) splashRootView.findViewById(IdentifierGetter.getIDIdentifier(APCore.getContext(), "appic_ad_splash_logo_view"));
        //填充屏幕
        if (!logoFill) {
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            logoView.setLayoutParams(p);
            //主动设置LogoView全屏显示时，强制显示LogoContainer。
            logoContainer.setVisibility(View.VISIBLE);
        } else {
            //没有背景色时，不进行Logo的显示
            if (!showBackground) {
                // A fill logo is not added outside full-screen mode, and the container keeps the
                // visibility the layout gave it.
                return;
            }

            if (imageRatio <= screenRatio) {
                //看不见LogoView
                logoContainer.setVisibility(View.GONE);
                return;
            }

            //没有足够的尺寸显示LOGO
            if (screenHeight - imageHeight < minMargin) {
                logoContainer.setVisibility(View.GONE);
                return;
            }

            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            logoView.setLayoutParams(p);
            if (logoContainer.getVisibility() == View.GONE) {
                logoContainer.setVisibility(View.VISIBLE);
            }
        }
        logoContainer.addView(logoView);

    }


    /**
     * The default position is top right with 30 px margins. Custom params replace the default only
     * when isButtonPlacementValid accepts them, and the custom params object itself is used.
     */
    private FrameLayout.LayoutParams getButtonLayoutParams(View skipButton) {
        // Add skip button
        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        buttonLayoutParams.gravity = Gravity.RIGHT;
        buttonLayoutParams.topMargin = 30;
        buttonLayoutParams.rightMargin = 30;


        if (hasSkipParams() && isButtonPlacementValid(customSkipParams, skipButton)) {
            buttonLayoutParams = customSkipParams;
        }


        return buttonLayoutParams;
    }

    /**
     * 校验开发者自定义视图的按钮位置是否合法
     *
     * @return 返回是否合法
     */
    private static boolean isButtonPlacementValid(FrameLayout.LayoutParams customLayoutParams, View customButtonView) {

        // 对添加的Views的位置进行校验，保证按钮在可视区域内
        // 对布局文件的校验，保证广告主不能设置小于0的Margin
        int width = measureWidth(customButtonView);
        int height = measureHeight(customButtonView);
        // Rejects any negative margin, and any margin larger than the screen size minus the
        // button's natural size. For example, with a 1080 px screen and a 200 px wide button, left
        // and right margins may go up to 880.
        if (customLayoutParams.leftMargin < 0 || customLayoutParams.rightMargin < 0 || customLayoutParams.topMargin < 0 || customLayoutParams.bottomMargin < 0) {
            Log.e("APAdSplash", "The center point of the close button goes beyond the screen and is set to the default position.");
            return false;
        } else if (customLayoutParams.leftMargin > (screenWidth - width) || customLayoutParams.rightMargin > (screenWidth - width) || (customLayoutParams.topMargin > screenHeight - height) || (customLayoutParams.bottomMargin > screenHeight - height)) {
            Log.e("APAdSplash", "The center point of the close button goes beyond the screen and is set to the default position.");
            return false;
        }
        return true;
    }

    /*
     * 判断是否包含自定义视图
     */

    private boolean hasSkipParams() {
        return customSkipParams != null;
    }

    private boolean hasLogoView() {
        return logoView != null;
    }
}
