/*
 * Stand-in for MPAndroidChart's BarLineScatterCandleBubbleRenderer (the chart library is not
 * served by Maven Central): holds XBounds, the index range of a data set inside the visible x
 * range.
 */
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Gives bar and line renderers the shared XBounds. Line drawing recomputes it per data set before
 * walking entries min through min + range.
 */
public abstract class BarLineScatterCandleBubbleRenderer extends DataRenderer {
    protected XBounds mXBounds = new XBounds();

    public BarLineScatterCandleBubbleRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    /** Index range [min, max] of the entries to draw, range = max - min (scaled by phaseX). */
    public class XBounds {
        public int min;
        public int max;
        public int range;

        /**
         * From the last entry at or before the lowest visible x to the first entry at or after the
         * highest visible x, so lines run on to the edges. Entries are taken as sorted by x.
         */
        public void set(BarLineScatterCandleBubbleDataProvider chart, IDataSet<?> dataSet) {
            float low = chart.getLowestVisibleX();
            float high = chart.getHighestVisibleX();
            int count = dataSet.getEntryCount();
            int from = 0;
            int to = count - 1;
            for (int i = 0; i < count; i++) {
                float x = dataSet.getEntryForIndex(i).getX();
                if (x <= low) {
                    from = i;
                }
                if (x >= high) {
                    to = i;
                    break;
                }
            }
            min = Math.max(0, from);
            max = Math.max(min, to);
            range = (int) ((max - min) * mAnimator.getPhaseX());
        }
    }
}
