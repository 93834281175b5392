/*
 * live_effects: converts a camera preview frame (NV21) to one int per pixel, for
 * gpuimage.GPUImageNativeLibrary.
 *
 * NV21 holds width*height Y bytes, then a V,U byte pair for each 2x2 block of pixels.
 * Each pixel is converted by the BT.601 formula (full range, as camera frames are):
 *   R = Y + 1.402 (V - 128)
 *   G = Y - 0.344136 (U - 128) - 0.714136 (V - 128)
 *   B = Y + 1.772 (U - 128)
 */
#include <jni.h>

static int clamp(int c) {
    return c < 0 ? 0 : (c > 255 ? 255 : c);
}

/* Fills out with 0xAARRGGBB pixels, or with red and blue swapped (0xAABBGGRR) when swap is set. */
static void decode(JNIEnv *env, jbyteArray yuvArray, jint width, jint height, jintArray outArray,
                   int swap) {
    unsigned char *yuv = (*env)->GetPrimitiveArrayCritical(env, yuvArray, 0);
    jint *out = (*env)->GetPrimitiveArrayCritical(env, outArray, 0);
    int frameSize = width * height;

    for (int i = 0; i < height; i++) {
        for (int j = 0; j < width; j++) {
            int uv = frameSize + (i >> 1) * width + (j & ~1);
            int y = yuv[i * width + j];
            int v = yuv[uv] - 128;
            int u = yuv[uv + 1] - 128;
            /* Coefficients scaled by 2^16, rounded by adding half before the shift. */
            int r = clamp((y * 65536 + 91881 * v + 32768) >> 16);
            int g = clamp((y * 65536 - 22554 * u - 46802 * v + 32768) >> 16);
            int b = clamp((y * 65536 + 116130 * u + 32768) >> 16);
            out[i * width + j] = swap
                    ? (int) (0xff000000u | (unsigned) (b << 16) | (g << 8) | r)
                    : (int) (0xff000000u | (unsigned) (r << 16) | (g << 8) | b);
        }
    }

    (*env)->ReleasePrimitiveArrayCritical(env, outArray, out, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, yuvArray, yuv, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_gpuimage_GPUImageNativeLibrary_YUVtoRBGA(
        JNIEnv *env, jclass clazz, jbyteArray yuv, jint width, jint height, jintArray out) {
    decode(env, yuv, width, height, out, 1);
}

JNIEXPORT void JNICALL Java_gpuimage_GPUImageNativeLibrary_YUVtoARBG(
        JNIEnv *env, jclass clazz, jbyteArray yuv, jint width, jint height, jintArray out) {
    decode(env, yuv, width, height, out, 0);
}
