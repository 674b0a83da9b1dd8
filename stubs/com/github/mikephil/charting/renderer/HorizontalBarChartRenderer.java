/*
 * Stand-in for MPAndroidChart's HorizontalBarChartRenderer (the chart library is not served by
 * Maven Central): bars run from zero to their value along the horizontal, values are written
 * beside the bar ends.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Reuses the bar drawing with horizontal buffers and writes values left-aligned beside the bar
 * ends.
 */
public class HorizontalBarChartRenderer extends BarChartRenderer {

    public HorizontalBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        mValuePaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }

    @Override
    public void drawValues(Canvas c) {
        if (!isDrawingValuesAllowed(mChart)) {
            return;
        }
        BarData barData = mChart.getBarData();
        float offset = Utils.convertDpToPixel(5f);
        boolean above = mChart.isDrawValueAboveBarEnabled();
        for (int i = 0; i < barData.getDataSetCount() && i < mBarBuffers.length; i++) {
            IBarDataSet dataSet = barData.getDataSetByIndex(i);
            if (!shouldDrawValues(dataSet) || !dataSet.isDrawValuesEnabled()) {
                continue;
            }
            applyValueTextStyle(dataSet);
            float halfTextHeight = Utils.calcTextHeight(mValuePaint, "10") / 2f;
            IValueFormatter formatter = dataSet.getValueFormatter();
            float[] buffer = mBarBuffers[i].buffer;
            for (int j = 0; j < buffer.length; j += 4) {
                float y = (buffer[j + 1] + buffer[j + 3]) / 2f;
                if (!mViewPortHandler.isInBoundsY(y)) {
                    continue;
                }
                BarEntry entry = dataSet.getEntryForIndex(j / 4);
                String text = formatter.getFormattedValue(entry.getY(), entry, i, mViewPortHandler);
                float width = Utils.calcTextWidth(mValuePaint, text);
                // An inverted axis does not swap the sides here. The library swaps the positive
                // and negative offsets for an inverted axis.
                float x = entry.getY() >= 0
                        ? buffer[j + 2] + (above ? offset : -(width + offset))
                        : buffer[j] + (above ? -(width + offset) : offset);
                drawValue(c, text, x, y + halfTextHeight, dataSet.getValueTextColor(j / 4));
            }
        }
    }
}
