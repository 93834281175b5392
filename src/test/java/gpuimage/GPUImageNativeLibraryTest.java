package gpuimage;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The native conversion of an NV21 camera frame to pixels, in both orders. */
public class GPUImageNativeLibraryTest {

    /**
     * A 4x4 NV21 frame of four 2x2 blocks: white, black / red, blue. Its Y plane, then one V,U
     * pair a block (red is Y 76, U 85, V 255; blue is Y 29, U 255, V 107).
     */
    private static final byte[] FRAME = bytes(
            255, 255, 0, 0,
            255, 255, 0, 0,
            76, 76, 29, 29,
            76, 76, 29, 29,
            128, 128, 128, 128,
            255, 85, 107, 255);

    /**
     * Indexed by the block number from assertBlocks: 0 white, 1 black, 2 red, 3 blue.
     */
    private static final int[] ARGB = {0xffffffff, 0xff000000, 0xffff0000, 0xff0000ff};

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 255 is stored as -1.
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** Checks each pixel of each block against its colour, channel by channel within two levels. */
    private static void assertBlocks(int[] out, boolean swapped) {
        for (int i = 0; i < out.length; i++) {
            // Row i/4 and column i%4, each halved, pick the 2x2 block; pixel 10 is row 2, column
            // 2, block 3 (blue).
            int block = (i / 8) * 2 + (i % 4) / 2;
            int expected = ARGB[block];
            if (swapped) {
                // The second order swaps red and blue and keeps alpha and green, so 0xffff0000
                // becomes 0xff0000ff.
                expected = (expected & 0xff00ff00) | (expected >> 16 & 0xff) | (expected & 0xff) << 16;
            }
            for (int shift = 0; shift < 32; shift += 8) {
                int want = expected >>> shift & 0xff;
                int got = out[i] >>> shift & 0xff;
                assertTrue("pixel " + i + ": " + Integer.toHexString(out[i]) + " for "
                        + Integer.toHexString(expected), Math.abs(want - got) <= 2);
            }
        }
    }

    @Test
    public void convertsAnNv21FrameToArgbAndToRgbaOrder() {
        int[] out = new int[16];
        GPUImageNativeLibrary.YUVtoARBG(FRAME, 4, 4, out);
        assertBlocks(out, false);

        GPUImageNativeLibrary.YUVtoRBGA(FRAME, 4, 4, out);
        assertBlocks(out, true);
    }
}
