package com.km.airbrush.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapUtil {

    /**
     * Decodes the image file at path, sampled down by a power of two so that it is no larger than
     * it needs to be to cover width x height.
     */
    public static Bitmap getBitmapFromUri(Context context, int width, int height, boolean mutable,
                                          Uri uri, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: no pixels are decoded, only outWidth and outHeight are filled.
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = 1;
        // The size doubles while the next halving still covers both sides. A 4000x3000 file for
        // 1080x810 gets 2, because 4 would give 1000 wide.
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inMutable = mutable;
        return BitmapFactory.decodeFile(path, options);
    }
}
