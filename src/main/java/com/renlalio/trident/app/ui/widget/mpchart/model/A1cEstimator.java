/*
 * Estimates an A1C value from glucose readings, but only when the readings cover enough hours of
 * the day. Readings are first spread over 24 hourly bins, and when at least 20 bins are eligible,
 * linear formulas are applied to the mean of all readings. The bins are shared by both public
 * methods and refilled on every call, so each call replaces the previous distribution.
 */
package com.renlalio.trident.app.ui.widget.mpchart.model;

import androidx.core.util.Pair;

import java.util.List;

import app.glucose2.GlucoseRecord;
import app.units.GlucoseUnit;
import app.numbers.NumberRounding;

public class A1cEstimator {
    //min number of hourly bins with enough data to show the estimated a1c
    private static final int MIN_READING_COUNT = 20;
    private static final int ROUND_TO_ONE_DECIMAL_PLACE = 1;

    //12,71 + 4,70587 * mean value in mmol/l
    private static final double A1C_MMOL_CONSTANT_1 = 12.71;
    private static final double A1C_MMOL_CONSTANT_2 = 4.70587;
    /**
     * The result is rounded to a whole number; a mean of 8.0 mmol/L gives 12.71 + 37.65 = 50.36,
     * returned as 50.
     */
    private double toMmolA1c(double d1) {
        return Math.round(A1C_MMOL_CONSTANT_1 + A1C_MMOL_CONSTANT_2 * d1);
    }

    //3,31 + 0,02392 * mean value in mg/dl
    private static final double A1C_MGDL_CONSTANT_1 = 3.31;
    private static final double A1C_MGDL_CONSTANT_2 = 0.02392;
    /**
     * A mean of 154 mg/dL gives 3.31 + 3.68 = 6.99 before it is rounded to one decimal place.
     */
    private double toPercentA1c(double d1) {
        return roundToOneDecimal(A1C_MGDL_CONSTANT_1 + A1C_MGDL_CONSTANT_2 * d1);
    }

    private final HourlyBins binList;
    private int minimumDaysOfData = 0;

    private double meanRounded(double dsum, int size) {
            return Math.round(dsum / (double) size);
    }

    private double meanToOneDecimal(double dsum, int size) {
          return roundToOneDecimal(dsum / (double) size);
    }

    private double roundToOneDecimal(double d1) {
        return NumberRounding.round(d1, ROUND_TO_ONE_DECIMAL_PLACE);
    }

    public A1cEstimator(int minimumDaysOfData) {
        this.minimumDaysOfData = minimumDaysOfData;
        binList = new HourlyBins(minimumDaysOfData);
    }

    /**
     * @return (A1C(%),A1C(mmol/mol)). Returns null if fewer than the minimum number of hourly bins have enough data
     */
    public Pair<Double, Double> estimateA1c(List<GlucoseRecord> readings) {
        // A value below 1 is only rejected here, not at construction.
        if (this.minimumDaysOfData < 1) {
            throw new IllegalArgumentException("minimumDaysOfData must be at least 1");
        }
        if (readings == null) throw new IllegalArgumentException("readings must not be null");

        binList.distributeReadings(readings);
        int validReadingBins = 0;
        for (DailyBin b : binList) {
            validReadingBins += b.isEligible() ? 1 : 0;
        }
        if (validReadingBins < MIN_READING_COUNT) return null;
        double mmolTest = GlucoseUnit.MMOL_PER_LITER_APPROXIMATE.getConversionFactor();
        double mgdlA1c = 0.0d;
        double mmolA1c = 0.0d;
        for (GlucoseRecord r : readings) {
            double mgdlReading = r.getGlucoseValueMgdL();
            mgdlA1c += mgdlReading;
            // Each reading is converted and rounded to one decimal before it is summed, so this
            // mean can differ slightly from converting the mg/dL mean.
            mmolA1c += roundToOneDecimal(mgdlReading / mmolTest);
        }
        // The mg/dL mean is rounded to a whole number and the mmol/L mean to one decimal before
        // the formulas apply.
        return new Pair<>(toPercentA1c(meanRounded(mgdlA1c, readings.size())), toMmolA1c(meanToOneDecimal(mmolA1c, readings.size())));
    }

    public boolean hasEnoughData(List<GlucoseRecord> readings) {
        // An empty list returns false before distributing, since distributeReadings reads the
        // first and last readings.
        if (this.minimumDaysOfData < 1 || readings == null || readings.isEmpty()) return false;

        binList.distributeReadings(readings);

        int validReadingBins = 0;
        for (DailyBin b : binList) {
            validReadingBins += b.isEligible() ? 1 : 0;
        }
        return validReadingBins >= MIN_READING_COUNT;
    }
}
