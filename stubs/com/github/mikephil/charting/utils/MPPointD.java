/*
 * Stand-in for MPAndroidChart's MPPointD (the chart library is not served by Maven Central):
 * a double point returned by Transformer.getPixelForValues.
 */
package com.github.mikephil.charting.utils;

public class MPPointD {
    public double x;
    public double y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
