/*
 * Works out the time window for loading stored data from an optional start, an optional end and a
 * length, shaped by bit flags passed as extKey. The constructor fills in whichever boundary is
 * missing, optionally snaps boundaries to whole days, and then derives three pairs of times. The
 * perceived times are the window itself. The historic-loading times are the same window widened by
 * 30 minutes on each side whose flag is set. The real-time times equal the perceived ones. Every
 * getter passes its value through toRangeZone, so all results share the zone chosen by zoneMode.
 */
package com.renlalio.trident.app.stats;

import com.renlalio.trident.app.util.TimeProvider;

import app.glucose3.TimestampType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

public class DataLoadRange {
    /**
     * Bit flags meant to be combined into extKey and tested with &. USE_EXTENDED is 2 + 4 = 6,
     * which sets both padding bits. USE_TIME_AS_GIVEN is 0 and sets no bits.
     */
    public static final int USE_TIME_AS_GIVEN = 0;
    public static final int USE_WHOLE_DAYS = 1;
    public static final int USE_EXTENDED_START = 2;
    public static final int USE_EXTENDED_END = 4;
    public static final int USE_EXTENDED = USE_EXTENDED_START + USE_EXTENDED_END;

    private enum LoadRangeBoundary {
        START,
        END
    }

    private enum LoadRangeAnchor {
        FROM_START,
        FROM_END
    }

    /**
     * These are day lengths as Periods. computeBoundary uses NO_TIME and ONE_DAY as its rounding
     * step.
     */
    protected static final Period NO_TIME = Period.days(0);
    protected static final Period ONE_DAY = Period.days(1);
    protected static final Period ONE_WEEK = Period.days(7);
    protected static final Period TWO_WEEKS = Period.days(14);
    protected static final Period THIRTY_DAYS = Period.days(30);
    protected static final Period NINETY_DAYS = Period.days(90);

    private DateTime historicDataLoadingEndTime;
    private DateTime perceivedEndTime;
    private DateTime realTimeDataLoadingEndTime;
    private DateTime perceivedStartTime;
    private DateTime historicDataLoadingStartTime;
    private DateTime realTimeDataLoadingStartTime;
    public final Period daysToLoad;

    private TimezoneMode zoneMode = TimezoneMode.UTC_AS_LOCAL;

    /**
     * When both start and end are null, the constructor ignores every argument and uses the 24
     * hours up to now. With extKey 2, the end stays as given, the start becomes end minus 24
     * hours, and the historic start is 30 minutes earlier still. daysToLoad is only used when
     * exactly one of start and end is given. A null zoneMode behaves like any mode other than
     * LOCAL.
     */
    public DataLoadRange(DateTime start, DateTime end, Period daysToLoad, int extKey, TimezoneMode zoneMode) {
        if ((start == null) && (end == null)) {
            // default is the last 24 hours up to now
            end = new DateTime(TimeProvider.Companion.now());
            daysToLoad = Period.hours(24);
            zoneMode = TimezoneMode.UTC_AS_LOCAL;
            extKey = USE_EXTENDED_START;
        }

        // Rounding happens before the missing side is filled in. A computed boundary then replaces
        // the null that applyBoundary returned for the absent argument.
        perceivedStartTime = applyBoundary(start, extKey, LoadRangeBoundary.START);
        perceivedEndTime = applyBoundary(end, extKey, LoadRangeBoundary.END);

        this.daysToLoad = daysToLoad;

        // computeBoundary is anchored on the raw argument, not on the rounded perceived value. For
        // example, take USE_WHOLE_DAYS with an end at 14:00 and a length of 7 days. The start
        // becomes 14:00 six days earlier (minus 7 days, plus 1), and is then snapped to midnight,
        // so the window covers 7 calendar days including the end day.
        if ((end != null) && (start == null) && (daysToLoad != null)) {
            perceivedStartTime = computeBoundary(end, daysToLoad, extKey, LoadRangeAnchor.FROM_END);
        } else if (((end == null) && (start != null) && (daysToLoad != null))) {
            perceivedEndTime = computeBoundary(start, daysToLoad, extKey, LoadRangeAnchor.FROM_START);
        }

        if (perceivedEndTime != null) {
            // The 30-minute padding applies only to the historic pair. The real-time pair below
            // keeps the unpadded perceived times.
            historicDataLoadingEndTime = perceivedEndTime.plusMinutes ( (extKey & USE_EXTENDED_END) > 0 ? 30 : 0);
        }

        if (perceivedStartTime != null) {
            historicDataLoadingStartTime = perceivedStartTime.minusMinutes ( (extKey & USE_EXTENDED_START) > 0 ? 30 : 0);
        }

        realTimeDataLoadingEndTime = perceivedEndTime;
        realTimeDataLoadingStartTime = perceivedStartTime;

        this.zoneMode = zoneMode;
    }

