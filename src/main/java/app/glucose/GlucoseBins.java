/*
 * Sorts glucose readings into range bins, turns the counts into whole percentages that add up to
 * 100, and supplies one color for each bin. The standard layout has five bins; the custom layout
 * has six, with an extra below-target bin. The custom classifier is used only when custom bins are
 * on and the configured range minimum is not 70. The thresholds 54, 70 and 250 are fixed, and the
 * in-range bounds come from the shared GlucoseSettings singleton.
 */
package app.glucose;

import android.content.Context;

import com.freestylelibre3.app.de.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.glucose2.GlucoseRecord;

import app.glucose3.GlucoseNumberFormat;
import app.glucose3.GlucoseSettings;

public class GlucoseBins {
    /**
     * These index constants match classifyCustomBin's return values; the STANDARD_ ones match
     * classifyStandardBin's.
     */
    public static final int CUSTOM_BIN_ABOVE_TARGET = 4;
    public static final int CUSTOM_BIN_BELOW_TARGET = 2;
    private static final int CUSTOM_BIN_COUNT = 6;
    public static final int CUSTOM_BIN_HIGH = 5;
    public static final int CUSTOM_BIN_LOW = 1;
    public static final int CUSTOM_BIN_NORMAL = 3;
    public static final int CUSTOM_BIN_VERY_LOW = 0;
    public static final int STANDARD_BIN_ABOVE_TARGET = 3;
    private static final int STANDARD_BIN_COUNT = 5;
    public static final int STANDARD_BIN_HIGH = 4;
    public static final int STANDARD_BIN_LOW = 1;
    public static final int STANDARD_BIN_NORMAL = 2;
    public static final int STANDARD_BIN_VERY_LOW = 0;
    private static final String TAG = "l1.e";

    /**
     * Tests thresholds from the lowest upward, and the first match wins; both sides of each
     * comparison go through roundToPrecision. Example with a target of 80 to 160: 75 passes the 54
     * and 70 tests but is below 80, so it gets 2; 200 gets 4; 260 gets 5.
     */
    private static int classifyCustomBin(double glucose) {
        GlucoseNumberFormat guc_format = new GlucoseNumberFormat();
        Double rv_glucose = guc_format.roundToPrecision(glucose);
        GlucoseSettings gs = GlucoseSettings.INSTANCE;
        double targetMin = gs.getMinGlucoseRangeMg();
        double targetMax = gs.getMaxGlucoseRangeMg();
        if (rv_glucose < guc_format.roundToPrecision(54.0)) {
            return 0;
        }
        if (rv_glucose < guc_format.roundToPrecision(70.0)) {
            return 1;
        }
        // With a minimum of 70, any reading below it has already returned 1, so this check only
        // repeats the caller's selection rule.
        if (rv_glucose < guc_format.roundToPrecision(targetMin) && GlucoseSettings.INSTANCE.getMinGlucoseRangeMg() != 70) {
            return 2;
        }
        if (rv_glucose <= guc_format.roundToPrecision(targetMax)) {
            return 3;
        }
        return rv_glucose <= guc_format.roundToPrecision(250.0d) ? 4 : 5;
    }

    /**
     * The normal bin's upper bound is the configured maximum when isCustomBins is true, else 180.
     * With 180, a reading of 180 still gets 2 because the test is inclusive, 181 gets 3 and 251
     * gets 4.
     */
    private static int classifyStandardBin(double glucose, boolean isCustomBins) {
        GlucoseNumberFormat guc_format = new GlucoseNumberFormat();
        Double rv_glucose = guc_format.roundToPrecision(glucose);
        GlucoseSettings gs = GlucoseSettings.INSTANCE;
        gs.getMinGlucoseRangeMg();
        double rv_glucose2 = isCustomBins ? gs.getMaxGlucoseRangeMg() : 180.0;
        if (rv_glucose < guc_format.roundToPrecision(54.0)) {
            return 0;
        }
        if (rv_glucose < guc_format.roundToPrecision(70.0)) {
            return 1;
        }
        if (rv_glucose <= guc_format.roundToPrecision(rv_glucose2)) {
            return 2;
        }
        return rv_glucose <= guc_format.roundToPrecision(250.0d) ? 3 : 4;
    }

