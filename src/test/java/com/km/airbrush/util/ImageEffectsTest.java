package com.km.airbrush.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pixel rules of DeformationEffects and BitmapEffectUtil. */
@RunWith(RobolectricTestRunner.class)
public class ImageEffectsTest {

    /** A bitmap of the given pixels in one row. */
    private static Bitmap row(int... pixels) {
        Bitmap b = Bitmap.createBitmap(pixels.length, 1, Bitmap.Config.ARGB_8888);
        b.setPixels(pixels, 0, pixels.length, 0, 0, pixels.length, 1);
        return b;
    }

    private static void assertColor(int expected, int actual) {
        assertEquals(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                expected, actual);
    }

    /** The green of a dark and a light grey pixel drawn through adjustColor's filter. */
    private static int[] filtered(int brightness, int contrast, int saturation) {
        Bitmap out = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(ColorFilterGenerator.adjustColor(brightness, contrast, saturation));
        // A dark grey of 60 and a light grey of 200.
        new Canvas(out).drawBitmap(row(Color.rgb(60, 60, 60), Color.rgb(200, 200, 200)), 0, 0, paint);
        return new int[]{Color.green(out.getPixel(0, 0)), Color.green(out.getPixel(1, 0))};
    }

    /** 0, 0, 0 changes nothing; contrast spreads values about mid-grey, or gathers them there. */
    @Test
    public void colorFilterNeutralAtZeroAndContrastAboutMidGrey() {
        int[] same = filtered(0, 0, 0);
        assertEquals(60, same[0], 1);
        assertEquals(200, same[1], 1);
        int[] more = filtered(0, 50, 0);
        // Contrast 50 stretches distances from 128 by 1.5: 60 is 68 below, giving 128 - 102 = 26,
        // and 200 is 72 above, giving 128 + 108 = 236.
        assertEquals(26, more[0], 2);
        assertEquals(236, more[1], 2);
        int[] flat = filtered(0, -99, 0);
        // Contrast -99 pulls both greys to about 128.
        assertEquals(128, flat[0], 2);
        assertEquals(128, flat[1], 2);
    }

    @Test
    public void brightnessClampsKeepsAlphaAndNeedsAnImage() {
        AppUtils.mBmpImage = row(Color.rgb(250, 100, 5), Color.argb(128, 100, 100, 100));
        Bitmap up = DeformationEffects.doBrightness(10);
        // Red 250 + 10 clamps at 255, and blue goes 5 to 15.
        assertColor(Color.rgb(255, 110, 15), up.getPixel(0, 0));
        assertEquals(128, Color.alpha(up.getPixel(1, 0)));
        // Blue 5 - 10 clamps at 0.
        assertColor(Color.rgb(240, 90, 0), DeformationEffects.doBrightness(-10).getPixel(0, 0));

        AppUtils.mBmpImage = null;
        // With no image in the static field the effect returns null.
        assertNull(DeformationEffects.doBrightness(10));
    }

    /** Only pixels with R and G above 150 and within 20 of each other change. */
    @Test
    public void replaceColorChangesOnlyBrightNeutralRedGreen() {
        // Pixel 0 qualifies. Pixel 1 clamps to 255. Pixel 2's alpha becomes 255. In pixels 3..5, G
        // at 150 is not above it, R and G are exactly 20 apart, and R at 150 is not above it.
        Bitmap in = row(Color.rgb(200, 190, 100), Color.rgb(250, 240, 250),
                Color.argb(100, 200, 200, 200), Color.rgb(200, 150, 100),
                Color.rgb(200, 180, 100), Color.rgb(150, 160, 100));
        Bitmap out = DeformationEffects.replaceColor(in, 30);
        assertColor(Color.rgb(230, 220, 130), out.getPixel(0, 0));
        assertColor(Color.rgb(255, 255, 255), out.getPixel(1, 0));
        assertEquals(255, Color.alpha(out.getPixel(2, 0)));
        for (int x = 3; x < 6; x++) {
            assertColor(in.getPixel(x, 0), out.getPixel(x, 0));
        }
        // The input bitmap is left unchanged.
        assertColor(Color.rgb(200, 190, 100), in.getPixel(0, 0));
    }