    /**
     * Snapping happens only when the USE_WHOLE_DAYS bit is set and the boundary is not null. A
     * START boundary moves to the beginning of its day. Any other boundary moves to 23:59:59.999
     * of the same day.
     */
    private DateTime applyBoundary(DateTime boundary, int key, LoadRangeBoundary loadRangeBoundary) {
        if ((boundary != null) && ((key & USE_WHOLE_DAYS) > 0)) {
            switch(loadRangeBoundary) {
                case START:
                    boundary = boundary.withTimeAtStartOfDay();
                    break;
                default:
                    boundary = boundary.withTime(23, 59, 59, 999);
                    break;
            }
        }
        return boundary;
    }

    private DateTime computeBoundary(DateTime anchor, Period delta, int key, LoadRangeAnchor loadRangeAnchor) {
        DateTime boundary;
        // With whole days, one day is taken back off the length. The first and last days then both
        // count as full days, so a 7-day length spans seven dates rather than eight.
        Period round = ( (key & USE_WHOLE_DAYS) > 0) ? ONE_DAY : NO_TIME;
        LoadRangeBoundary loadRangeBoundary;

        switch (loadRangeAnchor) {
            case FROM_END:
                // The start is clamped so it never passes the anchor. This happens when the length
                // is shorter than the rounding day, for example a zero Period: end minus 0 plus 1
                // day would fall after end.
                boundary = anchor.minus(delta).plus(round);
                loadRangeBoundary = LoadRangeBoundary.START;

                // loadRange start cannot be after this
                if (boundary.isAfter(anchor)) {
                    boundary = anchor;
                }
                break;

            default:
                loadRangeBoundary = LoadRangeBoundary.END;
                // This mirrors the case above. A short length would put end minus one day before
                // the start, so the end is clamped to the start before it is snapped to
                // 23:59:59.999.
                boundary = anchor.plus(delta).minus(round);

                if (anchor.isAfter(boundary)) {
                    boundary = anchor;
                }
                break;
        }
        return applyBoundary(boundary, key, loadRangeBoundary);
    }

    /**
     * Any mode other than LOCAL converts the time to the UTC zone. The instant stays the same and
     * only the zone changes, while LOCAL returns the value unchanged.
     */
    private DateTime toRangeZone(DateTime ref)
    {
        return (zoneMode != TimezoneMode.LOCAL) ? ref.withZone(DateTimeZone.UTC) : ref;
    }

    public DateTime getHistoricDataLoadingEndTime() {
        return toRangeZone(historicDataLoadingEndTime);
    }

    public DateTime getHistoricDataLoadingStartTime() {
        return toRangeZone(historicDataLoadingStartTime);
    }

    public DateTime getPerceivedEndTime() {
        return toRangeZone(perceivedEndTime);
    }

    public DateTime getPerceivedStartTime() {
        return toRangeZone(perceivedStartTime);
    }

    public DateTime getRealTimeDataLoadingEndTime() {
        return toRangeZone(realTimeDataLoadingEndTime);
    }

    public DateTime getRealTimeDataLoadingStartTime() {
        return toRangeZone(realTimeDataLoadingStartTime);
    }

    /**
     * This uses the same LOCAL test as toRangeZone, so the reported timestamp type always matches
     * the zone of the getter results.
     */
    public TimestampType getZoneKind() {
        return (zoneMode != TimezoneMode.LOCAL) ? TimestampType.UTC : TimestampType.LOCAL;
    }
}
