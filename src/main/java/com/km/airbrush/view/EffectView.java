/*
 * Shows a mutable copy of a bitmap and re-renders it through a color filter built from the current
 * brightness, contrast and saturation each time one of them changes. setBitmap must run first,
 * because it creates the displayed copy, the preview bitmap and the canvas that update draws into.
 * Each setter then stores its value and rebuilds the displayed bitmap from
 * AppUtils.mSelectedBitmap via reset. It then puts the new filter on the shared paint and redraws
 * into the preview, which getBitmap returns.
 */
package com.km.airbrush.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.km.airbrush.util.AppUtils;
import com.km.airbrush.util.ColorFilterGenerator;

/**
 * this class handle canvas action and effect action on canvas for brightness, saturation and contrast effect
 */
public class EffectView extends View {

    /**
     * Holds the current color filter; onDraw draws with it too, so the view shows the adjusted
     * image while preview keeps a rendered copy.
     */
    private Paint colorMatrixPaint;
    private Bitmap mBitmapToDisplay, preview;
    /**
     * Draws into preview; it is created in setBitmap, and update skips its work until then because
     * mBitmapToDisplay is still null.
     */
    private Canvas mCanvas;


    private int brightness;
    private int saturation;
    private int contrast;
    private int transX = 0;
    private int transY = 0;

    public EffectView(Context context) {
        this(context, null);
    }

    public EffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        colorMatrixPaint = new Paint();
    }


    public void setBitmap(final Bitmap bitmap) {
        // The mutable copy stays apart from the caller's bitmap; the preview is then the same size
        // and starts as an unfiltered copy.
        mBitmapToDisplay = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        preview = Bitmap.createBitmap(mBitmapToDisplay.getWidth(),
                mBitmapToDisplay.getHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(preview);
        mCanvas.drawBitmap(mBitmapToDisplay, 0, 0, null);
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmapToDisplay != null) {
            canvas.drawBitmap(mBitmapToDisplay, transX, transY, colorMatrixPaint);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Centers the bitmap in the view, for example a 1080x1920 view and an 800x600 bitmap give
        // transX 140 and transY 660; the offsets are only recomputed when the size changes.
        if (w > 0 && h > 0 && mBitmapToDisplay != null) {
            transX = w / 2 - mBitmapToDisplay.getWidth() / 2;
            transY = h / 2 - mBitmapToDisplay.getHeight() / 2;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void update() {
        if (mBitmapToDisplay != null) {
            // Starts again from the selected bitmap, so each filter is applied to the original
            // pixels and earlier adjustments do not pile up.
            reset();
            // The filter is built from all three stored values, so changing one keeps the other
            // two.
            colorMatrixPaint.setColorFilter(ColorFilterGenerator.adjustColor(brightness, contrast, saturation));
            // The preview is cleared first, so see-through pixels don't blend over the last result.
            preview.eraseColor(Color.TRANSPARENT);
            mCanvas.drawBitmap(mBitmapToDisplay, 0, 0, colorMatrixPaint);
        }
    }

    public void reset() {
        mBitmapToDisplay = AppUtils.mSelectedBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        update();
        // The redraw uses the paint that update just changed.
        invalidate();
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
        update();
        invalidate();
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
        update();
        invalidate();
    }

    public Bitmap getBitmap() {
        return preview;
    }
}
