package com.km.airbrush.bean;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v8.renderscript.RenderScript;

import com.example.android.rs.sample.ScriptC_find_region;
import com.example.android.rs.sample.ScriptC_healing;

import java.util.Arrays;

/**
 * An outlined area of an image: a closed polygon in image pixels, its bounds, and a mask of the
 * pixels whose centres lie inside the polygon (even-odd rule).
 */
public class Region {
    private static final int MAX_ITERATIONS = 5000;
    /** The solve stops once no channel of any pixel moves more than this in one sweep. */
    private static final float MAX_CHANGE = 0.01f;

    /** The polygon's bounds, clipped to the image. */
    private final Rect mBounds;
    /** mBounds grown by one pixel for the border ring, clipped to the image. */
    private final Rect mWork;
    /** Row-major over mWork: true for pixels inside the polygon. */
    private final boolean[] mMask;
    private Point mOffset;
    private int[] mUndo;

    public Region(float[] xy, Bitmap img) {
        Rect image = new Rect(0, 0, img.getWidth(), img.getHeight());
        mBounds = FindRegion.getBoundingRect(xy);
        // intersect leaves mBounds unchanged when there is no overlap, so an outline entirely off
        // the image is emptied here.
        if (!mBounds.intersect(image)) {
            mBounds.setEmpty();
        }
        mWork = new Rect(mBounds);
        // The extra pixel on each side holds the border ring. findMatch compares that ring, and
        // heal keeps it fixed as the boundary.
        mWork.inset(-1, -1);
        mWork.intersect(image);
        int w = mWork.width();
        mMask = new boolean[w * mWork.height()];

        // Each row's pixel centres are inside between crossings 2k and 2k+1 of the sorted edge
        // crossings of that row.
        int n = xy.length / 2;
        // A row crosses each edge at most once, so n slots are enough.
        float[] crossings = new float[n];
        for (int y = mWork.top; y < mWork.bottom; y++) {
            float cy = y + 0.5f;
            int count = 0;
            // j trails i, so every edge is visited, including the closing one from the last vertex
            // to the first.
            for (int i = 0, j = n - 1; i < n; j = i++) {
                float yi = xy[2 * i + 1];
                float yj = xy[2 * j + 1];
                // An edge counts when exactly one end is above cy. This skips horizontal edges,
                // counts a vertex on the row once, and keeps yj - yi non-zero.
                if ((yi > cy) != (yj > cy)) {
                    float xi = xy[2 * i];
                    crossings[count++] = xi + (cy - yi) * (xy[2 * j] - xi) / (yj - yi);
                }
            }
            Arrays.sort(crossings, 0, count);
            for (int k = 0; k + 1 < count; k += 2) {
                // Pixel x is inside when its centre x + 0.5 lies between the two crossings.
                // Crossings 2.3 and 5.6 mark pixels 2 to 5.
                int from = Math.max(mWork.left, (int) Math.ceil(crossings[k] - 0.5f));
                int to = Math.min(mWork.right, (int) Math.ceil(crossings[k + 1] - 0.5f));
                for (int x = from; x < to; x++) {
                    mMask[(y - mWork.top) * w + x - mWork.left] = true;
                }
            }
        }
    }

