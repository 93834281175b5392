// Stand-in for the vision library's face landmark: a point on a detected face, in image pixels.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Landmark {
    private final PointF position;

    public Landmark(PointF position) {
        this.position = position;
    }

    public PointF getPosition() {
        return position;
    }
}
