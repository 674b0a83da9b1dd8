/*
 * Stand-in for MPAndroidChart's Entry (the chart library is not served by Maven Central): one
 * point (x, y) of a data set.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry extends BaseEntry {
    private float x;

    public Entry(float x, float y) {
        super(y, null, null);
        this.x = x;
    }

    public Entry(float x, float y, Object data) {
        super(y, null, data);
        this.x = x;
    }

    public Entry(float x, float y, Drawable icon, Object data) {
        super(y, icon, data);
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }
}
