/*
 * Loads glucose readings, notes and an "earlier data exists" flag for one chart range and bundles
 * them into a snapshot the stats chart draws from. createLoader starts from a single-item range
 * source and builds one query stream for each piece, putting a constant empty value in place of
 * any piece the HistoricDataScope excludes. It zips the pieces into the constructor, which sorts
 * the notes and computes maxYValue, then merges notes into realtime readings when the scope
 * allows. createLoaderLegacy follows the same path but never queries readings or the view count,
 * so only notes and the earlier-data flag come from storage.
 */
package com.renlalio.trident.app.ui.stats;

import com.renlalio.trident.app.database.GlucoseReadingRepository;
import com.renlalio.trident.app.database.managers.NotesManager;
import com.renlalio.trident.app.entities.NotesEntity;
import com.renlalio.trident.app.stats.DataLoadRange;
import com.renlalio.trident.app.stats.TimezoneMode;
import com.renlalio.trident.app.util.NoteSortUtils;
import com.renlalio.trident.app.util.NotesScanMerger;
import com.renlalio.trident.app.util.TimeProvider;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;

import org.joda.time.DateTime;

import app.glucose2.GlucoseRecord;

import app.glucose3.TimestampType;

import io.reactivex.functions.Function;

import app.combine.BooleanCombiner;

import checks.ListChecks;

public class StatsChartData {
    private static final String TAG = "com.renlalio.trident.app.ui.stats.q";
    /**
     * Chooses how the constructor orders notes: LOCAL sorts by clock date-time, any other mode by
     * UTC.
     */
    public TimezoneMode zoneMode;

    /**
     * Must be assigned before maxYValue is computed, because maxGlucoseValueInRange reads its
     * perceived start and end.
     */
    public final DataLoadRange chartTime;

    /**
     * Highest mg/dL value among readings of both lists that fall inside the perceived range, or
     * 0.0 when none do.
     */
    public final double maxYValue;
    public final SortedSet<NotesEntity> notes;
    public final boolean hasEarlierData;
    /**
     * Count of realtime readings in the realtime loading window, or 0 when the scope excludes
     * sensor usage; hasNoReadings treats a nonzero count as data even when both lists are empty.
     */
    public Integer realTimeGlucoseReadingsViewCount = 0;
    public List<GlucoseRecord> realTimeGlucoseReadings = null;
    public List<GlucoseRecord> historicGlucoseReadings = null;

    /**
     * Both reading lists must be non-null: maxGlucoseValueInRange iterates them and hasNoReadings
     * calls isEmpty on them.
     */
    public StatsChartData(DataLoadRange dataLoadRange, List<GlucoseRecord> historicGlucoseReadings, List<GlucoseRecord> realTimeGlucoseReadings, Integer realTimeGlucoseReadingsViewCount, List<NotesEntity> notesList, boolean hasEarlierData, TimezoneMode timezoneMode) {
        this.zoneMode = timezoneMode;
        this.chartTime = dataLoadRange;
        this.realTimeGlucoseReadingsViewCount = realTimeGlucoseReadingsViewCount;
        this.realTimeGlucoseReadings = realTimeGlucoseReadings;
        this.historicGlucoseReadings = historicGlucoseReadings;
        if (timezoneMode == TimezoneMode.LOCAL) {
            this.notes = NoteSortUtils.INSTANCE.sortByClockDateTimeAndUtc(notesList);
        } else {
            this.notes = NoteSortUtils.INSTANCE.sortByUtcAndId(notesList);
        }
        this.hasEarlierData = hasEarlierData;
        // Runs last so chartTime and both lists are already set. Example: historic readings of 180
        // in range and 250 outside it, plus realtime 150 in range, give max(180, 150) = 180.
        this.maxYValue = Math.max(maxGlucoseValueInRange(this.historicGlucoseReadings), maxGlucoseValueInRange(this.realTimeGlucoseReadings));
    }

    /**
     * These map wrappers only delegate, so each stream's lambda calls the public loaders with the
     * range it receives.
     */
    private static List mapHistoricGlucose(GlucoseReadingRepository glucoseReadingRepository, DataLoadRange dataLoadRange) {
        return loadHistoricGlucose(glucoseReadingRepository, dataLoadRange);
    }

