/*
 * Builds the data model for a glucose chart covering the 12 or 24 hours before a chosen end time.
 * The static createModel queries the repository and notes for a window one hour wider on each
 * side, and in local-time mode it widens that window further by time-zone offsets. It attaches
 * readings to notes, then constructs a builder and calls buildModel. buildModel narrows the
 * readings to the visible window and walks historic readings newest-first to choose which to plot,
 * recording time-change gaps in a map keyed by x position. That map then splits the points into
 * line segments, and scan points and axes are added. createModel must run before buildModel,
 * because it sets the companion's graphStartTime, which buildModel reads when drawing zone-offset
 * gaps; every instance shares that value.
 */
package com.renlalio.trident.app.views.charts

import com.renlalio.trident.app.views.charts.GraphHeaderModel as AxisTick
import com.renlalio.trident.app.views.charts.GraphElementModel as GraphPoint
import com.renlalio.trident.app.views.charts.GraphTimeChangeModel as GapRange
import android.text.format.DateUtils
import banner.BannerError
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.database.GlucoseReadingRepository
import com.renlalio.trident.app.database.managers.NotesManager
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.ui.home.viewmodel.GlucoseBannerViewModel
import com.renlalio.trident.app.ui.logbook.viewModel.toDateTime
import com.renlalio.trident.app.util.DurationFormatter
import com.renlalio.trident.app.util.TimeProvider
import com.renlalio.trident.app.util.TimedEntry
import app.glucose2.GlucoseRecord
import logbook.LogbookCache
import logbook.LogbookEntry
import app.insulin.model.GlucoseStatus
import app.units.GlucoseUnit
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Date
import java.util.EnumSet
import java.util.HashMap
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.base.BaseDateTime

/**
 * Holds one graph request: the readings, notes and settings passed in, plus time fields derived
 * once in init. Every builder method reads those fields, and buildModel is the only public entry
 * point on an instance.
 */