    /**
     * Iterates the records once, putting each historic glucose value into a bin, then rounds each
     * share to a whole percent. With isCustomBins true and a minimum of 70, the standard
     * classifier runs, so only slots 0 to 4 of the six are filled and slot 5 stays 0.
     */
    public static int[] computeBinPercentages(Iterable<GlucoseRecord> records, boolean isCustomBins) {
        int[] binPercentages;
        int[] binCounts;
        int binCount;
        int totalRecordCount = 0;
        if (isCustomBins) {
            binCount = 6;
        } else {
            binCount = 5;
        }
        binCounts = new int[binCount];
        Iterator<GlucoseRecord> it = records.iterator();
        while (it.hasNext()) {
            double glucoseMgDl = it.next().getHistoricGlucose();
            int selectedBinIndex = (!isCustomBins || GlucoseSettings.INSTANCE.getMinGlucoseRangeMg() == 70) ? classifyStandardBin(glucoseMgDl, isCustomBins) : classifyCustomBin(glucoseMgDl);
            binCounts[selectedBinIndex] = binCounts[selectedBinIndex] + 1;
            totalRecordCount++;
        }
        binPercentages = new int[binCount];
        // Example: three records in bins 0, 2 and 3 give 33 each, 99 in total. The tie rule picks
        // bin 3, which becomes 34.
        for (int i = 0; i < binCount; i++) {
            binPercentages[i] = totalRecordCount != 0 ? Math.round((binCounts[i] * 100.0f) / totalRecordCount) : 0;
        }
        // On a tie the later index wins, because the max is updated before the equality test. With
        // no records no remainder is added and every bin stays 0.
        int cur_binmaxpercent = -1;
        int cur_totalpercent = 0;
        int maxBinIndex = -1;
        for (int i = 0; i < binCount; i++) {
            cur_totalpercent += binPercentages[i];
            cur_binmaxpercent = Math.max(cur_binmaxpercent, binPercentages[i]);
            if (cur_binmaxpercent == binPercentages[i]) {
                maxBinIndex = i;
            }
        }
        // The rounding remainder goes to the largest bin so the percentages add up to 100
        // The remainder is negative when rounding overshoots, for example 17+17+67=101.
        binPercentages[maxBinIndex] = binPercentages[maxBinIndex] + (totalRecordCount != 0 ? 100 - cur_totalpercent : 0);
        return binPercentages;
    }

    /**
     * Colors follow bin index order and use the same custom-versus-standard test as
     * computeBinPercentages. The six-entry custom list uses the warn color for both below and
     * above target.
     */
    public static List<Integer> getBinColors(Context context, boolean isCustomBins) {
        List<Integer> curlist_glucbincolors_final = new ArrayList<>();
        if (isCustomBins && GlucoseSettings.INSTANCE.getMinGlucoseRangeMg() != 70) {
            curlist_glucbincolors_final.add(Integer.valueOf(context.getResources().getColor(R.color.theme_glucose_very_low)));
            curlist_glucbincolors_final.add(Integer.valueOf(context.getResources().getColor(R.color.theme_glucose_low)));
            curlist_glucbincolors_final.add(Integer.valueOf(context.getResources().getColor(R.color.theme_glucose_warn)));
            curlist_glucbincolors_final.add(Integer.valueOf(context.getResources().getColor(R.color.theme_glucose_ok)));
            curlist_glucbincolors_final.add(Integer.valueOf(context.getResources().getColor(R.color.theme_glucose_warn)));
            curlist_glucbincolors_final.add(Integer.valueOf(context.getResources().getColor(R.color.theme_glucose_high)));
        } else {
            curlist_glucbincolors_final.add(Integer.valueOf(context.getResources().getColor(R.color.theme_glucose_very_low)));
            curlist_glucbincolors_final.add(Integer.valueOf(context.getResources().getColor(R.color.theme_glucose_low)));
            curlist_glucbincolors_final.add(Integer.valueOf(context.getResources().getColor(R.color.theme_glucose_ok)));
            curlist_glucbincolors_final.add(Integer.valueOf(context.getResources().getColor(R.color.theme_glucose_warn)));
            curlist_glucbincolors_final.add(Integer.valueOf(context.getResources().getColor(R.color.theme_glucose_high)));
        }
        return curlist_glucbincolors_final;
    }
}
