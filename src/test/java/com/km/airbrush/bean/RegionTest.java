/*
 * Checks FindRegion's bounding box and Region's search, heal and undo directly, running
 * RenderScript scripts on a periodic texture. The first test calls findMatch before heal on the
 * same region. The second test shows that with no match found, heal and undo leave the bitmap
 * unchanged.
 */
package com.km.airbrush.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v8.renderscript.RenderScript;

import com.example.android.rs.sample.ScriptC_find_region;
import com.example.android.rs.sample.ScriptC_healing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the heal tool rests on: bounds, the best-matching place, and no place at all.
 */
@RunWith(RobolectricTestRunner.class)
public class RegionTest {
    /**
     * A new RenderScript context for each test instance, shared by both scripts in that test.
     */
    private final RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());

    /** A texture that repeats every 7 pixels across and 5 down. */
    private static Bitmap texture(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Red repeats every 7 columns and green every 5 rows, while blue needs x and y mod
                // 3. Together, the whole pattern repeats every 21 across and 15 down.
                bitmap.setPixel(x, y, Color.rgb(x % 7 * 35, y % 5 * 50, (x * y) % 3 * 80));
            }
        }
        return bitmap;
    }

    @Test
    public void boundingRectHoldsEveryPoint() {
        // Left and top round down, while right and bottom round up. So x 2.2..8.5 gives 2..9, and
        // y 3..10.1 gives 3..11.
        assertEquals(new Rect(2, 3, 9, 11),
                FindRegion.getBoundingRect(new float[]{5, 3.5f, 2.2f, 10.1f, 8.5f, 3}));
    }

    /** Only a place whose border matches exactly gives the texture back inside the area. */
    @Test
    public void healFillsFromBestMatchingPlace() {
        Bitmap img = texture(60);
        Bitmap original = img.copy(Bitmap.Config.ARGB_8888, true);
        // A white 3x3 blot at 19..21, inside the region 15..25.
        for (int y = 19; y < 22; y++) {
            for (int x = 19; x < 22; x++) {
                img.setPixel(x, y, Color.WHITE);
            }
        }
        Region region = new Region(new float[]{15, 15, 25, 15, 25, 25, 15, 25}, img);
        BitmapDrawable patch = (BitmapDrawable) region.findMatch(new ScriptC_find_region(rs), rs, img);
        // The patch is the region's 10x10 bounding box.
        assertEquals(10, patch.getBitmap().getWidth());
        // It must equal the untouched texture at the region's own place.
        assertTrue(patch.getBitmap().sameAs(Bitmap.createBitmap(original, 15, 15, 10, 10)));

        // Healing in place, with the same bitmap as source and target, must give back the original
        // exactly.
        region.heal(new ScriptC_healing(rs), rs, img, img);
        assertTrue(img.sameAs(original));
    }

    /** With no place wholly inside the image, heal and undo change nothing. */
    @Test
    public void noPlaceLeavesImageAlone() {
        Bitmap img = texture(12);
        Bitmap original = img.copy(Bitmap.Config.ARGB_8888, false);
        // In a 12x12 image, this 6x6 region finds no place to match.
        Region region = new Region(new float[]{3, 3, 9, 3, 9, 9, 3, 9}, img);
        assertNull(region.findMatch(new ScriptC_find_region(rs), rs, img));
        region.heal(new ScriptC_healing(rs), rs, img, img);
        region.undo(img);
        assertTrue(img.sameAs(original));
    }
}
