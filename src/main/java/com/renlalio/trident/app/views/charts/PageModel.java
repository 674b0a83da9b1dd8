/*
 * An immutable ChartModel value that holds two day counts and uses both in equals, hashCode and
 * toString. Neither count is checked, so available may exceed requested and either one may be zero
 * or negative.
 */
package com.renlalio.trident.app.views.charts;

/**
 * Holds the days of data requested and the days of data available.
 */
public final class PageModel implements ChartModel {
    private final int daysOfDataRequested;
    private final int daysOfDataAvailable;

    public PageModel(int daysOfDataRequested, int daysOfDataAvailable) {
        this.daysOfDataRequested = daysOfDataRequested;
        this.daysOfDataAvailable = daysOfDataAvailable;
    }

    public final int getDaysOfDataAvailable() {
        return this.daysOfDataAvailable;
    }

    public final int getDaysOfDataRequested() {
        return this.daysOfDataRequested;
    }

    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof PageModel)) {
            return false;
        } else {
            PageModel model = (PageModel)other;
            // The requested count is compared first; available is checked only when the requested
            // counts match.
            if(this.daysOfDataRequested != model.daysOfDataRequested) {
                return false;
            } else {
                return this.daysOfDataAvailable == model.daysOfDataAvailable;
            }
        }
    }

    public int hashCode() {
        // For example, requested 7 and available 3 give 7 * 31 + 3 = 220, while requested 3 and
        // available 7 give 100. Swapped counts therefore usually hash differently.
        return Integer.hashCode(this.daysOfDataRequested) * 31 + Integer.hashCode(this.daysOfDataAvailable);
    }

    public String toString() {
        return "PageModel(daysOfDataRequested=" + this.daysOfDataRequested + ", daysOfDataAvailable=" + this.daysOfDataAvailable + ")";
    }
}
