package com.example.android.rs.sample;

import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Scores a candidate source place by how well its border matches the area's border. The caller
 * keeps every shifted border point inside the image.
 */
public class ScriptC_find_region extends ScriptC {
    private int[] mImage;
    private int mWidth;
    private int[] mBorder;

    public ScriptC_find_region(RenderScript rs) {
        super(rs);
    }

    /** ARGB pixels of the searched image, row after row. */
    public void set_image(int[] pixels) {
        mImage = pixels;
    }

    public void set_width(int width) {
        mWidth = width;
    }

    /** Indices into the image of the area's border ring. */
    public void set_border(int[] indices) {
        mBorder = indices;
    }

    /**
     * Sum of squared RGB differences between each border pixel and the pixel dx, dy away from it.
     */
    public long invoke_borderCost(int dx, int dy) {
        // A row-major index shift: with width 100, dx 3 and dy -2 move every border index by -197.
        int shift = dy * mWidth + dx;
        long cost = 0;
        for (int i : mBorder) {
            int a = mImage[i];
            int b = mImage[i + shift];
            int dr = ((a >> 16) & 0xff) - ((b >> 16) & 0xff);
            int dg = ((a >> 8) & 0xff) - ((b >> 8) & 0xff);
            int db = (a & 0xff) - (b & 0xff);
            // Each term is at most 3 * 255 * 255 = 195075. The running sum is a long because there
            // can be many border pixels.
            cost += dr * dr + dg * dg + db * db;
        }
        return cost;
    }
}
