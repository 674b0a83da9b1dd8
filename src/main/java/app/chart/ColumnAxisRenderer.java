/*
 * Builds a horizontal-bar-chart x-axis renderer for a ColumnChart, wiring in the chart's viewport
 * handler, x axis and left-axis transformer.
 */
package app.chart;

import com.renlalio.trident.app.ui.widget.mpchart.ColumnChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart;

public class ColumnAxisRenderer extends XAxisRendererHorizontalBarChart {
    public ColumnAxisRenderer(ColumnChart c) {
        super(c.getViewPortHandler(), c.getXAxis(), c.getTransformer(YAxis.AxisDependency.LEFT), c);
    }
}
