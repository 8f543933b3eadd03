/*
 * Measures a view at its natural size, converts dp to pixels, detaches a view from its parent, and
 * builds a view that covers a target box with a bitmap. The cropped view is an AbsoluteLayout
 * holding one ImageView that is scaled to cover the box. A wider image is shifted left so its
 * overflow is split evenly on both sides.
 */
package com.ap.android.trunk.sdk.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.LogUtils;

/**
 * View 尺寸相关及其余 View 操作的工具类
 */
public final class ViewUtils {

    /**
     * 以不受限的测量规格测量 View，返回其自然宽度
     */
    public static int getViewWidth(View view) {
        // An UNSPECIFIED spec of size 0 lets the view take whatever size its content asks for;
        // this call replaces the view's previous measured size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * 以不受限的测量规格测量 View，返回其自然高度
     */
    public static int getViewHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * dp 转 px，四舍五入
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 10 dp at
        // density 1.5 gives 15.5, stored as 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

	/**
	 * removeSelfFromParent
	 */
	private static void removeSelfFromParent(View view) {
		try {
			if (view != null) {

				ViewGroup parent = (ViewGroup) view.getParent();
				if (parent != null && parent instanceof ViewGroup) {
					parent.removeView(view);
				}
			}
		} catch (Exception t) {
			LogUtils.w("ViewUtils", "removeSelfFromParent: ", t);
		}
	}

	/**
	 * 将传入的 Bitmap 按要求的目标尺寸铺满裁剪（水平方向居中），并返回裁剪后的 View
	 */
	public static View createCroppedView(Bitmap srcBitmap, float toWidth, float toHeight) {
		float contentRatio = 1.0f * srcBitmap.getWidth() / srcBitmap.getHeight();
		float expectRatio = 1.0f * toWidth / toHeight;
		int x = 0;

		int imgWidth = 0, imgHeight = 0;
		if (expectRatio == contentRatio) {
			imgWidth = (int) toWidth;
			imgHeight = (int) toHeight;
		}

		// When the target is wider than the bitmap, the image matches the target width and grows
		// taller, e.g. a 100x100 bitmap into 200x100 becomes 200x200 at y 0, so the extra height
		// lies below the box.
		if (expectRatio > contentRatio) {
			imgWidth = (int) toWidth;
			imgHeight = (int) (toWidth / contentRatio);
		}

		// When the target is narrower, the image matches the target height and grows wider, e.g. a
		// 200x100 bitmap into 100x100 becomes 200x100 with x = -(200-100)/2 = -50.
		if (expectRatio < contentRatio) {
			imgHeight = (int) toHeight;
			imgWidth = (int) (toHeight * contentRatio);

			x = (int) (0 - (imgWidth - toWidth) / 2);
		}
		AbsoluteLayout layout = new AbsoluteLayout(APCore.getContext());
		ImageView imageView = new ImageView(APCore.getContext());
		if (Build.VERSION.SDK_INT >= 16) {
			// The bitmap is set as the background, so it stretches to the image view's computed
			// bounds; setBackground exists from API 16.
			imageView.setBackground(new BitmapDrawable(srcBitmap));
		}
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(imgWidth, imgHeight, x, 0);
		layout.addView(imageView, params);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return layout;
	}
}
