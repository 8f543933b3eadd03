/*
 * Paints a rounded rectangle with a drop shadow and installs it as a view's background. The fill
 * is either a single color or a horizontal linear gradient. Builder gathers colors, radius and
 * shadow settings, with default colors read from named color resources. apply passes these into a
 * new drawable. draw builds the inset rectangle and the Paint lazily on its first call and reuses
 * both afterwards.
 */
package com.ap.x.t.d.a.dialog;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.ap.x.t.ipc.core.ServiceRegistry;
import com.ap.x.t.ipc.util.ResourceUtils;

public final class RoundedGradientDrawable extends Drawable {

    @Nullable
    private RectF bounds;
    /**
     * Used only as the shadow color; startColor is the solid fill when no gradient applies.
     */
    @ColorInt
    private int endColor;
    private int cornerRadius;
    @Nullable
    private Paint paint;
    @Nullable
    private int[] colors;
    @ColorInt
    private int startColor;
    private int shadowDx;
    private int shadowDy;
    private int shadowRadius;
    @Nullable
    private float[] positions;
    @Nullable
    private LinearGradient gradient;

    private RoundedGradientDrawable(@ColorInt int startColor, @Nullable int[] colors, @Nullable float[] positions, @ColorInt int endColor, @Nullable LinearGradient gradient, int radius, int shadowRadius, int shadowDx, int shadowDy) {
        this.startColor = startColor;
        this.colors = colors;
        this.positions = positions;
        this.endColor = endColor;
        this.gradient = gradient;
        this.cornerRadius = radius;
        this.shadowRadius = shadowRadius;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        // Computed once from the bounds at first draw and then cached, so later bound changes do
        // not move the shape. Each side is inset by shadowRadius and the rectangle is shifted
        // against the shadow offset. For example, bounds 0,0,200,100 with radius 16, dx 4 and dy 0
        // give 12,16,180,84, which leaves room for the shadow drawn 4 px to the right.
        if (this.bounds == null) {
            Rect src = getBounds();
            this.bounds = new RectF((float) (src.left + this.shadowRadius - this.shadowDx), (float) (src.top + this.shadowRadius - this.shadowDy), (float) ((src.right - this.shadowRadius) - this.shadowDx), (float) ((src.bottom - this.shadowRadius) - this.shadowDy));
        }
        if (this.paint == null) {
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setShadowLayer((float) this.shadowRadius, (float) this.shadowDx, (float) this.shadowDy, this.endColor);
            // Fewer than two colors cannot form a gradient, so startColor fills the shape. This
            // also covers a null colors array.
            if (this.bounds == null || this.colors == null || this.colors.length <= 1) {
                this.paint.setColor(this.startColor);
            } else {
                // Positions are used only when their count equals the color count. Three colors
                // with two positions fall back to evenly spaced stops.
                boolean containsPositions = this.positions != null && this.positions.length > 0 && this.positions.length == this.colors.length;
                Paint target = this.paint;
                // A prebuilt gradient from the builder overrides colors and positions. Otherwise
                // the gradient runs horizontally across the inset rectangle only, not across the
                // shadow margin.
                LinearGradient linearGradient = this.gradient == null ? new LinearGradient(this.bounds.left, 0.0f, this.bounds.right, 0.0f, this.colors, containsPositions ? this.positions : null, Shader.TileMode.CLAMP) : this.gradient;
                target.setShader(linearGradient);
            }
        }
        canvas.drawRoundRect(this.bounds, (float) this.cornerRadius, (float) this.cornerRadius, this.paint);
    }

    /**
     * Before the first draw there is no Paint yet, so an alpha or color filter set then is dropped
     * and is not applied later.
     */
    public final void setAlpha(int alpha) {
        if (this.paint != null) {
            this.paint.setAlpha(alpha);
        }
    }

    public final void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (this.paint != null) {
            this.paint.setColorFilter(colorFilter);
        }
    }

    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static final class Builder {
        @ColorInt
        public int endColor;
        public int cornerRadius;
        public int[] colors;
        @ColorInt
        public int startColor;
        public int shadowDx = 0;
        public int shadowDy = 0;
        /**
         * Package-private, like positions and gradient, so only code in this package can set the
         * shadow radius, the stops or a prebuilt gradient.
         */
        int shadowRadius;
        @Nullable
        float[] positions;
        LinearGradient gradient;

        /**
         * Defaults are a 10 px corner radius and a 16 px shadow blur with no offset. The colors
         * are looked up by name through the app context held by ServiceRegistry.
         */
        public Builder() {
            this.startColor = ResourceUtils.getColor(ServiceRegistry.getAppContext(), "ap_x_t_ssxinmian8");
            this.endColor = ResourceUtils.getColor(ServiceRegistry.getAppContext(), "ap_x_t_ssxinxian3");
            this.cornerRadius = 10;
            this.shadowRadius = 16;
            this.shadowDx = 0;
            this.shadowDy = 0;
        }
    }

    // Shadow layers need software rendering, so the view's layer type is switched first
    public static void apply(View view, Builder builder) {
        // A null view is ignored. Each call builds a fresh drawable from the builder's current
        // values.
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            ViewCompat.setBackground(view, new RoundedGradientDrawable(builder.startColor, builder.colors, builder.positions, builder.endColor, builder.gradient, builder.cornerRadius, builder.shadowRadius, builder.shadowDx, builder.shadowDy));
        }
    }
}
