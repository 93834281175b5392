package com.km.airbrush.util;

import android.graphics.Bitmap;

public class ScalingUtilities {

    /**
     * How the image is fitted to the requested size.
     */
    public enum ScalingLogic {
        /**
         * The whole image lies within the size and keeps its aspect ratio.
         */
        FIT
    }

    /**
     * Scales the bitmap to lie within dstWidth x dstHeight keeping its aspect ratio; for example
     * 4000x3000 into 1080x1920 gives 1080x810.
     */
    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
                                           ScalingLogic scalingLogic) {
        // Taking the smaller ratio makes the whole image fit within both sides.
        float scale = Math.min((float) dstWidth / unscaledBitmap.getWidth(),
                (float) dstHeight / unscaledBitmap.getHeight());
        // Sizes are rounded and kept at least 1, since createScaledBitmap rejects zero. A 10000x1
        // strip into 100x100 gives 100x1.
        int width = Math.max(1, Math.round(unscaledBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(unscaledBitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(unscaledBitmap, width, height, true);
    }
}