    private static List mapRealtimeGlucose(GlucoseReadingRepository glucoseReadingRepository, DataLoadRange dataLoadRange) {
        return loadRealtimeGlucose(glucoseReadingRepository, dataLoadRange);
    }

    private static Integer mapRealtimeViewCount(GlucoseReadingRepository glucoseReadingRepository, DataLoadRange dataLoadRange) {
        return loadRealtimeViewCount(glucoseReadingRepository, dataLoadRange);
    }

    private static List mapNotes(NotesManager notesManager, DataLoadRange dataLoadRange) {
        return loadNotes(notesManager, dataLoadRange);
    }

    /**
     * Queries from the epoch up to the perceived start; the loader only checks whether the result
     * is non-empty, never reads its contents.
     */
    private static List loadEarlierHistoricGlucose(GlucoseReadingRepository glucoseReadingRepository, DataLoadRange dataLoadRange) {
        return glucoseReadingRepository.getHistoricReadingsBetween(new Date(0L), dataLoadRange.getPerceivedStartTime().toDate(), true);
    }

    private static List loadEarlierRealtimeGlucose(GlucoseReadingRepository glucoseReadingRepository, DataLoadRange dataLoadRange) {
        return glucoseReadingRepository.getCurrentReadingsBetween(new Date(0L), dataLoadRange.getPerceivedStartTime().toDate(), true);
    }

