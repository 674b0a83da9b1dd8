/*
 * Formats chart point values as rounded whole numbers with an optional unit suffix, using a
 * NumberFormat built for the default locale. NO_ZEROS and WITH_ZEROS are shared instances with no
 * units.
 */
package chart;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.NumberFormat;
import java.util.Locale;

public class UnitFormatter implements IValueFormatter {
    private static final String BLANK = "";
    private NumberFormat nf;
    private boolean showZeros = false;
    private String units = BLANK;
    public static final UnitFormatter NO_ZEROS = new UnitFormatter(false);
    public static final UnitFormatter WITH_ZEROS = new UnitFormatter(true);

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                    ViewPortHandler viewPortHandler) {
        String s = BLANK;
        StringBuilder sb = new StringBuilder();
        sb.append(s);
        // When showZeros is false, zero and negative values give an empty string; otherwise 1234.6
        // is rounded to 1235 and shown as "1,235" plus units in an English locale.
        if (value > 0.0f || this.showZeros) {
            s = this.nf.format((long) Math.round(value)) + this.units;
        }
        sb.append(s);
        return sb.toString();
    }

    public UnitFormatter(boolean showZeros) {
        this.showZeros = showZeros;
    }

    public UnitFormatter(boolean showZeros, String units) {
        this.showZeros = showZeros;
        this.units = units;
    }

    {
        // This instance initializer runs before either constructor body, so nf is set for every
        // instance and keeps the locale current when the instance was created.
        this.nf = NumberFormat.getInstance(Locale.getDefault());
    }
}
