// Stand-in for the vision library's frame: the image that a detector is run on. The detector
// stand-in finds no face, so the image is not kept.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    public static class Builder {
        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        /**
         * Builds even with no bitmap set, where the real builder throws.
         */
        public Frame build() {
            return new Frame();
        }
    }
}