    /** R drops to the G/B average only where R is over 1.5 times it; G + B < 2 is left alone. */
    @Test
    public void removeRedEyeOnlyWhereRedDominates() {
        // Pixel 0: G/B average 50 and 200 > 75, so R becomes 50. Pixel 1: average 80 and 130 >
        // 120. Pixel 3: 120 is exactly 1.5 times 80. Pixel 4: G + B = 1.
        Bitmap in = row(Color.rgb(200, 60, 40), Color.rgb(130, 80, 80), Color.argb(100, 200, 0, 100),
                Color.rgb(120, 80, 80), Color.rgb(200, 1, 0));
        Bitmap out = DeformationEffects.removeRedEye(in);
        assertColor(Color.rgb(50, 60, 40), out.getPixel(0, 0));
        assertColor(Color.rgb(80, 80, 80), out.getPixel(1, 0));
        assertEquals(255, Color.alpha(out.getPixel(2, 0)));
        for (int x = 3; x < 5; x++) {
            assertColor(in.getPixel(x, 0), out.getPixel(x, 0));
        }
    }

    /** Low-saturation pixels count as white; changeWhiteColor also needs alpha above 200. */
    @Test
    public void whitePixelsAreThoseOfLowSaturation() {
        // white has low saturation and is opaque. pale is white but has alpha 150, below the 200
        // that changeWhiteColor needs.
        int white = Color.rgb(200, 200, 195), pale = Color.argb(150, 240, 240, 240);
        Bitmap in = row(white, Color.rgb(200, 50, 50), pale);

        Bitmap changed = DeformationEffects.changeWhiteColor(in, Color.BLUE);
        assertColor(Color.BLUE, changed.getPixel(0, 0));
        assertColor(Color.rgb(200, 50, 50), changed.getPixel(1, 0));
        assertEquals(150, Color.alpha(changed.getPixel(2, 0)));

        Bitmap bright = DeformationEffects.doBrightToWhitePixels(in, 30);
        // +30 per channel. pale clamps to 255 and keeps its alpha of 150.
        assertColor(Color.rgb(230, 230, 225), bright.getPixel(0, 0));
        assertColor(Color.rgb(200, 50, 50), bright.getPixel(1, 0));
        assertColor(Color.argb(150, 255, 255, 255), bright.getPixel(2, 0));
        // Unlike getGradualyTransparentEdgesBitmap, these effects do not recycle their input.
        assertFalse(in.isRecycled());
    }

