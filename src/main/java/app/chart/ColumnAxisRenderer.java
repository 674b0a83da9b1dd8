package app.chart;

import com.renlalio.trident.app.ui.widget.mpchart.ColumnChart;
import com.github.mikephil.charting.components.i_2;
import com.github.mikephil.charting.renderer.r_2;

public class ColumnAxisRenderer extends r_2 {
    public ColumnAxisRenderer(ColumnChart c) {
        // Unlike TimeAxisRenderer, the chart itself is also passed to the base renderer.
        super(c.getViewPortHandler(), c.getXAxis(), c.a(i_2.a_2.LEFT), c);
    }
}
