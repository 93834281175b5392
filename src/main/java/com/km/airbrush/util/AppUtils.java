package com.km.airbrush.util;

import android.graphics.Bitmap;

/**
 * Images shared between the screens of one session.
 */
public class AppUtils {
    /**
     * The working image that every screen shows and edits.
     */
    public static Bitmap mSelectedBitmap;
    /**
     * The crop that DeformationEffects works on.
     */
    public static Bitmap mBmpImage;
}
