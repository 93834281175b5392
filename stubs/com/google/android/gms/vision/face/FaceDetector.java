// Stand-in for the vision library's face detector. The detector lives in Google Play Services,
// which these machines lack, so detect() finds no face, as the real one does when its detector is
// not available.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    public static final int ALL_LANDMARKS = 1;

    private FaceDetector() {
    }

    public SparseArray<Face> detect(Frame frame) {
        return new SparseArray<>();
    }

    public void release() {
    }

    /**
     * Settings are dropped here; the real detector applies them.
     */
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