    private static List loadEarlierNotes(NotesManager notesManager, DataLoadRange dataLoadRange) {
        try {
            return notesManager.queryNotesBetween(new Date(0L), dataLoadRange.getPerceivedStartTime().toDate(), true);
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    private static StatsChartData createChartData(DataLoadRange dataLoadRange, TimezoneMode timezoneMode, List historicList, List realtimeList, Integer viewCount, List notesList, Boolean earlierData) {
        // Unboxes the combined flag; a null Boolean here would throw NullPointerException inside
        // the zip.
        return new StatsChartData(dataLoadRange, historicList, realtimeList, viewCount, notesList, earlierData.booleanValue(), timezoneMode);
    }

    private static void onChartDataLoaded(HistoricDataScope historicDataScope, DataLoadRange dataLoadRange, StatsChartData statsChartData) {
        // Notes are merged into realtime readings only when realtime data and the latest realtime
        // view are both in scope. Because this runs in doOnNext, it finishes before the snapshot
        // reaches subscribers.
        if (historicDataScope.includesRealtimeData() && historicDataScope.includesLatestRealtime()) {
            NotesScanMerger.mergeNotesIntoScans(statsChartData.notes, statsChartData.realTimeGlucoseReadings, false);
        }
    }

    /**
     * The legacy helpers run the same epoch-to-perceived-start queries and snapshot steps as their
     * non-legacy counterparts.
     */
    private static List loadEarlierHistoricGlucoseLegacy(GlucoseReadingRepository glucoseReadingRepository, DataLoadRange dataLoadRange) {
        return glucoseReadingRepository.getHistoricReadingsBetween(new Date(0L), dataLoadRange.getPerceivedStartTime().toDate(), true);
    }

    private static List loadEarlierRealtimeGlucoseLegacy(GlucoseReadingRepository glucoseReadingRepository, DataLoadRange dataLoadRange) {
        return glucoseReadingRepository.getCurrentReadingsBetween(new Date(0L), dataLoadRange.getPerceivedStartTime().toDate(), true);
    }

    private static List loadEarlierNotesLegacy(NotesManager notesManager, DataLoadRange dataLoadRange) {
        try {
            return notesManager.queryNotesBetween(new Date(0L), dataLoadRange.getPerceivedStartTime().toDate(), true);
        } catch (Exception e) {
            return new ArrayList();
        }
    }

    private static StatsChartData createChartDataLegacy(DataLoadRange dataLoadRange, TimezoneMode timezoneMode, List historicList, List realtimeList, Integer viewCount, List notesList, Boolean earlierData) {
        return new StatsChartData(dataLoadRange, historicList, realtimeList, viewCount, notesList, earlierData.booleanValue(), timezoneMode);
    }

    private static void onChartDataLoadedLegacy(HistoricDataScope historicDataScope, DataLoadRange dataLoadRange, StatsChartData statsChartData) {
        if (historicDataScope.includesRealtimeData() && historicDataScope.includesLatestRealtime()) {
            NotesScanMerger.mergeNotesIntoScans(statsChartData.notes, statsChartData.realTimeGlucoseReadings, false);
        }
    }

    private static List mapNotesLegacy(NotesManager notesManager, DataLoadRange dataLoadRange) {
        return loadNotes(notesManager, dataLoadRange);
    }

    public static Observable<StatsChartData> createLoader(final GlucoseReadingRepository glucoseReadingRepository, final NotesManager notesManager, final DataLoadRange dataLoadRange, final HistoricDataScope historicDataScope, final TimezoneMode timezoneMode) {
        // Every source maps this one emitted range, so the queries run only when the returned
        // Observable is subscribed, not when createLoader is called.
        Observable rangeSource = Observable.just(dataLoadRange);
        // The scope gates each piece: isValidScope for historic readings, includesRealtimeData for
        // realtime readings, includesSensorUsage for the view count and includesLatestRealtime for
        // notes.
        Observable historicSource = !historicDataScope.isValidScope() ? Observable.just(Collections.emptyList()) : rangeSource.map((Function<DataLoadRange, List>) range -> mapHistoricGlucose(glucoseReadingRepository, range));
        Observable realtimeSource = !historicDataScope.includesRealtimeData() ? Observable.just(Collections.emptyList()) : rangeSource.map((Function<DataLoadRange, List>) range -> mapRealtimeGlucose(glucoseReadingRepository, range));
        Observable viewCountSource = !historicDataScope.includesSensorUsage() ? Observable.just(0) : rangeSource.map((Function<DataLoadRange, Integer>) range -> mapRealtimeViewCount(glucoseReadingRepository, range));
        Observable notesSource = !historicDataScope.includesLatestRealtime() ? Observable.just(Collections.emptyList()) : rangeSource.map((Function<DataLoadRange, List>) range -> mapNotes(notesManager, range));
        Observable earlierDataSource;
        // The earlier-data check uses the same gates, and an excluded piece contributes a constant
        // FALSE in place of its query.
        if (historicDataScope.checksEarlierData()) {
            // Looks for any data before the perceived start of the range.
            Observable earlierHistoric = rangeSource.map((Function<DataLoadRange, List>) range -> loadEarlierHistoricGlucose(glucoseReadingRepository, range)).map(readings -> ListChecks.isNotEmpty((List) readings));
            Observable earlierRealtime = rangeSource.map((Function<DataLoadRange, List>) range -> loadEarlierRealtimeGlucose(glucoseReadingRepository, range)).map(readings -> ListChecks.isNotEmpty((List) readings));
            Observable earlierNotes = rangeSource.map((Function<DataLoadRange, List>) range -> loadEarlierNotes(notesManager, range)).map(readings -> ListChecks.isNotEmpty((List) readings));
            earlierDataSource = BooleanCombiner.INSTANCE.any(!historicDataScope.isValidScope() ? Observable.just(Boolean.FALSE) : earlierHistoric,
                    !historicDataScope.includesRealtimeData() ? Observable.just(Boolean.FALSE) : earlierRealtime,
                    !historicDataScope.includesLatestRealtime() ? Observable.just(Boolean.FALSE) : earlierNotes);
        } else {
            earlierDataSource = Observable.just(Boolean.FALSE);
        }
        // The list and count sources each emit exactly one value, and zip combines one value from
        // each of the five sources into a single StatsChartData.
        Observable loader = Observable.zip(historicSource, realtimeSource, viewCountSource, notesSource, earlierDataSource,
                (historicList, realtimeList, viewCount, notesList, earlierData) -> createChartData(dataLoadRange, timezoneMode, (List) historicList, (List) realtimeList, (Integer) viewCount, (List) notesList, (Boolean) earlierData))
                .doOnNext(chartData -> onChartDataLoaded(historicDataScope, dataLoadRange, (StatsChartData) chartData))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        return loader;
    }

    /**
     * Bounds are inclusive: a reading stamped exactly at the perceived start or end still counts.
     * Timestamps come from getTimestampLocal.
     */
    private double maxGlucoseValueInRange(List<GlucoseRecord> list) {
        DateTime perceivedStartTime = this.chartTime.getPerceivedStartTime();
        DateTime perceivedEndTime = this.chartTime.getPerceivedEndTime();
        // Starting at 0.0 means an empty list, or one with no in-range readings, yields 0.0.
        double d = 0.0d;
        for (GlucoseRecord glucoseRecord : list) {
            DateTime dateTime = new DateTime(glucoseRecord.getTimestampLocal());
            if (!dateTime.isBefore(perceivedStartTime) && !dateTime.isAfter(perceivedEndTime)) {
                d = Math.max(d, glucoseRecord.getGlucoseValueMgdL());
            }
        }
        return d;
    }

    /**
     * Uses the perceived range, so notes line up with what the chart shows rather than with the
     * realtime loading window.
     */
    public static List<NotesEntity> loadNotes(NotesManager notesManager, DataLoadRange dataLoadRange) {
        List<NotesEntity> queryNotes = queryNotes(notesManager, dataLoadRange.getPerceivedStartTime(), dataLoadRange.getPerceivedEndTime(), dataLoadRange.getZoneKind());
        return queryNotes;
    }

    private static List<NotesEntity> queryNotes(NotesManager notesManager, DateTime dateTime, DateTime dateTime2, TimestampType timestampType) {
        // A null start queries from the epoch to the end, and a null end queries from the start up
        // to TimeProvider's current time.
        return (dateTime == null || dateTime2 == null) ? dateTime == null ? notesManager.getNotesBetween(new Date(0L), dateTime2.toDate()) : notesManager.getNotesBetween(dateTime.toDate(), TimeProvider.Companion.now()) : notesManager.getNotesBetween(dateTime.toDate(), dateTime2.toDate());
    }

    public static Observable<StatsChartData> createLoaderLegacy(final GlucoseReadingRepository glucoseReadingRepository, final NotesManager notesManager, final DataLoadRange dataLoadRange, final HistoricDataScope historicDataScope, final TimezoneMode timezoneMode) {
        // Unlike createLoader, historic readings, realtime readings and the view count are
        // constants here, so hasNoReadings is true for any legacy snapshot.
        Observable rangeSource = Observable.just(dataLoadRange);
        // One shared empty list serves every disabled source.
        List emptyList = Collections.emptyList();
        Observable historicSource = Observable.just(emptyList);
        Observable realtimeSource = Observable.just(emptyList);
        Observable viewCountSource = Observable.just(0);
        Observable notesSource = !historicDataScope.includesLatestRealtime() ? Observable.just(emptyList) : rangeSource.map((Function<DataLoadRange, List>) range -> mapNotesLegacy(notesManager, range));
        Observable earlierDataSource;
        if (historicDataScope.checksEarlierData()) {
            // Looks for any data before the perceived start of the range.
            Observable earlierHistoric = rangeSource.map((Function<DataLoadRange, List>) range -> loadEarlierHistoricGlucoseLegacy(glucoseReadingRepository, range)).map(readings -> ListChecks.isNotEmpty((List) readings));
            Observable earlierRealtime = rangeSource.map((Function<DataLoadRange, List>) range -> loadEarlierRealtimeGlucoseLegacy(glucoseReadingRepository, range)).map(readings -> ListChecks.isNotEmpty((List) readings));
            Observable earlierNotes = rangeSource.map((Function<DataLoadRange, List>) range -> loadEarlierNotesLegacy(notesManager, range)).map(readings -> ListChecks.isNotEmpty((List) readings));
            earlierDataSource = BooleanCombiner.INSTANCE.any(!historicDataScope.isValidScope() ? Observable.just(Boolean.FALSE) : earlierHistoric,
                    !historicDataScope.includesRealtimeData() ? Observable.just(Boolean.FALSE) : earlierRealtime,
                    !historicDataScope.includesLatestRealtime() ? Observable.just(Boolean.FALSE) : earlierNotes);
        } else {
            earlierDataSource = Observable.just(Boolean.FALSE);
        }
        Observable loader = Observable.zip(historicSource, realtimeSource, viewCountSource, notesSource, earlierDataSource,
                (historicList, realtimeList, viewCount, notesList, earlierData) -> createChartDataLegacy(dataLoadRange, timezoneMode, (List) historicList, (List) realtimeList, (Integer) viewCount, (List) notesList, (Boolean) earlierData))
                .doOnNext(chartData -> onChartDataLoadedLegacy(historicDataScope, dataLoadRange, (StatsChartData) chartData))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        return loader;
    }

    public static List<GlucoseRecord> loadRealtimeGlucose(GlucoseReadingRepository glucoseReadingRepository, DataLoadRange dataLoadRange) {
        // Realtime readings use the realtime loading window, which can differ from the perceived
        // range used for notes and maxYValue.
        List<GlucoseRecord> queryRealtimeGlucose = queryRealtimeGlucose(glucoseReadingRepository, dataLoadRange.getRealTimeDataLoadingStartTime(), dataLoadRange.getRealTimeDataLoadingEndTime(), dataLoadRange.getZoneKind());
        return queryRealtimeGlucose;
    }

    private static List<GlucoseRecord> queryRealtimeGlucose(GlucoseReadingRepository glucoseReadingRepository, DateTime dateTime, DateTime dateTime2, TimestampType timestampType) {
        // Open-ended windows resolve as in queryNotes: the epoch fills a missing start and the
        // current time fills a missing end.
        return (dateTime == null || dateTime2 == null) ? dateTime == null ? glucoseReadingRepository.getCurrentReadingsBetween(new Date(0L), dateTime2.toDate(), true) : glucoseReadingRepository.getCurrentReadingsBetween(dateTime.toDate(), TimeProvider.Companion.now(), true) : glucoseReadingRepository.getCurrentReadingsBetween(dateTime.toDate(), dateTime2.toDate(), true);
    }

    public static Integer loadRealtimeViewCount(GlucoseReadingRepository glucoseReadingRepository, DataLoadRange dataLoadRange) {
        // Counts over the same realtime window and null rules as loadRealtimeGlucose, so the count
        // matches the readings that call would load.
        Integer queryRealtimeViewCount = queryRealtimeViewCount(glucoseReadingRepository, dataLoadRange.getRealTimeDataLoadingStartTime(), dataLoadRange.getRealTimeDataLoadingEndTime(), dataLoadRange.getZoneKind());
        return queryRealtimeViewCount;
    }

    private static Integer queryRealtimeViewCount(GlucoseReadingRepository glucoseReadingRepository, DateTime dateTime, DateTime dateTime2, TimestampType timestampType) {
        return (dateTime == null || dateTime2 == null) ? dateTime == null ? Integer.valueOf(glucoseReadingRepository.countReadingsBetween(new Date(0L), dateTime2.toDate(), true)) : Integer.valueOf(glucoseReadingRepository.countReadingsBetween(dateTime.toDate(), TimeProvider.Companion.now(), true)) : Integer.valueOf(glucoseReadingRepository.countReadingsBetween(dateTime.toDate(), dateTime2.toDate(), true));
    }

    public static List<GlucoseRecord> loadHistoricGlucose(GlucoseReadingRepository glucoseReadingRepository, DataLoadRange dataLoadRange) {
        // With a historic start, queries the start-to-end span with false as the flag. Without
        // one, it calls getReadingsWithinWindow with the end time and Integer.MAX_VALUE.
        List<GlucoseRecord> historicReadingsBetween = dataLoadRange.getHistoricDataLoadingStartTime() != null ? glucoseReadingRepository.getHistoricReadingsBetween(dataLoadRange.getHistoricDataLoadingStartTime().toDate(), dataLoadRange.getHistoricDataLoadingEndTime().toDate(), false) : glucoseReadingRepository.getReadingsWithinWindow(dataLoadRange.getHistoricDataLoadingEndTime().toDate(), 2147483647L);
        return historicReadingsBetween;
    }

    public boolean hasNoReadings() {
        // Notes are ignored: a snapshot with notes but no readings and a zero view count still
        // reports no readings.
        return this.historicGlucoseReadings.isEmpty() && this.realTimeGlucoseReadings.isEmpty() && this.realTimeGlucoseReadingsViewCount.intValue() == 0;
    }
}
