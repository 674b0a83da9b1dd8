/*
 * Collects the readings that fall into one hour of the day and tracks on which calendar days they
 * occurred, so the bin can tell whether that hour is covered often enough across days.
 */
package com.renlalio.trident.app.ui.widget.mpchart.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import app.glucose2.GlucoseRecord;

public class DailyBin {

    private static final int MINIMUM_POINTS_PER_DAY_AVERAGE = 2;

    private final int minimumDaysOfData;
    private final List<Double> values = new ArrayList<>();
    private final Set<LocalDate> uniqueDates = new HashSet<>();

    public DailyBin(int minimumDaysOfData) {
        this.minimumDaysOfData = minimumDaysOfData;
    }

    public void addReading(GlucoseRecord r) {
        addValue(r.getGlucoseValueMgdL());
        DateTime current = new DateTime(r.getTimestampLocal().getTime() + 30 * 60);
        LocalDate flooredDay = current.withTimeAtStartOfDay().toLocalDate();
        uniqueDates.add(flooredDay);
        this.sum += r.getGlucoseValueMgdL();
    }

    public void addValue(double value) {
        this.values.add(value);
        Collections.sort(values);
    }

    double sum;

    public boolean isEligible() {
        // Needs readings on at least minimumDaysOfData distinct days and at least two readings per
        // required day; with 5 days, that means 5 dates and 10 values.
        return uniqueDates.size() >= minimumDaysOfData && values.size() >= minimumDaysOfData * MINIMUM_POINTS_PER_DAY_AVERAGE;
    }
}
