package com.example.android.rs.sample;

import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

/**
 * Poisson blend on a width-wide grid of ARGB pixels: inside the mask the result's 4-neighbour
 * Laplacian is made equal to the source's, while the unmasked dest pixels stay fixed as the
 * boundary. A neighbour off the grid is treated as absent.
 */
public class ScriptC_healing extends ScriptC {
    private int mWidth;
    private boolean[] mMask;
    private int[] mSource;
    /** R, G and B planes of the current solution; unmasked entries hold dest and never change. */
    private float[][] mValue;
    /** Per channel, each masked pixel's sum of (source - neighbour source) over its neighbours. */
    private float[][] mGuide;
    private float mOmega;

    public ScriptC_healing(RenderScript rs) {
        super(rs);
    }

    public void set_width(int width) {
        mWidth = width;
    }

    public void set_mask(boolean[] mask) {
        mMask = mask;
    }

    /** The patch to copy, laid out like dest. */
    public void set_source(int[] pixels) {
        mSource = pixels;
    }

    /**
     * Loads dest as the fixed boundary and starts each masked pixel at its source value.
     * Over-relaxation uses the optimal factor for a square of the grid's larger side.
     */
    public void invoke_start(int[] dest) {
        int n = dest.length;
        mValue = new float[3][n];
        mGuide = new float[3][n];
        // This array is reused for every pixel. neighbours fills at most four entries, and only
        // the first count of them are read.
        int[] next = new int[4];
        for (int i = 0; i < n; i++) {
            // Unmasked pixels get count 0 and no guide term, so their values stay dest for the
            // whole solve.
            int start = mMask[i] ? mSource[i] : dest[i];
            int count = mMask[i] ? neighbours(i, next) : 0;
            for (int c = 0; c < 3; c++) {
                mValue[c][i] = channel(start, c);
                for (int k = 0; k < count; k++) {
                    // This guide makes a converged pixel satisfy count * value - sum of neighbour
                    // values = the same expression over the source.
                    mGuide[c][i] += channel(mSource[i], c) - channel(mSource[next[k]], c);
                }
            }
        }
        // n / mWidth is the height. For a 40x30 grid, side is 40 and the factor is 2 / (1 + sin(pi
        // / 41)), about 1.86.
        int side = Math.max(mWidth, n / mWidth);
        mOmega = (float) (2 / (1 + Math.sin(Math.PI / (side + 1))));
    }

    /** One over-relaxed Gauss-Seidel sweep over the masked pixels; returns the largest change. */
    public float forEach_solve() {
        int[] next = new int[4];
        float maxChange = 0;
        for (int i = 0; i < mMask.length; i++) {
            // Unmasked pixels get count 0, and the count > 0 test below skips them. It also keeps
            // a lone one-pixel grid from dividing by zero.
            int count = mMask[i] ? neighbours(i, next) : 0;
            for (int c = 0; c < 3 && count > 0; c++) {
                float[] value = mValue[c];
                float sum = mGuide[c][i];
                for (int k = 0; k < count; k++) {
                    sum += value[next[k]];
                }
                // The target is (guide + neighbour sum) / count, and mOmega overshoots it.
                // Neighbours already updated in this sweep are read with their new values.
                float change = mOmega * (sum / count - value[i]);
                value[i] += change;
                maxChange = Math.max(maxChange, Math.abs(change));
            }
        }
        return maxChange;
    }

    /** Writes the solution, rounded and clamped to 0..255, into dest's masked pixels. */
    public void invoke_finish(int[] dest) {
        for (int i = 0; i < dest.length; i++) {
            if (mMask[i]) {
                // Alpha always comes from dest; only R, G and B are replaced.
                dest[i] = (dest[i] & 0xff000000) | clamp(mValue[0][i]) << 16
                        | clamp(mValue[1][i]) << 8 | clamp(mValue[2][i]);
            }
        }
    }

    /** Fills next with the on-grid 4-neighbours of i and returns how many there are. */
    private int neighbours(int i, int[] next) {
        int count = 0;
        // The x tests keep a row's first and last pixels from taking neighbours on the adjacent
        // row.
        int x = i % mWidth;
        if (x > 0) {
            next[count++] = i - 1;
        }
        if (x < mWidth - 1) {
            next[count++] = i + 1;
        }
        if (i >= mWidth) {
            next[count++] = i - mWidth;
        }
        if (i + mWidth < mMask.length) {
            next[count++] = i + mWidth;
        }
        return count;
    }

    private static int channel(int argb, int c) {
        // c = 0, 1 and 2 pick R, G and B through shifts of 16, 8 and 0.
        return (argb >> (16 - 8 * c)) & 0xff;
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
