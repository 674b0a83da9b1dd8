/*
 * Stand-in for MPAndroidChart's XAxis (the chart library is not served by Maven Central).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /** Size of the longest label in pixels, set by the renderer. */
    public int mLabelWidth = 1;
    public int mLabelHeight = 1;

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private boolean mAvoidFirstLastClipping = false;

    public enum XAxisPosition {
        TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    /** Keeps the first and last label inside the chart instead of centring them on their tick. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        mAvoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return mAvoidFirstLastClipping;
    }
}
