/*
 * Stand-in for MPAndroidChart's BarEntry (the chart library is not served by Maven Central): one
 * bar. The app builds only single-value bars, so the stacked values stay null.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    /**
     * No constructor sets mYVals, so bars never stack, unlike the library's BarEntry.
     */
    private float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }

    /** The stacked values, or null for a single-value bar. */
    public float[] getYVals() {
        return mYVals;
    }

    /** Sum of the negative stacked values, as a positive number. */
    public float getNegativeSum() {
        float sum = 0f;
        if (mYVals != null) {
            for (float v : mYVals) {
                if (v < 0f) {
                    sum += -v;
                }
            }
        }
        return sum;
    }
}
