/*
 * Chart value formatter that labels a point with its AverageGlucoseElement's title, and with an
 * empty string otherwise.
 */
package app.chart.format;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public final class ChartLabelFormatter implements IValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        AverageGlucoseElement defaultElement;
        Object data = entry != null ? entry.getData() : null;
        if (data instanceof AverageGlucoseElement) {
            defaultElement = (AverageGlucoseElement) data;
        } else {
            defaultElement = null;
        }
        // A null entry, data of another type, or a y of zero or below all yield "", so such points
        // show no label; e.g. y = 0.0 hides the title while y = 0.1 shows it.
        return (defaultElement != null && defaultElement.getY() > 0.0d) ? defaultElement.getTitle() : "";
    }
}