    /**
     * 20x20 = 400 samples, 100 of them opaque and white-ish with hue 60 and saturation 0.05: the
     * sums are divided by those 100, and V is 0.8.
     */
    @Test
    public void averageWhiteColorAveragesTheWhiteSamples() {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                // Rows 0..4 are the 100 opaque samples. Rows 5..9 have alpha 150, and the red rest
                // is saturated, so neither counts.
                b.setPixel(x, y, y < 5 ? Color.rgb(200, 200, 190) : Color.argb(150, 200, 200, 190));
            }
        }
        int avg = DeformationEffects.getAverageWhiteColor(b);
        int expected = Color.HSVToColor(new float[] {60f, 0.05f, 0.8f});
        assertEquals(Color.red(expected), Color.red(avg), 1);
        assertEquals(Color.green(expected), Color.green(avg), 1);
        assertEquals(Color.blue(expected), Color.blue(avg), 1);
    }

    /**
     * On a 30x20 image of four coloured quarters, pixels whose source falls outside show which
     * fallback each warp uses: swirl keeps the pixel's own coordinate per axis, sphere takes
     * (0, 0), wave and time warp take 0 per axis.
     */
    @Test
    public void warpsKeepSizeAndFallBackOutsideTheImage() {
        int tl = Color.RED, tr = Color.GREEN, bl = Color.BLUE, br = Color.WHITE;
        AppUtils.mBmpImage = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 30; x++) {
            for (int y = 0; y < 20; y++) {
                AppUtils.mBmpImage.setPixel(x, y, y < 10 ? (x < 15 ? tl : tr) : (x < 15 ? bl : br));
            }
        }
        // (29, 19) turns 90 degrees about (15, 10) to (6, 24): y is out, so it keeps y 19.
        Bitmap swirl = DeformationEffects.getSwirlEffect((float) (Math.PI / 2 / Math.hypot(14, 9)));
        // (29, 12) samples past the right edge: at (41.4, 13.8) in sphere, (34.6, 13.5) in wave
        // and (33.6, 12.6) in time warp.
        Bitmap sphere = DeformationEffects.getSphereEffect(2);
        Bitmap wave = DeformationEffects.getWaveEffect(10);
        Bitmap warp = DeformationEffects.getTimeWarp(5);
        // Every warp keeps the input's 30x20 size.
        for (Bitmap b : new Bitmap[] {swirl, sphere, wave, warp}) {
            assertEquals(30, b.getWidth());
            assertEquals(20, b.getHeight());
        }
        assertColor(bl, swirl.getPixel(29, 19));
        // Sphere falls back to (0, 0), the red top-left quarter.
        assertColor(tl, sphere.getPixel(29, 12));
        // Wave and time warp fall back to x 0 while y 12 stays in the bottom half, so both give
        // the blue bottom-left quarter.
        assertColor(bl, wave.getPixel(29, 12));
        assertColor(bl, warp.getPixel(29, 12));
        // The centre (15, 10) maps to itself, the white bottom-right quarter.
        assertColor(br, sphere.getPixel(15, 10));
    }

    /**
     * Alpha rises from 0 at each edge by 1 a pixel, by 5 after 16, and is back at 255 from 64 in;
     * the transparent frame does not start the ramp; the input is recycled and the output has alpha.
     */
    @Test
    public void transparentEdgesFadeInFromTheFirstVisiblePixel() {
        Bitmap in = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 5; x < 195; x++) {
            for (int y = 5; y < 195; y++) {
                in.setPixel(x, y, Color.rgb(10, 100, 200));
            }
        }
        Bitmap out = BitmapEffectUtil.getGradualyTransparentEdgesBitmap(in);
        assertTrue(in.isRecycled());
        // Each row holds the first visible pixel on one edge and the step that points inward from
        // it.
        int[][] inward = {{5, 100, 1, 0}, {194, 100, -1, 0}, {100, 5, 0, 1}, {100, 194, 0, -1}};
        for (int[] e : inward) {
            assertEquals(0, Color.alpha(out.getPixel(e[0], e[1])));
            assertEquals(10, Color.alpha(out.getPixel(e[0] + 10 * e[2], e[1] + 10 * e[3])));
            // After the first 16, the alpha rises by 5 a pixel: 20 in gives 16 + 4 * 5 = 36, and
            // 63 in gives 16 + 47 * 5 = 251.
            assertEquals(36, Color.alpha(out.getPixel(e[0] + 20 * e[2], e[1] + 20 * e[3])));
            assertEquals(251, Color.alpha(out.getPixel(e[0] + 63 * e[2], e[1] + 63 * e[3])));
            assertEquals(255, Color.alpha(out.getPixel(e[0] + 64 * e[2], e[1] + 64 * e[3])));
        }
        assertColor(Color.rgb(10, 100, 200), out.getPixel(100, 100));

        // RGB_565 has no alpha channel; the output is ARGB_8888 so its edges can fade.
        Bitmap opaque = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        Bitmap faded = BitmapEffectUtil.getGradualyTransparentEdgesBitmap(opaque);
        assertEquals(Bitmap.Config.ARGB_8888, faded.getConfig());
        // With no transparent frame, the ramp starts at row 0 itself.
        assertEquals(0, Color.alpha(faded.getPixel(50, 0)));
    }
}
