/*
 * Clips the image to a rounded rectangle covering the whole view. setCornerRadius converts a dp
 * radius to pixels and redraws, and onDraw applies the clip only when that radius is positive.
 */
package com.ap.android.trunk.sdk.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片控件：图片按圆角裁剪后绘制（应用信息中的图标）
 */
public class RoundImageView extends ImageView {
    private float cornerRadius = 0;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置圆角半径
     *
     * @param radius 半径，单位 dp
     */
    public void setCornerRadius(int radius) {
        // For example, 8 dp at density 2.0 gives a 16-pixel radius.
        cornerRadius = radius * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            clipPath.reset();
            rect.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            // The clip is set before super.onDraw so that the image drawn there is cut to the
            // rounded shape.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
