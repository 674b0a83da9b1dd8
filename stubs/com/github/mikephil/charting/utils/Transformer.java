/*
 * Stand-in for MPAndroidChart's Transformer (the chart library is not served by Maven Central):
 * maps chart values to pixels inside the view port. The first coordinate runs left to right
 * over the content width, the second bottom to top over the content height (top to bottom when
 * the axis is inverted). A horizontal bar chart passes the y range as the first coordinate.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.Path;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    private float mMinA = 0f;
    private float mMinB = 0f;
    private float mScaleA = 1f;
    private float mScaleB = 1f;
    private boolean mInverted = false;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    private static float scale(float length, float range) {
        float s = length / range;
        return Float.isInfinite(s) || Float.isNaN(s) ? 0f : s;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        mMinA = xChartMin;
        mMinB = yChartMin;
        mScaleA = scale(mViewPortHandler.contentWidth(), deltaX);
        mScaleB = scale(mViewPortHandler.contentHeight(), deltaY);
    }

    public void prepareMatrixOffset(boolean inverted) {
        mInverted = inverted;
    }

    private float pixelA(float a) {
        return mViewPortHandler.contentLeft() + (a - mMinA) * mScaleA;
    }

    private float pixelB(float b) {
        return mInverted
                ? mViewPortHandler.contentTop() + (b - mMinB) * mScaleB
                : mViewPortHandler.contentBottom() - (b - mMinB) * mScaleB;
    }

    /** Converts value pairs (a0, b0, a1, b1, ...) to pixels in place. */
    public void pointValuesToPixel(float[] pts) {
        // Values map straight onto the content rectangle; MPAndroidChart also applies the view
        // port's touch matrix, so zoom and drag have no effect here.
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = pixelA(pts[i]);
            pts[i + 1] = pixelB(pts[i + 1]);
        }
    }

    public void pathValueToPixel(Path path) {
        Matrix m = new Matrix();
        m.setTranslate(-mMinA, -mMinB);
        m.postScale(mScaleA, mInverted ? mScaleB : -mScaleB);
        m.postTranslate(mViewPortHandler.contentLeft(),
                mInverted ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom());
        path.transform(m);
    }

    public MPPointD getPixelForValues(float x, float y) {
        return new MPPointD(pixelA(x), pixelB(y));
    }

    /** Pixel pairs of the entries from..to (inclusive) of a line data set. */
    public float[] generateTransformedValuesLine(ILineDataSet data, float phaseX, float phaseY, int from, int to) {
        int count = Math.max(0, (int) ((to - from) * phaseX) + 1);
        // A new array on each call, while MPAndroidChart reuses one buffer whose contents the next
        // call overwrites.
        float[] pts = new float[count * 2];
        for (int j = 0; j < count; j++) {
            Entry e = data.getEntryForIndex(j + from);
            if (e != null) {
                pts[j * 2] = e.getX();
                pts[j * 2 + 1] = e.getY() * phaseY;
            }
        }
        pointValuesToPixel(pts);
        return pts;
    }
}
