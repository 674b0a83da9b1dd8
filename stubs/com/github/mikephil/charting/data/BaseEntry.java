/*
 * Stand-in for MPAndroidChart's BaseEntry (the chart library is not served by Maven Central): a
 * y value with an optional icon and data object.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public abstract class BaseEntry {
    /**
     * Here y, icon and data are fixed at construction; the library's BaseEntry has setters for
     * them.
     */
    private final float y;
    private final Object mData;
    private final Drawable mIcon;

    public BaseEntry(float y, Drawable icon, Object data) {
        this.y = y;
        mIcon = icon;
        mData = data;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return mData;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
