/*
 * Mutable pair of float coordinates; both start at zero and are set separately.
 */
package com.km.airbrush.util;

public class FloatPoint {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
