/*
 * Makes the small bitmap once, in the constructor. draw stretches it to the current bounds through
 * a filtering paint, which also takes its alpha and color filter from the setters. After
 * recycleBitmaps, draw paints nothing.
 */
package com.ce.android.base.app.util.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a blurred copy of a bitmap: the source is shrunk and drawn back at full size with
 * filtering.
 */
public class BlurDrawable extends Drawable {

    /**
     * Divisor for both sides: 800x600 becomes 100x75, and a 5x5 source becomes 1x1 because
     * Math.max keeps each side at least 1.
     */
    private static final int DOWNSCALE = 8;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap blurred;

    public BlurDrawable(Bitmap source) {
        blurred = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / DOWNSCALE),
                Math.max(1, source.getHeight() / DOWNSCALE), true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (blurred != null && !blurred.isRecycled()) {
            canvas.drawBitmap(blurred, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, whatever alpha is set.
        return PixelFormat.TRANSLUCENT;
    }

    public void recycleBitmaps() {
        if (blurred != null) {
            blurred.recycle();
            blurred = null;
        }
    }
}
