/*
 * Splits glucose readings into 24 DailyBin objects by hour of day, rounded to the nearest hour,
 * and records how many calendar days lie between the earliest and latest reading dates. Each
 * distributeReadings call clears and rebuilds all bins.
 */
package com.renlalio.trident.app.ui.widget.mpchart.model;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import app.glucose2.GlucoseRecord;

public class HourlyBins extends ArrayList<DailyBin> {

    private static final int HOURS = 24;

    private final int minimumNumberOfDaysRequired;

    public HourlyBins(int minimumNumberOfDaysRequired) {
        super(HOURS);
        this.minimumNumberOfDaysRequired = minimumNumberOfDaysRequired;
    }

    private int totalDayCount;

    @Override
    public DailyBin get(int index) {
        // The index wraps modulo 24, so a time of 23:30 or later, rounded up to 24, lands in bin
        // 0.
        return super.get(index % HOURS);
    }

   public void distributeReadings(List<GlucoseRecord> rawData) {
        this.clear();
        for (int i = 0; i < HOURS; ++i) this.add(new DailyBin(minimumNumberOfDaysRequired));
        // Start and end dates are seeded from the first and last readings, and the loop widens
        // them when a reading lies outside; an empty list fails here.
        LocalDate leastRecentDate = new DateTime(rawData.get(0).getTimestampLocal().getTime()).toLocalDate();
        LocalDate mostRecentDate = new DateTime(rawData.get(rawData.size()-1).getTimestampLocal().getTime()).toLocalDate();
        for (GlucoseRecord r : rawData) {
            DateTime current = new DateTime(r.getTimestampLocal());
            get(current.getHourOfDay() + (current.getMinuteOfHour() >= 30 ? 1 : 0)).addReading(r);
            LocalDate currentLocal = current.toLocalDate();
            if (currentLocal.isBefore(leastRecentDate)) {
                leastRecentDate = currentLocal;
            } else if (currentLocal.isAfter(mostRecentDate)) {
                mostRecentDate = currentLocal;
            }
        }
        totalDayCount = 1 + Days.daysBetween(leastRecentDate, mostRecentDate).getDays();
    }

}