@Suppress("KotlinConstantConditions")
class GlucoseGraphBuilder(
    private val graphType: GlucoseGraphType,
    historicReadings: List<GlucoseRecord>,
    realtimeReadings: List<GlucoseRecord>,
    private val connectableRealTimeReading: GlucoseRecord?,
    notes: List<NotesEntity>,
    graphTime: DateTime,
    private val upperGlucoseThreshold: Double,
    private val lowerGlucoseThreshold: Double,
    private val highAlarmThreshold: Int?,
    private val lowAlarmThreshold: Int?,
    private val UOM: GlucoseUnit,
    private val minimumTimeGap: Duration,
    private val hourMarker : GraphFeature,
    private val scanBannerViewModel: GlucoseBannerViewModel?,
    private val altGlucoseScreens: Boolean,
    private val userThresholdEnabled: Boolean
) {

    private val historicReadings: List<GlucoseRecord> = historicReadings
    private val realtimeReadings: List<GlucoseRecord> = realtimeReadings
    private val notes: List<NotesEntity> = notes
    /**
     * Right edge of the graph. In local-time mode it carries wall-clock fields relabelled as UTC,
     * so local times from any zone compare as plain millis.
     */
    private val latestGraphTime: DateTime
    private val currentTimeZone: DateTimeZone
    private val currentTime : DateTime
    /**
     * Set once from the LOCAL_TIME feature; it selects between wall-clock and true-instant
     * handling in nearly every method below.
     */
    private var useLocal: Boolean
    private val features: EnumSet<GraphFeature>
    private val rangeHours : Int
    
    /**
     * The order matters: currentTime must be set before the zone, the feature set and rangeHours,
     * and all of these before the graph end is derived.
     */
    init {
        // A UTC input time is moved into the device zone so that start-of-day and hour rounding
        // use local days; times already in another zone are used as given.
        currentTime = if (graphTime.zone == DateTimeZone.UTC) {
            graphTime.withZone(ChartConstants.deviceTimeZone)
        } else {
            graphTime
        }
        currentTimeZone = currentTime.zone
        useLocal = graphType.features.contains(GraphFeature.LOCAL_TIME)
        features = graphType.features
        rangeHours =
            if (features.contains(GraphFeature.RANGE_HOURS_12)) 12
            else 24
        // With PLOT_TO_END_OF_DAY the graph ends at the next midnight, so 14:30 on a day gives
        // 00:00 of the following day; otherwise it ends at currentTime.
        val graphEndTimeAdjusted = if (features.contains(GraphFeature.PLOT_TO_END_OF_DAY)) {
            currentTime.withTimeAtStartOfDay().plusDays(1)
        } else { 
            currentTime    
        }
        
        // In local mode the wall fields are kept and relabelled as UTC. For example, 10:00 at
        // +02:00 becomes 10:00Z, which matches how readings and notes are converted elsewhere in
        // local mode.
        latestGraphTime = if (useLocal) {
            graphEndTimeAdjusted.withZoneRetainFields(DateTimeZone.UTC)
        } else {
             graphEndTimeAdjusted.toDateTime(currentTimeZone)
        }

    }
    
    /**
     * Intermediate result of createLabel: x is epoch millis on the time axis, y is the clamped
     * glucose value, and the colours decide the marker style.
     */
    inner class GraphLabel(val x: Long, val y: Int, val title: String, val color: PointColor, val highlightColor: HighlightColor)

    /**
     * A point on the historic line. Passing the previous reading lets createLabel mark the first
     * point of a new sensor.
     */
    private fun createPoint(reading: GlucoseRecord, previousReading: GlucoseRecord?, minValue: Int, altScreens: Boolean): GraphPoint {
        val label = createLabel(reading, previousReading, minValue, false, altScreens)
        return GraphPoint(label.x, label.y, label.title, label.color, label.highlightColor, reading)
    }

    /**
     * A standalone scan marker. With no previous reading and isScan set, its highlight comes from
     * the threshold status instead of the sensor change.
     */
    private fun createScanPoint(reading: GlucoseRecord, minValue: Int, altScreens: Boolean): GraphPoint {
        val label = createLabel(reading, null, minValue, true, altScreens)
        return GraphPoint(label.x, label.y, label.title, label.color, label.highlightColor, reading)
    }

    // Groups notes whose time is within the given gap of the previous group's average time.
    private fun clusterNotes(list: List<NotesEntity>, duration: Duration): List<NoteCluster> {
        // Holds the notes in input order with null separators. For each new note, the separators
        // are replayed into clusters so that only the newest cluster's average is compared. The
        // input must be in time order, and the work grows quadratically with the number of notes.
        val notesWithBreaks: MutableList<NotesEntity?> = mutableListOf()
        for (note in list) {
            val noteMillis = note.noteTime(useLocal).millis
            val groups = ArrayList<List<NotesEntity?>>()
            var group: MutableList<NotesEntity?> = ArrayList()
            for (entry in notesWithBreaks) {
                entry?.let { group.add(it) }
                if (entry == null) {
                    if (group.isNotEmpty()) {
                        groups.add(group)
                        group = ArrayList()
                    }
                }
            }
            if (group.isNotEmpty()) {
                groups.add(group)
            }
            val clusters: MutableList<List<NotesEntity>> = ArrayList(groups.size)
            for (entries in groups) {
                clusters.add(entries.filterNotNull())
            }
            // With a 30-minute gap and notes at 10:00, 10:20 and 11:00, the 10:20 note is 20
            // minutes from the average 10:00 and joins it. The 11:00 note is 50 minutes from the
            // average 10:10 and starts a new cluster.
            val lastCluster = clusters.lastOrNull()
            if (lastCluster != null) {
                if (lastCluster.isNotEmpty()) {
                    var totalMillis = 0L
                    for (notesEntity in lastCluster) {
                        totalMillis += notesEntity.noteTime(useLocal).millis
                    }
                    val averageMillis = totalMillis / lastCluster.size
                    if (Math.abs(noteMillis - averageMillis) > Math.abs(duration.millis)) {
                        notesWithBreaks.add(null)
                    }
                }
            }
            notesWithBreaks.add(note)
        }

        // This is the same null-separated split as inside the loop, run once more over the
        // finished list to get the final clusters.
        val groups: MutableList<List<NotesEntity?>> = ArrayList()
        var group: MutableList<NotesEntity?> = ArrayList()
        for (entry in notesWithBreaks) {
            entry?.let { group.add(it) }
            if (entry == null) {
                if (group.isNotEmpty()) {
                    groups.add(group)
                    group = ArrayList()
                }
            }
        }
        if (group.isNotEmpty()) {
            groups.add(group)
        }
        val clusters: MutableList<List<NotesEntity>> = ArrayList(groups.size)
        for (entries in groups) {
            clusters.add(entries.filterNotNull())
        }
        val noteClusters: MutableList<NoteCluster> = ArrayList(clusters.size)
        // In local mode each cluster's position is the mean of the timestamps with their wall
        // fields relabelled as UTC. Otherwise it is the mean of noteTime. Both are computed as
        // Double to avoid a truncated sum.
        if (useLocal) {
            for (cluster in clusters) {
                var totalMillis = 0.0
                for (notesEntity in cluster) {
                    totalMillis += DateTime(notesEntity.timestampUTC).withZoneRetainFields(DateTimeZone.UTC).millis.toDouble()
                }
                val averageMillis = totalMillis / cluster.size
                noteClusters.add(NoteCluster(averageMillis, cluster))
            }
        } else {
            for (cluster in clusters) {
                var totalMillis = 0.0
                for (notesEntity in cluster) {
                    totalMillis += notesEntity.noteTime(useLocal).millis.toDouble()
                }
                val averageMillis = totalMillis / cluster.size
                noteClusters.add(NoteCluster(averageMillis, cluster))
            }
        }
        return noteClusters
    }

    /**
     * Produces hours+1 ticks on whole hours, going back from the floor of the end hour, and marks
     * every hour divisible by 3 as major. For an end of 14:37 over 12 hours, the ticks run 02:00
     * to 14:00 with majors at 03, 06, 09 and 12, so the oldest tick can fall before the 02:37 axis
     * start.
     */
    private fun buildTimeAxis(time: DateTime, hours: Int): TimeAxis {
        val startTime = time.minusHours(hours)
        val roundedTime = time.hourOfDay().roundFloorCopy()

        val ticks = arrayListOf<AxisTick>()
        val hourTicks: List<AxisTick> = (0..hours)
            .map { roundedTime.minusHours(it).hourOfDay().roundFloorCopy() }
            .map { hour -> AxisTick(hour.millis, hour.hourOfDay % 3 == 0) }

        ticks.addAll(hourTicks)
        // Ticks were built newest-first; they are reversed so the axis receives them in ascending
        // time.
        ticks.reverse()

        return TimeAxis(time.toDate().time, startTime.toDate().time, "", ticks)
    }

    /**
     * Fixed scale that does not depend on the readings. For mg/dL it gives ticks 0 to 350 in steps
     * of 50 and a top of 361; for the other unit it gives 0 to 378 in steps of 54 and a top of
     * 388. The last argument flags whether any note clusters exist.
     */
    private fun buildGlucoseAxis(list: List<GlucoseRecord>, clusters: List<NoteCluster>, unit: GlucoseUnit): GlucoseAxis {
        val tickStep = if (unit === GlucoseUnit.MG_PER_DECILITER) 50 else 54
        val maxValue = if (unit === GlucoseUnit.MG_PER_DECILITER) 351 else 378

        val ticks: MutableList<AxisTick> = mutableListOf()
        for (value in 0..maxValue step tickStep) {
            ticks.add(AxisTick(value.toLong(), true))
        }
        return GlucoseAxis(maxValue + 10, 0, null, ticks, clusters.isNotEmpty())
    }

    /**
     * Returns each midnight m with time ≤ m ≤ time1, in millis. For 02:37 to 14:37 on one day, the
     * only candidate midnight precedes the start, so the list is empty; for 22:00 to 10:00 the
     * next day, it holds one midnight.
     */
    private fun collectDayStarts(time: DateTime, time1: DateTime): List<Long> {
        val dayStarts = arrayListOf<Long>()
        var dateTime = time.withTimeAtStartOfDay()
        while (time1.compareTo(dateTime) >= 0) {
            if (time.compareTo(dateTime) <= 0) {
                dayStarts.add(dateTime.toDate().time)
            }
            dateTime = dateTime.plusDays(1)
        }
        return dayStarts
    }

    // In-range readings (at most 350 mg/dL) that share a life count with a note's glucose reading.
    private fun readingsForNotes(list: List<NotesEntity>, readings: List<GlucoseRecord>): List<GlucoseRecord> {
        // For each note that has a reading, scans all readings for the same lifeCount. A reading
        // matched by several notes is added once per note, and the result follows note order.
        val collection: MutableList<GlucoseRecord> = ArrayList()
        for (note in list) {
            val readingEntity: GlucoseReadingEntity? = note.glucoseReading
            if (readingEntity != null) {
                for (reading in readings) {
                    val lifeCount: Int = readingEntity.lifeCount
                    if (reading.lifeCount == lifeCount) {
                        // With user thresholds enabled, a reading must be in range under both the
                        // standard and the user range to qualify.
                        val inRange: Boolean = if (userThresholdEnabled) {
                            reading.readingRange == GlucoseRecord.RangeStatus.inRange
                                    && reading.userReadingRange == GlucoseRecord.RangeStatus.inRange
                        } else {
                            reading.readingRange == GlucoseRecord.RangeStatus.inRange
                        }
                        if (reading.glucoseValueMgdL <= 350 && inRange) {
                            collection.add(reading)
                        }
                    }
                }
            }
        }
        return collection
    }

    /**
     * Derives x from the reading's zoned timestamp. In local mode that is the wall time relabelled
     * as UTC, the same formula buildModel uses for gap keys, so gap lookups by x match. y is the
     * value clamped to the axis.
     */
    private fun createLabel(
        reading: GlucoseRecord,
        previousReading: GlucoseRecord?,
        minValue: Int,
        isScan: Boolean,
        altScreens: Boolean
    ): GraphLabel {
        // Values below 70 are coloured VERY_LOW unless the alternative glucose screens are on, in
        // which case every point is GOOD.
        val pointColor: PointColor = if (reading.glucoseValueMgdL < 70 && !altScreens) PointColor.VERY_LOW else PointColor.GOOD
        val date = reading.readingTime(useLocal).toDate()
        val rawOffset = TimeZone.getDefault().rawOffset
        val dstTime = if (reading.timeZone2.inDaylightTime(reading.timestampUTC)) TimeZone.getDefault().dstSavings else 0
        val localDate = Date(date.time + (rawOffset + dstTime))
        val timestamp = if (!useLocal) {
            reading.zonedTimestamp.toInstant().toEpochMilli()
        } else {
            reading.zonedTimestamp.withZoneSameLocal(ZoneId.of("UTC")).toInstant().toEpochMilli()
        }
        // Clamps the value to at least minValue and at most 350 for mg/dL or 378 otherwise; a 420
        // mg/dL reading on an mg/dL graph is drawn at 350.
        val value = Math.min(
            if (UOM === GlucoseUnit.MG_PER_DECILITER) 350 else 378,
            Math.max(minValue, reading.glucoseValueMgdL)
        )
        var highlightColor: HighlightColor = HighlightColor.NONE
        val title: String = reading.formatReading(UOM)
        
        // A sensor serial that differs from the previous reading's marks the first point of a new
        // sensor.
        if (previousReading != null && reading.sensorSerialNumber != previousReading.sensorSerialNumber) {
            highlightColor = HighlightColor.NEW_SENSOR
        } 

        // For scan points the threshold colour replaces any sensor-change highlight, so the scan
        // check runs last.
        if (isScan) {
            highlightColor = highlightColorFor(reading)
        }
        
        return GraphLabel(timestamp, value, title, pointColor, highlightColor)
    }

    /**
     * The points must be in time order. Each one passes through appendPoint, which may insert null
     * breaks, and the result is cut at every null. Leading or repeated nulls add no empty segment,
     * so every returned segment holds at least one point.
     */
    private fun splitIntoSegments(list: List<GraphPoint>, map: Map<Long, GapRange>): List<List<GraphPoint>> {
        var pointsWithBreaks: MutableList<GraphPoint?> = ArrayList()
        for (point in list) {
            pointsWithBreaks = appendPoint(map, point, pointsWithBreaks)
        }
        val groups: MutableList<List<GraphPoint?>> = mutableListOf()
        var group: MutableList<GraphPoint?> = mutableListOf()
        val iterator: Iterator<GraphPoint?> = pointsWithBreaks.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            next?.let { group.add(it) }
            if (next == null) {
                if (group.isNotEmpty()) {
                    groups.add(group)
                    group = mutableListOf()
                }
            }
        }
        if (group.isNotEmpty()) {
            groups.add(group)
        }
        val segments: MutableList<List<GraphPoint>> = ArrayList(groups.size)
        for (entries in groups) {
            val segment = mutableListOf<GraphPoint>()
            for (point in entries) {
                if (point != null) {
                    segment.add(point)
                }
            }
            segments.add(segment)
        }
        return segments
    }

    /**
     * Converts the reading to a status using the target range and unit, then maps the status to a
     * highlight. Both low statuses share VERY_LOW and both high statuses share VERY_HIGH; the when
     * has no else branch, so it must cover every status.
     */
    private fun highlightColorFor(reading: GlucoseRecord): HighlightColor {
        val status = GlucoseStatus.fromValue(
            reading.glucoseValueMgdL,
            lowerGlucoseThreshold,
            upperGlucoseThreshold,
            UOM
        )
        return when (status) {
            GlucoseStatus.DANGER_LOW -> HighlightColor.VERY_LOW
            GlucoseStatus.LOW -> HighlightColor.VERY_LOW
            GlucoseStatus.BELOW_TARGET -> HighlightColor.LOW
            GlucoseStatus.NORMAL -> HighlightColor.NORMAL
            GlucoseStatus.ABOVE_TARGET -> HighlightColor.HIGH
            GlucoseStatus.DANGER_HIGH -> HighlightColor.VERY_HIGH
            GlucoseStatus.HIGH -> HighlightColor.VERY_HIGH
            GlucoseStatus.NONE -> HighlightColor.NONE
            GlucoseStatus.SIGNAL_SENSOR -> HighlightColor.SIGNAL_SENSOR
        }
    }

    /**
     * Keeps notes in the window [end − rangeHours − buffer, end + buffer), preserving input order.
     * With a 24-hour graph ending at 00:00 and a 20-minute buffer, the window starts at 23:40 two
     * days' wall dates back from the end.
     */
    private fun notesWithinRange(list: List<NotesEntity>, bufferMinutes: Int): List<NotesEntity> {
        val startTime = latestGraphTime.minusHours(rangeHours).minusMinutes(bufferMinutes)
        var endTime = latestGraphTime.plusMinutes(bufferMinutes)
        
        // The window start is relabelled into the default zone so that isToday tests the
        // wall-clock date, not the shifted UTC instant.
        val tempDate: BaseDateTime = latestGraphTime.minusHours(rangeHours).withZoneRetainFields(DateTimeZone.getDefault())        
        // On a local-time graph whose window starts today, except the logbook, the end is clipped
        // to the current wall time relabelled as UTC, so that notes are not taken beyond now.
        if (useLocal && DateUtils.isToday(tempDate.getMillis()) && graphType !== GlucoseGraphType.LOGBOOK) {
            val currentTime = ZonedDateTime.now().withZoneSameLocal(ZoneId.of("UTC"))
            endTime = currentTime.toDateTime()
        }

        val mutableList = arrayListOf<NotesEntity>()
        if (useLocal) {  
            for (note in list) {
                // Local mode relabels timestampUTC's wall fields as UTC to match latestGraphTime's
                // convention; the other branch uses noteTime directly.
                val dateTime = DateTime(note.timestampUTC).withZoneRetainFields(DateTimeZone.UTC)
                if (dateTime.compareTo(startTime) >= 0 && dateTime.compareTo(endTime) < 0) {
                    mutableList.add(note)
                }
            }
        } else {
            for (note in list) {
                if (note.noteTime(useLocal).compareTo(startTime) >= 0 && note.noteTime(useLocal).compareTo(endTime) < 0) {
                    mutableList.add(note)
                }
            }
        }
        return mutableList
    }

    // Adds the point, preceded by a break (null) where the line must not connect.
    private fun appendPoint(
        map: Map<Long, GapRange>,
        point: GraphPoint,
        list: MutableList<GraphPoint?>
    ): MutableList<GraphPoint?> {
        // Mutates and returns the same list. Checks run in order: a gap entry requiring a break, a
        // sensor change, a time gap, then a crossing of 70. Gap entries are found only when their
        // key equals this point's x exactly.
        val gapRange = map[point.x]
        val list2 = list
        val previousPoint = list2.lastOrNull()
        if (gapRange != null && gapRange.isBreakRequired) {
            list2.add(null)
        } else {
            // The allowed gap is 20 minutes (1,200,000 ms), or 25 minutes (1,500,000 ms) with user
            // thresholds; a longer gap breaks the line.
            if (previousPoint != null) {
                if (point.reading.sensorSerialNumber != previousPoint.reading.sensorSerialNumber) {
                    list2.add(null)
                } else if (point.x - previousPoint.x > (if (userThresholdEnabled) 25 * 1000 * 60 else 20 * 1000 * 60)
                ) {
                    list2.add(null)
                } else {
                    // True when exactly one of the two values is below 70. Two points at 70 are
                    // added at the interpolated crossing with a break between them, so the low
                    // part and the rest become separate segments meeting at 70. For example, 80
                    // then 60 over five minutes crosses after 2.5 minutes.
                    if ((previousPoint.y < 70) != (point.y >= 70).not()) {
                        val crossingTime: Long = interpolateTime(
                            previousPoint.x,
                            previousPoint.y,
                            point.x,
                            point.y,
                            70
                        )
                        list2.add(GraphPoint(crossingTime, 70, "--", previousPoint.color, HighlightColor.NONE, previousPoint.reading))
                        list2.add(null)
                        list2.add(GraphPoint(crossingTime, 70, "--", point.color, HighlightColor.NONE, previousPoint.reading))
                    }
                }
            }
        }

        list2.add(point)
        return list2
    }

    /**
     * Filters readings into [end − rangeHours − buffer, end + buffer]. In local mode it compares
     * timestampLocal relabelled as UTC over a half-open window and keeps input order. Otherwise it
     * shifts the window by the device offset, keeps readings in (start, end], and sorts them by
     * timestampUTC. capAtNow allows the same clip to now as notesWithinRange.
     */
    private fun readingsWithinRange(
        list: List<GlucoseRecord>,
        bufferMinutes: Int,
        capAtNow: Boolean = false
    ): List<GlucoseRecord> {
        val startTime = latestGraphTime.minusHours(rangeHours).minusMinutes(bufferMinutes)
        var endTime = latestGraphTime.plusMinutes(bufferMinutes)

        val tempDate: BaseDateTime = latestGraphTime.minusHours(rangeHours).withZoneRetainFields(DateTimeZone.getDefault())
        if (useLocal && DateUtils.isToday(tempDate.millis) && capAtNow && graphType !== GlucoseGraphType.LOGBOOK) {
            val currentTime = ZonedDateTime.now().withZoneSameLocal(ZoneId.of("UTC"))
            endTime = currentTime.toDateTime()
        }

        if (useLocal) {
            val mutableList = arrayListOf<GlucoseRecord>()
            for (reading in list) {
                val dateTime = DateTime(reading.timestampLocal).withZoneRetainFields(DateTimeZone.UTC)
                if (dateTime >= startTime && dateTime < endTime) {
                    mutableList.add(reading)
                }
            }
            return mutableList

        } else {
            // The offset uses today's DST state for the whole window rather than each reading's
            // date. With a +02:00 offset, a 10:00–14:00 window is compared against 08:00–12:00.
            val instance = Calendar.getInstance()
            var dstOffset = 0
            val inDaylightTime = TimeZone.getDefault().inDaylightTime(instance.time)
            if (inDaylightTime) {
                dstOffset = TimeZone.getDefault().dstSavings
            }
            val rawOffset = TimeZone.getDefault().rawOffset
            val totalOffset = rawOffset + dstOffset
            val gmtFixedTime = startTime.minus(totalOffset.toLong())
            val gmtFixedEndTime = endTime.minus(totalOffset.toLong())
            val mutableList = mutableListOf<GlucoseRecord>()
            for (reading in list) {
                if (reading.readingTime(useLocal).compareTo(
                        gmtFixedTime
                    ) > 0 && reading.readingTime(useLocal).compareTo(
                        gmtFixedEndTime
                    ) <= 0
                ) {
                    mutableList.add(reading)
                }
            }

            return mutableList.sortedBy { it.timestampUTC }
        }
    }

    /**
     * Returns null if GraphModel construction throws. The filtered readings feed a newest-first
     * walk that picks the historic readings to plot and records time changes. The plotted points
     * are split into segments at those records, and scan points, axes, day starts and note
     * clusters are added before the model is assembled.
     */
    fun buildModel(): GraphModel? {
        val bufferedEndTime = latestGraphTime.plusMinutes(20)

        // This cutoff starts 20 minutes past the graph end and moves back to each kept reading
        // during the local-mode walk; readings at or past it are treated as out of sequence.
        var thirtyMinutesGMT = if (useLocal) {
            bufferedEndTime.withZoneRetainFields(DateTimeZone.UTC)
        } else {
            currentTime.plusMinutes(20)
        }

        var readingZone: DateTimeZone = currentTimeZone
        var zoneReferenceTime: DateTime = currentTime

        // DST savings apply only if the device is in DST now; the same offset is reused for every
        // time shifted below.
        val instance = Calendar.getInstance()
        var dLS_offset = 0
        val inDaylightSavings = TimeZone.getDefault().inDaylightTime(instance.time)
        if (inDaylightSavings) {
            dLS_offset = TimeZone.getDefault().dstSavings
        }

        val isRealTimeConnected = features.contains(GraphFeature.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC)
        
        val shouldPlotToEndOfDay = graphType.features.contains(GraphFeature.PLOT_TO_END_OF_DAY)
        // Historic readings get a 20-minute margin so the line can run slightly past the edges.
        // Realtime readings get none but are capped at now on today's local graphs.
        val historicsWithinBufferedRange =
            readingsWithinRange(historicReadings, 20)
        
        val realtimesWithinRange =
            readingsWithinRange(realtimeReadings, 0, true)

        val outOfRangeEpisode =
            readingsForNotes(notes, realtimesWithinRange)
        var lastRealtimeReading: GlucoseRecord? =
            realtimesWithinRange.lastOrNull()
        // Taken before the staleness check below, so it holds the newest realtime reading's UTC
        // time even if that reading is then dropped from plotting.
        val latestHistoricDate = lastRealtimeReading?.timestampUTC

        // The graph end shifted back by the device offset, used as the reference for the staleness
        // check.
        val time2: DateTime = latestGraphTime.minus(
            (TimeZone.getDefault().rawOffset + dLS_offset).toLong()
        )

        // drop the last realtime reading when it is more than 15 minutes older than the graph end
        if (lastRealtimeReading != null) {
            // When plotting to the end of the day the latest realtime reading is never dropped,
            // since the graph end there is midnight rather than now.
            if (!shouldPlotToEndOfDay && (lastRealtimeReading.readingTime(useLocal).compareTo(
                    time2.minusMinutes(15)
                ) < 0)
            ) {
                lastRealtimeReading = null
            }
        }

        // Keyed by the x position where a time change takes effect. Both the walks below and the
        // offset check in the point loop add to it; splitIntoSegments uses it to break lines, and
        // its sorted values become the model's gap list.
        val untrustedTimeZones: MutableMap<Long, GapRange> = mutableMapOf()

        val realtimeToPlot: MutableList<GlucoseRecord> = mutableListOf()
        if (!useLocal) {
            val rawOffset = TimeZone.getDefault().rawOffset
            // newerTime starts at the shifted cutoff and steps back to each kept reading. A
            // reading newer than it means the clock went back in the stored sequence; a reading
            // exactly equal to it falls into neither branch and is dropped.
            var newerTime = thirtyMinutesGMT.minus((rawOffset + dLS_offset).toLong())

            for (currentReading in historicsWithinBufferedRange.reversed()) {
                val historicCurrentTime = DateTime(currentReading.readingTime(useLocal))
                if (newerTime > historicCurrentTime) {
    
                    if (isRealTimeConnected) {
                        // The latest realtime reading is inserted only if it is the connectable
                        // one and lies between this reading and the previous cutoff. After that,
                        // newerTime falls below it, so it is added at most once.
                        if (lastRealtimeReading != null && lastRealtimeReading == connectableRealTimeReading) {
                            val realtimeTime = DateTime(lastRealtimeReading.readingTime(useLocal))
                            if (realtimeTime > historicCurrentTime && realtimeTime <= newerTime) {
                                realtimeToPlot.add(lastRealtimeReading)
                            }
                        }
                    }
    
                    realtimeToPlot.add(currentReading)
                    newerTime = DateTime(currentReading.readingTime(useLocal))
                    readingZone = DateTimeZone.forTimeZone(currentReading.timeZone2)
                    // Remembers the zone and instant of the last kept reading, so that a skipped
                    // reading's UTC offset can be compared with it.
                    zoneReferenceTime = DateTime(currentReading.timestampUTC)
                } else if (newerTime < historicCurrentTime) {
                    // Whether the skipped reading's UTC offset differs from the last kept
                    // reading's. It is stored as the GapRange's last argument, and only the first
                    // skip at a given cutoff is recorded.
                    val shouldNotObscureDST = DateTimeZone.forTimeZone(currentReading.timeZone2)
                        .getOffset(currentReading.timestampUTC.time) != readingZone.getOffset(zoneReferenceTime)
                    val trustedDateTimeKey: Long = newerTime.toDate().time
                    if (untrustedTimeZones[trustedDateTimeKey] == null) {
                        untrustedTimeZones[trustedDateTimeKey] = GapRange(
                            currentReading.readingTime(useLocal).withZone(currentReading.readingTime(useLocal).zone),
                            newerTime.withZone(newerTime.chronology.zone),
                            trustedDateTimeKey,
                            true, shouldNotObscureDST
                        )
        
                        "TC due to clock advance at newerTime " + newerTime + " > reading.timestamp(useLocal) " + currentReading.readingTime(useLocal)
                    }
                }
            }
        } else {
            for (currentReading in historicsWithinBufferedRange.reversed()) {
                // In local mode the comparison uses timestampLocal relabelled as UTC, and a
                // skipped reading only records a gap when both its offset and its zone differ from
                // the last kept reading. Logbook graphs record none here.
                val historicCurrentTime = DateTime(currentReading.timestampLocal).withZoneRetainFields(DateTimeZone.UTC)

                if (thirtyMinutesGMT > historicCurrentTime) {

                    if (isRealTimeConnected) {
                        if (lastRealtimeReading != null && lastRealtimeReading == connectableRealTimeReading) {
                            val realtimeTime = DateTime(lastRealtimeReading.readingTime(useLocal))
                            if (realtimeTime > historicCurrentTime &&
                                realtimeTime <= thirtyMinutesGMT) {
                                realtimeToPlot.add(lastRealtimeReading)
                            }
                        }
                    }

                    realtimeToPlot.add(currentReading)
                    readingZone = DateTimeZone.forTimeZone(currentReading.timeZone2)
                    zoneReferenceTime = historicCurrentTime.withZone(DateTimeZone.UTC)
                    thirtyMinutesGMT = historicCurrentTime
                    
                } else if (thirtyMinutesGMT < historicCurrentTime && graphType !== GlucoseGraphType.LOGBOOK) {

                    val importantTimeZone: DateTimeZone = DateTimeZone.forTimeZone(currentReading.timeZone2)
                    val tz1_offset = importantTimeZone.getOffset(currentReading.timestampUTC.time)
                    val tz2_offset = readingZone.getOffset(zoneReferenceTime)
                    val shouldRemoveDSTAdjustment = tz1_offset != tz2_offset
                    val trustedDateTimeKey: Long = thirtyMinutesGMT.toDate().time
                    if (shouldRemoveDSTAdjustment &&
                        untrustedTimeZones[trustedDateTimeKey] == null && importantTimeZone != readingZone
                    ) {
                        val readingStart = currentReading.readingTime(useLocal).withZone(currentReading.readingTime(useLocal).zone)
                        val newerEnd = thirtyMinutesGMT.withZone(thirtyMinutesGMT.chronology.zone)

                        // This reassignment happens after the key and range ends were taken, so it
                        // only changes the comparisons for the remaining, older readings.
                        if (thirtyMinutesGMT.withZoneRetainFields(DateTimeZone.UTC) < currentTime.withTimeAtStartOfDay().withZoneRetainFields(DateTimeZone.UTC)) {
                            thirtyMinutesGMT = thirtyMinutesGMT.shiftToLocalTime()
                        }

                        untrustedTimeZones[trustedDateTimeKey] = GapRange(
                            readingStart,
                            newerEnd,
                            trustedDateTimeKey,
                            true, shouldRemoveDSTAdjustment
                        )

                        "TC due to clock advance at newerTime " + thirtyMinutesGMT + " > reading.timestamp(useLocal) " + currentReading.readingTime(useLocal)
                    }
                }
            }
        }

        // The walk collected readings newest-first. Reversing restores time order, and the stable
        // sort by record number then fixes the final plotting order.
        realtimeToPlot.reverse()
        if (realtimeToPlot.size > 1) {
            realtimeToPlot.sortBy { it.recordNumber }
        }
        
        // If the walk kept nothing but a fresh realtime reading exists, it is plotted alone so the
        // connected graph is not empty.
        if (lastRealtimeReading != null && realtimeToPlot.isEmpty() && isRealTimeConnected) {
            realtimeToPlot.add(lastRealtimeReading)
        }

        val alarmNotesEntities = notesWithinRange(notes, 20)

        // Re-filtering with no buffer trims the 20-minute margin readings. SHOWS_ALL_REALTIME adds
        // the realtime readings to this list.
        var realtimeReadingsToDisplay: List<GlucoseRecord> = readingsWithinRange(realtimeToPlot, 0)
        if (features.contains(GraphFeature.SHOWS_ALL_REALTIME)) {
            realtimeReadingsToDisplay = realtimeReadingsToDisplay + realtimesWithinRange
        }
        
        //stop alarm notes from displaying when not necessary
        if (!graphType.features.contains(GraphFeature.SHOWS_ALARM_NOTES)) {
            // Clears the episode start flag on the reading objects attached to alarm notes. These
            // are the same objects the notes hold, so the change is visible to any other holder.
            for (alarmNote in alarmNotesEntities) {
                if (alarmNote.isAlarmNotesEntity()) {
                    val reading = alarmNote.glucoseReading ?: continue
                    reading.episodeStartFlag = 0
                }
            }
        }
        // Clusters use the configured minimum gap, which createChartData supplies from the icon
        // width, so markers closer than that merge.
        val readingClusters: List<NoteCluster> =
            clusterNotes(alarmNotesEntities, this.minimumTimeGap)
        val glucoseAxis = buildGlucoseAxis(
            realtimeReadingsToDisplay,
            readingClusters,
            UOM
        )
        val timeAxis = buildTimeAxis(this.latestGraphTime, this.rangeHours)
        val lowestAxis = glucoseAxis.min
        // Passed as the fourth GapRange argument for offset-change gaps, where the walks above
        // always pass true.
        val plotDays = features.contains(GraphFeature.BREAK_FOR_DAYLIGHT_SAVING)
        val mutableList = ArrayList<GraphPoint>()
        // The first reading is given no predecessor, so it never gets the new-sensor highlight.
        var previousReading: GlucoseRecord? = realtimeToPlot.firstOrNull()
        for (currentReading in realtimeToPlot) {
            if (currentReading == realtimeToPlot.first()) {
                mutableList.add(createPoint(currentReading, null, lowestAxis, altGlucoseScreens))
            } else {
                val lastReading = previousReading ?: break
                // A change in UTC offset between consecutive readings records a gap at the current
                // reading's x. The key uses the same formula as createLabel, so splitIntoSegments
                // finds it on that exact point.
                if (graphType != GlucoseGraphType.LOGBOOK &&
                    lastReading.zonedTimestamp.offset.totalSeconds != currentReading.zonedTimestamp.offset.totalSeconds
                ) {
                    val milliSeconds = if (useLocal) {
                        currentReading.zonedTimestamp.withZoneSameLocal(ZoneId.of("UTC")).toInstant().toEpochMilli()
                    } else {
                        currentReading.zonedTimestamp.toInstant().toEpochMilli()
                    }
                    // A change of zone records the range between the two readings' times. A
                    // same-zone offset change, such as DST, starts the range at the shared
                    // graphStartTime, and only if createModel has set it.
                    if (lastReading.timeZone2.id != currentReading.timeZone2.id) {
                        val previousZoneTime: DateTime =
                            DateTime(lastReading.timestampLocal).withZone(DateTimeZone.forTimeZone(lastReading.timeZone2))
                        val currentZoneTime: DateTime =
                            DateTime(currentReading.timestampLocal).withZone(DateTimeZone.forTimeZone(currentReading.timeZone2))
                        untrustedTimeZones[milliSeconds] = GapRange(
                            previousZoneTime,
                            currentZoneTime,
                            milliSeconds,
                            plotDays, true
                        )
                    } else {
                        graphStartTime?.let {
                            val startZoneTime: DateTime = it.withZone(DateTimeZone.forTimeZone(lastReading.timeZone2))
                            val currentZoneTime: DateTime =
                                DateTime(currentReading.timestampLocal).withZone(DateTimeZone.forTimeZone(currentReading.timeZone2))
                            untrustedTimeZones[milliSeconds] = GapRange(startZoneTime, currentZoneTime, milliSeconds, plotDays, true)
                        }
                    }
                }

                mutableList.add(createPoint(currentReading, lastReading, lowestAxis, altGlucoseScreens))
            }
            previousReading = currentReading
        }

        // For the logbook, plotted readings and notes are merged into one time-ordered sequence,
        // and every change of UTC offset between neighbouring entries records a gap keyed by the
        // later entry's wall time relabelled as UTC.
        if (graphType == GlucoseGraphType.LOGBOOK) {
            val noteEntries = ArrayList<LogbookEntry<TimedEntry>>(alarmNotesEntities.size)
            for (alarmNote in alarmNotesEntities) {
                noteEntries.add(LogbookEntry(alarmNote))
            }
            var notesEntity: NotesEntity? = null
            for (entry in mergeEntries(realtimeToPlot, noteEntries).toSortedMap().entries) {
                val currentNote = entry.value.getNote()
                val previousNote = notesEntity
                if (previousNote != null && DurationFormatter.getOffsetDifferenceMinutes(previousNote.entryDateTime, currentNote.entryDateTime) != 0) {
                    val noteTime: DateTime =
                        DateTime(currentNote.timestampLocal).withZoneRetainFields(DateTimeZone.forID(currentNote.timeZone))
                    val noteMillis = noteTime.withZoneRetainFields(DateTimeZone.UTC).millis
                    if (previousNote.timeZone != currentNote.timeZone) {
                        untrustedTimeZones[noteMillis] = GapRange(DateTime(previousNote.timestampLocal).withZone(
                            DateTimeZone.forID(previousNote.timeZone)), noteTime, noteMillis, plotDays, true)
                    } else {
                        graphStartTime?.let {
                            val startZoneTime: DateTime = it.withZone(DateTimeZone.forID(previousNote.timeZone))
                            untrustedTimeZones[noteMillis] = GapRange(startZoneTime, noteTime, noteMillis, plotDays, true)
                        }
                    }
                }
                if (currentNote.id != -1) {
                    entry.value.getNote() is TimedEntry
                }
                notesEntity = currentNote
            }
        }

        // Gaps are sorted by x for the model, while the unsorted map is what segment splitting
        // looks up.
        val sortedList: List<GapRange> = untrustedTimeZones.values.sortedBy { it.x }
        val segments = splitIntoSegments(mutableList, untrustedTimeZones)
        val mutableList3 = ArrayList<GraphPoint>()
        // Only one source of scan points applies, chosen in this order: all realtime readings,
        // readings tied to notes, or the latest connected realtime reading.
        if (features.contains(GraphFeature.SHOWS_ALL_REALTIME)) {
            val scanPoints: MutableList<GraphPoint> =
                mutableListOf()
            for (reading in realtimesWithinRange) {
                scanPoints.add(createScanPoint(reading, lowestAxis, altGlucoseScreens))
            }
            mutableList3.addAll(scanPoints)
        } else if (this.features.contains(GraphFeature.SHOWS_REALTIME_CONNECTED_NOTES)) {
            val scanPoints: MutableList<GraphPoint> =
                mutableListOf()
            for (reading in outOfRangeEpisode) {
                scanPoints.add(createScanPoint(reading, lowestAxis, altGlucoseScreens))
            }
            mutableList3.addAll(scanPoints)
        } else if (this.features.contains(GraphFeature.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC)) {
            lastRealtimeReading?.let {
                if (scanBannerViewModel != null) {
                    // With a banner model present, the latest scan point is shown only when its
                    // banner reading reports no sensor error and no other banner error; without
                    // one, it is always shown.
                    if (scanBannerViewModel.bannerReading != null && scanBannerViewModel?.bannerReading?.error === SensorState.SensorError.SENSOR_NO_ERROR
                        && scanBannerViewModel?.bannerReading?.otherError === BannerError.None
                    ) {
                        mutableList3.add(createScanPoint(it, lowestAxis, altGlucoseScreens))
                    }
                } else {
                    mutableList3.add(createScanPoint(it, lowestAxis, altGlucoseScreens))
                }
            }
        }

        // Scan points from different sources are ordered by x before drawing.
        if (mutableList3.isNotEmpty()) {
            if (mutableList3.size > 1) {
                mutableList3.sortBy { it.x }
            }
        }
        
        val dayStarts = collectDayStarts(latestGraphTime.minusHours(rangeHours), latestGraphTime)
        var graphModel: GraphModel? = null

        // Any Throwable from GraphModel construction leaves the model null, so callers of
        // buildModel and createModel must handle a null result.
        try {
            graphModel = GraphModel(
                this.graphType,
                timeAxis,
                glucoseAxis,
                UOM,
                this.latestGraphTime,
                this.rangeHours,
                this.upperGlucoseThreshold,
                this.lowerGlucoseThreshold,
                this.hourMarker,
                this.highAlarmThreshold,
                this.lowAlarmThreshold,
                segments,
                mutableList3,
                sortedList,
                dayStarts,
                readingClusters,
                DateTime(latestHistoricDate)
            )

        } catch (th: Throwable) {
        }
        return graphModel
    }

    // Time at which the line between two readings crosses the given value.
    private fun interpolateTime(startTime: Long, startValue: Int, endTime: Long, endValue: Int, value: Int): Long {
        // Linear interpolation: the fraction is (start − value)/(start − end) of the time span.
        // Readings 80 and 60 at 0 and 300,000 ms cross 70 at 150,000 ms; equal values return
        // startTime.
        val difference = startValue - endValue
        return startTime + ((if (difference == 0) 0.0 else (startValue - value).toDouble() / difference) * (endTime - startTime)).toLong()
    }
    
    companion object {
        /**
         * Static, so shared by all builders: the last createModel call wins, and buildModel reads
         * the start when recording same-zone offset gaps.
         */
        private var graphStartTime: DateTime? = null
        private var graphEndTime: DateTime? = null

        fun setGraphEndTime(dateTime: DateTime?) {
            graphEndTime = dateTime
        }

        fun setGraphStartTime(dateTime: DateTime?) {
            graphStartTime = dateTime
        }

        // Puts the entry at the given time, moving on by one minute while the slot holds a different note.
        private fun placeEntry(
            map: HashMap<Date, LogbookEntry<NotesEntity>>,
            list: List<LogbookEntry<TimedEntry>>,
            entity: NotesEntity,
            time: DateTime
        ) {
            // An empty slot first takes any listed note whose timestampLocal equals this time, in
            // place of the given entity. A slot held by another real note pushes the entity to the
            // next minute; a placeholder with id −1 is overwritten, and the same id is left alone.
            if (map[time.toDate()] == null) {
                val match = list.firstOrNull { (it.getNote() as NotesEntity).timestampLocal == time.millis }
                if (match != null) {
                    map[time.toDate()] = LogbookEntry(match.getNote() as NotesEntity)
                    return
                }
                map[time.toDate()] = LogbookEntry(entity)
                return
            }
            val existing = map[time.toDate()]
            // Recursion continues minute by minute while slots hold other real notes, so a run of
            // occupied minutes deepens the call stack.
            if (existing?.getNote()?.id != -1) {
                if (existing?.getNote()?.id != entity.id) {
                    val nextMinute = time.plusMinutes(1)
                    placeEntry(map, list, entity, nextMinute)
                }
            } else {
                map[time.toDate()] = LogbookEntry(entity)
            }
        }

        private fun notesBetween(
            date: Date,
            date2: Date
        ): List<NotesEntity> {
            // Uses the logbook cache filtered inclusively by local time. Only a null cache falls
            // back to the notes manager; an empty cached list returns no notes.
            return LogbookCache.cachedNotes()?.filter {
                it.timestampLocal >= date.time && it.timestampLocal <= date2.time
            } ?: NotesManager.getNotesBetween(date, date2)
        }

        /**
         * Queries readings and notes for a window one hour wider than the graph on each side,
         * attaches readings to notes that lack one, and hands everything to a new builder. It sets
         * the shared graph start and end times as a side effect.
         */
        @JvmStatic
        fun createModel(
            graphType: GlucoseGraphType,
            currentTime: DateTime,
            upperGlucoseThreshold: Double,
            lowerGlucoseThreshold: Double,
            highAlarmThreshold: Int?,
            lowAlarmThreshold: Int?,
            glucoseUnit: GlucoseUnit,
            minNotesGap: Duration,
            dataManager: GlucoseReadingRepository,
            hourMarker: GraphFeature,
            glucoseBannerViewModel: GlucoseBannerViewModel?,
            altGlucoseScreens: Boolean,
            userThresholdEnabled: Boolean
        ): GraphModel? {
            val notesInRange: List<NotesEntity>
            val historicInRange: List<GlucoseRecord>
            val realtimeInRange: List<GlucoseRecord>
            val realtimeForNotes: List<GlucoseRecord>
            val rangeHours = if (graphType.features.contains(GraphFeature.RANGE_HOURS_12)) 12 else 24
            val isLocalTime = graphType.features.contains(GraphFeature.LOCAL_TIME)

            val shouldPlotToEndOfDay = graphType.features.contains(GraphFeature.PLOT_TO_END_OF_DAY)
            val graphEnd = if (shouldPlotToEndOfDay) {
                currentTime.withTimeAtStartOfDay().plusDays(1)
            } else {
                currentTime
            }
          
            if (isLocalTime) {
                // For a 24-hour end-of-day graph, the end is midnight after the current day, so
                // start minus 25 hours lands at 23:00 on the previous day. That start is then
                // moved to 23:59:59 of that day.
                var dtStartLocalTime = graphEnd.minusHours(rangeHours + 1)
                var dtEndLocalTime = graphEnd.plusHours(1)
                val dayBefore = currentTime.withTimeAtStartOfDay().minusDays(1)
                val startOfDay = currentTime.withTimeAtStartOfDay()
                if (shouldPlotToEndOfDay && rangeHours == 24) {
                    if (dtStartLocalTime.toLocalDate().isEqual(dayBefore.toLocalDate())) {
                        dtStartLocalTime = dtStartLocalTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59)
                    }

                    // A graph for today ends at the current moment; any other day ends at 23:59:00
                    // of the current day.
                    dtEndLocalTime = if (DateUtils.isToday(currentTime.getMillis())) {
                        DateTime.now()
                    } else {
                        startOfDay.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(0)
                    }
                }

                // Relabelling the start fields at +12:00 and the end fields at −12:00 gives the
                // earliest and latest instants at which zones between those offsets show these
                // wall times, so the zone query covers readings recorded in any of them.
                val dtStartDateLine = dtStartLocalTime.withZoneRetainFields(DateTimeZone.forOffsetHours(12)).withZone(dtStartLocalTime.zone)
                val dtEndDateLine = dtEndLocalTime.withZoneRetainFields(DateTimeZone.forOffsetHours(-12)).withZone(dtEndLocalTime.zone)

                val timeZones = dataManager.getDistinctReadings(dtStartDateLine.toDate(), dtEndDateLine.toDate())
    
                // The start moves by the local offset minus the largest offset found; with a
                // device at +01:00 and a reading zone at +09:00, it moves 8 hours earlier. With no
                // readings it stays unchanged.
                val lowestOffsetStart = getLowestOffsetTime(dtStartLocalTime, timeZones)
                if (lowestOffsetStart != null) {
                    dtStartLocalTime = lowestOffsetStart
                }
    
                // The end is widened only for past days, so a graph for today stays capped at now.
                if (!DateUtils.isToday(dtEndLocalTime.millis)) {
                    val highestOffsetEnd = getHighestOffsetTime(dtEndLocalTime, timeZones)
                    if (highestOffsetEnd != null) {
                        dtEndLocalTime = highestOffsetEnd
                    }
                }

                historicInRange = dataManager.getHistoricReadingsBetween(dtStartLocalTime.toDate(), dtEndLocalTime.toDate(), isLocalTime)
                realtimeInRange = dataManager.getCurrentReadingsBetween(dtStartLocalTime.toDate(), dtEndLocalTime.toDate(), isLocalTime)
    
                val notesEndTime: DateTime = dtEndLocalTime.shiftToLocalTime()
                notesInRange = if (graphType.features.contains(GraphFeature.SHOWS_ALARM_NOTES)) {
                    notesBetween(dtStartLocalTime.toDate(), notesEndTime.toDate())
                } else {
                    NotesManager.queryNotesBetween(dtStartLocalTime.toDate(), notesEndTime.toDate(), true)
                }
                // Recorded for buildModel, which reads the start when drawing same-zone offset
                // gaps.
                setGraphStartTime(dtStartLocalTime)
                setGraphEndTime(dtEndLocalTime)
                realtimeForNotes = realtimeInRange

            } else {
                // In UTC mode realtime readings for the graph are fetched only for the
                // connected-realtime feature, but they are always fetched to match notes.
                val utcEndTime = graphEnd.withZone(DateTimeZone.UTC)
                val rangeStart = utcEndTime.minusHours(rangeHours + 1)
                val rangeEnd = utcEndTime.plusHours(1)
                historicInRange = dataManager.getHistoricReadingsBetween(rangeStart.toDate(), rangeEnd.toDate(), false)
                realtimeInRange = if (graphType.features.contains(GraphFeature.SHOWS_LATEST_REALTIME_CONNECTED_TO_HISTORIC)) {
                    dataManager.getCurrentReadingsBetween(rangeStart.toDate(), rangeEnd.toDate(), false)
                } else {
                    ArrayList()
                }
                notesInRange = NotesManager.queryNotesBetween(rangeStart.toDate(), rangeEnd.toDate(), false)
                realtimeForNotes = dataManager.getCurrentReadingsBetween(rangeStart.toDate(), rangeEnd.toDate(), false)

                setGraphStartTime(rangeStart)
                setGraphEndTime(rangeEnd)
            }

            // Historic readings with no positive glucose value are dropped. Both lists are ordered
            // by record number, so the connectable reading is the realtime one with the highest
            // record number.
            val filteredList = historicInRange.filter { it.historicGlucose > 0.0 }.sortedBy { it.recordNumber }
            val realTimeReadings = realtimeInRange.sortedBy { it.recordNumber }

            val connectableRealtimeReading: GlucoseRecord? =
                if (realTimeReadings.size > 0) realTimeReadings.last() else null

            val sortedList = notesInRange.sortedBy { it.timestampUTC }
            val mutableList = ArrayList<NotesEntity>(sortedList.size)

            // notes without a glucose reading take the one of the realtime reading at the same time
            for (notesEntity in sortedList) {
                if (notesEntity.glucoseReading == null) {
                    // The match needs exact millisecond equality of UTC times. The found entity is
                    // set on the note object itself, so the note keeps it beyond this call.
                    val matchingReading = realtimeForNotes.firstOrNull {
                        it.timestampUTC.time == notesEntity.timestampUTC
                    }
                    if (matchingReading != null) {
                        val readingEntity = dataManager.getReadingEntity(matchingReading.recordNumber)
                        if (readingEntity != null) {
                            notesEntity.glucoseReading = readingEntity
                        }
                    }
                }
                mutableList.add(notesEntity)
            }
            // Receives currentTime rather than graphEnd, since the constructor derives the end of
            // day again from the same features.
            return GlucoseGraphBuilder(
                graphType,
                filteredList,
                realTimeReadings,
                connectableRealtimeReading,
                mutableList,
                currentTime,
                upperGlucoseThreshold,
                lowerGlucoseThreshold,
                highAlarmThreshold,
                lowAlarmThreshold,
                glucoseUnit,
                minNotesGap,
                hourMarker,
                glucoseBannerViewModel,
                altGlucoseScreens,
                userThresholdEnabled
            ).buildModel()
        }

        /**
         * Readings are placed first as placeholder notes with id −1, at the instant their local
         * time has in their own zone. Notes placed afterwards replace placeholders or move to the
         * next free minute. The result is a HashMap, so the caller must sort it.
         */
        fun mergeEntries(
            glucoseRecordsForTheDay: List<GlucoseRecord>,
            noteEntries: List<LogbookEntry<TimedEntry>>
        ): HashMap<Date, LogbookEntry<NotesEntity>> {
            val map: HashMap<Date, LogbookEntry<NotesEntity>> = HashMap()
            for (record in glucoseRecordsForTheDay) {
                val recordTime: DateTime = DateTime(record.timestampLocal)
                    .withZoneRetainFields(DateTimeZone.forTimeZone(record.timeZone2))
                    .withZone(DateTimeZone.UTC)

                val entry = NotesEntity(
                    -1,
                    recordTime.millis,
                    record.timestampLocal.time,
                    record.timeZone2.id,
                    record.lifeCount.toString()
                )
                placeEntry(map, noteEntries, entry, recordTime)
            }
            for (noteEntry in noteEntries) {
                val note = noteEntry.getNote()
                if (note is NotesEntity) {
                    val noteTime: DateTime = DateTime(note.timestampLocal).withZone(DateTimeZone.UTC)
                    placeEntry(map, noteEntries, note, noteTime)
                }
            }
            return map
        }

        /**
         * Builds the graph for the parameters' end time, then collects the local dates that have
         * historic readings, realtime readings or notes between the start of today and the next
         * midnight. These dates form the calendar model; a day with no data gives an empty list.
         */
        @JvmStatic
        fun createChartData(
            parameters: ChartParameters,
            glucoseBannerViewModel: GlucoseBannerViewModel?
        ): ChartState {
            val model: GraphModel? = createModel(parameters.graphType, parameters.end, parameters.glucoseTargetMax, parameters.glucoseTargetMin, parameters.highAlarmThreshold, parameters.lowAlarmThreshold, parameters.UOM, parameters.iconWidth, parameters.dataManager, parameters.hourMarker, glucoseBannerViewModel, parameters.altGlucoseScreens, parameters.userThresholdEnabled)
            val localDate = LocalDate(
                TimeProvider.currentDate(), DateTimeZone.forTimeZone(
                    TimeProvider.defaultTimeZone()
                )
            )
            val startOfDay: DateTime = localDate.toDateTimeAtStartOfDay()
            val theEndDateTime = localDate.plusDays(1).toDateTimeAtStartOfDay()

            val historic = parameters.dataManager.getHistoricReadingsBetween(startOfDay.toDate(), theEndDateTime.toDate(), false)
                .sortedBy { it.recordNumber }
            val current = parameters.dataManager.getCurrentReadingsBetween(startOfDay.toDate(), theEndDateTime.toDate(), false)
                .sortedBy { it.recordNumber }
            val notes = NotesManager.queryNotesBetween(startOfDay.toDate(), theEndDateTime.toDate(), true)

            val timeStamps = arrayListOf<Date>()
            for (reading in historic) { timeStamps.add(reading.timestampLocal) }
            val timeStamps2 = arrayListOf<Date>()
            for (reading in current) { timeStamps2.add(reading.timestampLocal) }
            val union = timeStamps + timeStamps2
            val noteTimes = arrayListOf<DateTime>()
            for (note in notes) {
                noteTimes.add(note.noteTime(true))
            }
            // Mixes Date and DateTime values, both of which the Joda DateTime constructor accepts;
            // the set removes duplicate days.
            val allTimes: List<Any> = union + noteTimes

            val days = mutableSetOf<LocalDate>()
            for (dt in allTimes) {
                days.add(DateTime(dt).withTimeAtStartOfDay().toLocalDate())
            }
            val calendarModel = CalendarModel(days.toList())

            return ChartState(model, calendarModel)
        }

        /**
         * Keeps readings whose local timestamp is strictly before 23:59:00 today in the device
         * zone, so readings in the final minute of today are excluded too.
         */
        @JvmStatic
        fun readingsBeforeEndOfToday(readings: List<GlucoseRecord>): List<GlucoseRecord> {
            val list: MutableList<GlucoseRecord> = mutableListOf()
            for (reading in readings) {
                if (isBeforeToday(reading.timestampLocal)) {
                    list.add(reading)
                }
            }
            return list
        }

        // Shifts the end time by the difference between its own offset and the smallest offset among the readings.
        fun getHighestOffsetTime(endTime: DateTime, timeZones: List<GlucoseRecord>): DateTime? {
            // Picks the record whose zone has the smallest offset at its own local timestamp, then
            // uses that zone's offset at endTime's instant. With endTime at +01:00 and a record at
            // −05:00, the end moves 6 hours later; an empty list gives null.
            val offsetRecord = timeZones.minByOrNull {
                it.timeZone2.toZoneId().rules.getOffset(it.timestampLocal.toInstant()).totalSeconds
            }
            val localOffset = endTime.zone.getOffset(endTime) / 1000

            return offsetRecord?.timeZone2?.toZoneId()?.rules?.getOffset(endTime.toDate().toInstant())?.let {
                endTime.plusSeconds(localOffset - it.totalSeconds)
            }
        }

        // Shifts the start time by the difference between its own offset and the largest offset among the readings.
        fun getLowestOffsetTime(startTime: DateTime, timeZones: List<GlucoseRecord>): DateTime? {
            // Picks the record whose zone has the largest offset at its own local timestamp and
            // applies that zone's offset at startTime's instant; an empty list gives null so the
            // caller keeps its start.
            val offsetRecord = timeZones.maxByOrNull {
                it.timeZone2.toZoneId().rules.getOffset(it.timestampLocal.toInstant()).totalSeconds
            }
            val localOffset = startTime.zone.getOffset(startTime) / 1000

            return offsetRecord?.timeZone2?.toZoneId()?.rules?.getOffset(startTime.toDate().toInstant())?.let {
                startTime.plusSeconds(localOffset - it.totalSeconds)
            }
        }

        /**
         * Compares against 23:59:00 of today's local date, not midnight, so any earlier time today
         * also counts as true.
         */
        fun isBeforeToday(date: Date): Boolean {
            val endOfToday = LocalDate.now()
                .toDateTimeAtStartOfDay()
                .withHourOfDay(23)
                .withMinuteOfHour(59)
                .withSecondOfMinute(0)

            return endOfToday.millis - date.time > 0L
        }
    }

}
