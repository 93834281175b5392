package com.km.airbrush.util;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class ColorFilterGenerator {

    /**
     * Builds one filter from the three values, each -99..99, where 0, 0, 0 leaves the image as it
     * is. Saturation scales colour about grey (-99 gives near grey), contrast scales R, G and B
     * about mid-grey, and brightness shifts them by up to about 252 either way.
     */
    public static ColorFilter adjustColor(int brightness, int contrast, int saturation) {
        ColorMatrix cm = new ColorMatrix();
        // Saturation comes first; postConcat applies the contrast and brightness matrix after it.
        cm.setSaturation(1 + saturation / 100f);

        float scale = 1 + contrast / 100f;
        // The first term keeps 128 fixed under scale. Contrast 50 with brightness 0 gives scale
        // 1.5 and shift -64.
        float shift = 128 * (1 - scale) + brightness * 255 / 100f;
        cm.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0}));
        return new ColorMatrixColorFilter(cm);
    }
}
