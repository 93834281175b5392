package com.km.airbrush.bean;

import android.graphics.Rect;

public class FindRegion {

    /**
     * Returns the smallest integer rectangle holding every x,y pair of xy: floor of the minimum,
     * ceil of the maximum. An array without a full pair gives an empty rectangle.
     */
    public static Rect getBoundingRect(float[] xy) {
        if (xy.length < 2) {
            return new Rect();
        }
        float minX = xy[0];
        float maxX = xy[0];
        float minY = xy[1];
        float maxY = xy[1];
        // The i + 1 < length test ignores a trailing odd value, so only full pairs count.
        for (int i = 2; i + 1 < xy.length; i += 2) {
            minX = Math.min(minX, xy[i]);
            maxX = Math.max(maxX, xy[i]);
            minY = Math.min(minY, xy[i + 1]);
            maxY = Math.max(maxY, xy[i + 1]);
        }
        // Example: x values from 1.2 to 3.7 give left 1 and right 4.
        return new Rect((int) Math.floor(minX), (int) Math.floor(minY),
                (int) Math.ceil(maxX), (int) Math.ceil(maxY));
    }
}
