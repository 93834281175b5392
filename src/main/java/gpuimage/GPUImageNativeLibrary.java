/*
 * Loads the native live_effects library and exposes its YUV-to-packed-int pixel conversion
 * routines.
 */
package gpuimage;

public class GPUImageNativeLibrary {

    static {
        System.loadLibrary("live_effects");
    }

    public native static void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);

    public native static void YUVtoARBG(byte[] yuv, int width, int height, int[] out);
}
