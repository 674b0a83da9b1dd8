/*
 * Stand-in for MPAndroidChart's BarBuffer (the chart library is not served by Maven Central):
 * four floats per bar, left, top, right, bottom, in values; the renderer turns them into pixels.
 * For a horizontal bar chart the first coordinate is the y value and the second the x value.
 */
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer {
    public final float[] buffer;

    public BarBuffer(int size) {
        buffer = new float[size];
    }

    /**
     * Stacked entries and inverted axes are ignored here. MPAndroidChart's buffers split a stacked
     * entry into one bar per value and swap the bar ends when the axis is inverted.
     */
    public void feed(IBarDataSet data, float barWidth, float phaseY, boolean horizontal) {
        float half = barWidth / 2f;
        for (int i = 0; i < data.getEntryCount() && i * 4 + 3 < buffer.length; i++) {
            BarEntry e = data.getEntryForIndex(i);
            float y = e.getY() * phaseY;
            int j = i * 4;
            if (horizontal) {
                buffer[j] = Math.min(y, 0f);
                buffer[j + 1] = e.getX() + half;
                buffer[j + 2] = Math.max(y, 0f);
                buffer[j + 3] = e.getX() - half;
            } else {
                buffer[j] = e.getX() - half;
                buffer[j + 1] = Math.max(y, 0f);
                buffer[j + 2] = e.getX() + half;
                buffer[j + 3] = Math.min(y, 0f);
            }
        }
    }
}
