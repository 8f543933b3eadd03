/*
 * Draws its image clipped to a rounded rectangle with corner radii xRadius and yRadius, in pixels.
 * onDraw turns the drawable into a bitmap and wraps it in a shader scaled to cover the whole view.
 * It then paints a rounded rectangle the size of the view with that shader. The setters change a
 * radius and request a redraw.
 */
package com.ap.x.t.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XRoundRectImageView extends ImageView {

    /**
     * Corner radii in pixels; both are 25 until a setter changes them.
     */
    private int xRadius = 25;
    private int yRadius = 25;

    private Paint paint;
    private Matrix shaderMatrix;

    public XRoundRectImageView(Context context) {
        this(context, null);
    }

    public XRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        shaderMatrix = new Matrix();
    }

    public void setXRound(int xRound) {
        this.xRadius = xRound;
        // postInvalidate lets the setters be called from threads other than the UI thread.
        postInvalidate();
    }

    public void setYRound(int yRound) {
        this.yRadius = yRound;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }

        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // render any other drawable into a bitmap of its intrinsic size (or the view size)
            int width = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(mCanvas);
        }

        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }

        BitmapShader shader = new BitmapShader(bitmap,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        // scale the bitmap so that it covers the whole view
        float scale = 1;
        if (!(bitmap.getWidth() == getWidth() && bitmap.getHeight() == getHeight())) {
            // The larger ratio makes the bitmap cover both dimensions. A 100x100 bitmap in a
            // 200x100 view is scaled by 2 to 200x200, and only its top half shows because no
            // translation is applied.
            scale = Math.max((float) getWidth() / (float) bitmap.getWidth(),
                    (float) getHeight() / (float) bitmap.getHeight());
        }

        shaderMatrix.setScale(scale, scale);

        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                xRadius, yRadius, paint);
    }
}