    /**
     * Picks the source place for heal. Candidates are the area's bounds shifted by dx, dy with
     * |dx| <= 2 * width and |dy| <= 2 * height, i.e. no more than one area size away; they must not
     * overlap the bounds, and the shifted bounds with the border ring must lie inside img. The
     * lowest border cost wins, the first in row order on a tie. An outline enclosing no pixel
     * centre has nothing to match.
     *
     * @return the chosen patch, or null if there is none
     */
    public Drawable findMatch(ScriptC_find_region script, RenderScript rs, Bitmap img) {
        // Cleared first, so heal does nothing after a search that finds no candidate.
        mOffset = null;
        int bw = mBounds.width();
        int bh = mBounds.height();
        Rect window = new Rect(mWork);
        // The window covers mWork under every candidate shift, clipped to the image.
        window.inset(-2 * bw, -2 * bh);
        window.intersect(0, 0, img.getWidth(), img.getHeight());
        int sw = window.width();
        int[] pixels = new int[sw * window.height()];
        img.getPixels(pixels, 0, sw, window.left, window.top, sw, window.height());

        // The border ring: unmasked pixels with a masked 4-neighbour, as indices into the window.
        int w = mWork.width();
        int shiftX = mWork.left - window.left;
        int shiftY = mWork.top - window.top;
        int[] ring = new int[mMask.length];
        int count = 0;
        boolean empty = true;
        for (int y = 0; y < mWork.height(); y++) {
            for (int x = 0; x < w; x++) {
                if (masked(x, y)) {
                    empty = false;
                } else if (masked(x - 1, y) || masked(x + 1, y)
                        || masked(x, y - 1) || masked(x, y + 1)) {
                    // Indices point into the window's pixels, which is the image the script reads.
                    ring[count++] = (y + shiftY) * sw + x + shiftX;
                }
            }
        }
        // With no masked pixel there is no ring to compare.
        if (empty) {
            return null;
        }
        script.set_image(pixels);
        script.set_width(sw);
        script.set_border(Arrays.copyOf(ring, count));

        long best = Long.MAX_VALUE;
        for (int dy = -2 * bh; dy <= 2 * bh; dy++) {
            for (int dx = -2 * bw; dx <= 2 * bw; dx++) {
                // The shifted mWork, ring included, must stay in the image. That also keeps every
                // script read inside the window.
                boolean inside = mWork.left + dx >= 0 && mWork.top + dy >= 0
                        && mWork.right + dx <= img.getWidth()
                        && mWork.bottom + dy <= img.getHeight();
                // The shift must be at least one bounds size on some axis, so the candidate never
                // overlaps the bounds.
                if (inside && (Math.abs(dx) >= bw || Math.abs(dy) >= bh)) {
                    long cost = script.invoke_borderCost(dx, dy);
                    // The strict comparison keeps the first candidate in row order on a tie.
                    if (cost < best) {
                        best = cost;
                        mOffset = new Point(dx, dy);
                    }
                }
            }
        }
        // No shift put the ring inside the image.
        if (mOffset == null) {
            return null;
        }
        return new BitmapDrawable(null, Bitmap.createBitmap(img,
                mBounds.left + mOffset.x, mBounds.top + mOffset.y, bw, bh));
    }

    /**
     * Blends the patch of src at the kept offset into dest's masked pixels (Poisson solve with
     * dest's own pixels as boundary), keeping dest's previous pixels for undo. src may be dest: the
     * patch is read before anything is written.
     */
    public void heal(ScriptC_healing script, RenderScript rs, Bitmap src, Bitmap dest) {
        if (mOffset == null) {
            return;
        }
        int w = mWork.width();
        int h = mWork.height();
        int[] source = new int[w * h];
        int[] pixels = new int[w * h];
        // Reading mWork at the offset lines source up pixel for pixel with dest's mWork, ring
        // included.
        src.getPixels(source, 0, w, mWork.left + mOffset.x, mWork.top + mOffset.y, w, h);
        dest.getPixels(pixels, 0, w, mWork.left, mWork.top, w, h);
        // Copied before the solve rewrites pixels. Each heal replaces what the previous one kept.
        mUndo = pixels.clone();

        script.set_width(w);
        script.set_mask(mMask);
        script.set_source(source);
        script.invoke_start(pixels);
        // The loop stops after MAX_ITERATIONS sweeps even if the change is still above MAX_CHANGE.
        for (int i = 0; i < MAX_ITERATIONS; i++) {
            if (script.forEach_solve() <= MAX_CHANGE) {
                break;
            }
        }
        script.invoke_finish(pixels);
        dest.setPixels(pixels, 0, w, mWork.left, mWork.top, w, h);
    }

    /** Writes back the pixels kept by the last heal, if any. */
    public void undo(Bitmap img) {
        if (mUndo != null) {
            int w = mWork.width();
            // This restores the same mWork rectangle that heal wrote back.
            img.setPixels(mUndo, 0, w, mWork.left, mWork.top, w, mWork.height());
        }
    }

    /** Whether x, y (relative to mWork) is a masked pixel; false off mWork. */
    private boolean masked(int x, int y) {
        int w = mWork.width();
        return x >= 0 && y >= 0 && x < w && y < mWork.height() && mMask[y * w + x];
    }
}
