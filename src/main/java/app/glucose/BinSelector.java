/*
 * Contract for choosing a bin index for the record at position i.
 */
package app.glucose;

import java.util.List;

import app.glucose2.GlucoseRecord;

public interface BinSelector {
    int findBinIndex(List<? extends GlucoseRecord> list, int i);
}
