/*
 * Stand-in for MPAndroidChart's ChartAnimator (the chart library is not served by Maven
 * Central): no animation runs, so both phases stay at 1.
 */
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getPhaseY() {
        return mPhaseY;
    }
}
