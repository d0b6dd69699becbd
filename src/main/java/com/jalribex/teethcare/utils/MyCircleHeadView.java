/*
 * A Drawable that paints a bitmap clipped to a circle. The constructor picks the paint once: a
 * bitmap shader, or a light grey fill when there is no bitmap. draw() rebuilds the shader matrix
 * from the current bounds on each call, so the circle follows any later setBounds. setAlpha and
 * setColorFilter change that same paint and ask for a redraw.
 */
package com.jalribex.teethcare.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a portrait as a circle filling the smaller side of the bounds, centre-cropping the
 * bitmap. A null bitmap, e.g. from a failed decode, is drawn as a plain grey circle.
 */
public class MyCircleHeadView extends Drawable {

    private final Bitmap mBitmap;
    private final BitmapShader mShader;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();

    public MyCircleHeadView(Bitmap bitmap) {
        mBitmap = bitmap;
        if (bitmap != null) {
            // CLAMP repeats edge pixels outside the bitmap, but after the centre-crop scale in
            // draw() the circle lies inside the scaled bitmap.
            mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint.setShader(mShader);
        } else {
            mShader = null;
            mPaint.setColor(Color.LTGRAY);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float diameter = Math.min(bounds.width(), bounds.height());
        // Bounds that are still empty before layout give a zero diameter, and nothing is drawn.
        if (diameter <= 0)
            return;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        if (mShader != null) {
            // Scale so the bitmap's shorter side matches the diameter, then centre it.
            int bw = mBitmap.getWidth();
            int bh = mBitmap.getHeight();
            // Example: a 200×100 bitmap in 50×80 bounds gives diameter 50 and scale 0.5, so the
            // image becomes 100×50. It is moved by (cx-50, cy-25), which puts its centre on the
            // circle's centre.
            float scale = diameter / Math.min(bw, bh);
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(cx - bw * scale / 2f, cy - bh * scale / 2f);
            mShader.setLocalMatrix(mMatrix);
        }
        canvas.drawCircle(cx, cy, diameter / 2f, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size, so the grey circle takes whatever size its view gives it.
        return mBitmap != null ? mBitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap != null ? mBitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The circle leaves its corners transparent and has an anti-aliased edge, so the result is
        // never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
