/*
 * Draws five stars in a row, each a gray star overlaid by a gold copy clipped to the share the
 * rating covers. setRating stores the value and redraws, and onDraw rebuilds the one shared path
 * through buildStar for each slot.
 */
package com.ap.android.trunk.sdk.ad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 评分星级控件：5 颗星，按评分（0~5）从左到右点亮
 */
public class ADRatingStarView extends View {
    private static final int STAR_COUNT = 5;
    private float rating = 0;
    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public ADRatingStarView(Context context) {
        this(context, null);
    }

    public ADRatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onPaint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
        offPaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
    }

    /**
     * 设置评分（0~5），onDraw 逐颗按比例点亮
     */
    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each star fills a square that fits both the height and a fifth of the width; width 200
        // and height 30 give min(30, 40) = 30.
        float size = Math.min(getHeight(), getWidth() / (float) STAR_COUNT);
        if (size <= 0) {
            return;
        }
        for (int i = 0; i < STAR_COUNT; i++) {
            buildStar(i * size + size / 2, getHeight() / 2f, size / 2);
            canvas.drawPath(starPath, offPaint);
            // Star i is covered by rating minus i, clamped to 0..1: rating 3.5 fills stars 0 to 2,
            // half of star 3 and none of star 4.
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                // Save and restore keep this clip from cutting off the stars drawn after it.
                canvas.save();
                canvas.clipRect(i * size, 0, i * size + size * fill, getHeight());
                canvas.drawPath(starPath, onPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float cx, float cy, float r) {
        starPath.reset();
        // The ten points alternate between r and 0.4r, starting straight up at 90 degrees and
        // stepping 36 degrees; y is subtracted because canvas y grows downward.
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float radius = (k % 2 == 0) ? r : r * 0.4f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy - (float) (radius * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
