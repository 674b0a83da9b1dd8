/*
 * Exercises GlucoseDataManager's stores and queries against sensors created through Bootstrapper.
 * Each test uses its own serial, so queries by serial see only that test's readings. The tests
 * cover the ordering and limits of time-bounded queries, the viewed flag and its count, and which
 * reading counts as the latest when one is stamped in the future.
 */
package com.renlalio.trident.app.database.managers

import app.glucose2.GlycemicAlarmStatus
import app.glucose2.ResultCode
import app.glucose3.TrendArrow
import com.renlalio.trident.app.startup.Bootstrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class GlucoseDataManagerTest {

    /** Readings stored out of order come back by lifeCount, bounded by time and limit, from the stored data. */
    @Test
    fun savedReadingsAreReadBackInOrder() {
        val start = 1_700_000_000_000L
        val sensor = Bootstrapper.getSensorEntityManager().createSensor(
            4, "ORDER-1", "uid", 0, 0, 0, "", "", "", Date(start), "", 0, 20160, 0, 0, 0, 0L, null, 0, 0
        )
        // Inserted out of order; reading n is stamped n minutes after start and has a glucose of
        // 100 + n, so reading 5 reads 105.
        for (lifeCount in listOf(9, 3, 10, 5, 1, 7, 4, 2, 8, 6)) {
            GlucoseDataManager.createReading(
                sensor, lifeCount, Date(start + lifeCount * 60000L), "UTC", 100.0 + lifeCount, 100.0 + lifeCount,
                100.0 + lifeCount, 0, TrendArrow.STABLE, 0.0, 0, 0, 0, ResultCode.OK, 0, 0, 0, 0,
                GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0.0, 0, "", 0, false, true, 0, 0.0, 0
            )
        }

        assertEquals(105.0, GlucoseDataManager.findReading("ORDER-1", 5)!!.currentGlucose, 0.0)
        // Minute 8 excludes readings 8 to 10; the limit of 3 keeps the latest three of 1 to 7,
        // returned oldest first: 5, 6, 7.
        assertEquals(listOf(5, 6, 7), GlucoseDataManager.getCurrentReadingsBefore(Date(start + 8 * 60000L), 3).map { it.lifeCount })
        // Readings after minute 6 are 7 to 10; the limit of 2 keeps the earliest two, 7 and 8.
        assertEquals(listOf(7, 8), GlucoseDataManager.getCurrentReadingsAfter(Date(start + 6 * 60000L), 2).map { it.lifeCount })
        // All ten are before minute 11 and the limit is 10, yet only 5 and 10 come back, so
        // historic readings are a subset of what is stored.
        assertEquals(listOf(5, 10), GlucoseDataManager.getHistoricReadingsBefore(Date(start + 11 * 60000L), 10).map { it.lifeCount })
        assertEquals(10, GlucoseDataManager.getLatestReadingForSensor(sensor)!!.lifeCount)
        assertEquals((1..10).toList(), GlucoseDataManager.getReadingsBySensor("ORDER-1").map { it.lifeCount }.sorted())
    }

    /** Marking readings viewed updates them in place (no copies), and only viewed ones with a glucose value are counted. */
    @Test
    fun viewedReadingsAreCountedOnlyWithAGlucoseValue() {
        val start = 1_600_000_000_000L
        val sensor = Bootstrapper.getSensorEntityManager().createSensor(
            4, "VIEWED-1", "uid", 0, 0, 0, "", "", "", Date(start), "", 0, 20160, 0, 0, 0, 0L, null, 0, 0
        )
        // Three readings at minutes 1 to 3, with glucose 120, 0 and 130.
        listOf(120.0, 0.0, 130.0).forEachIndexed { i, glucose ->
            GlucoseDataManager.createReading(
                sensor, i + 1, Date(start + (i + 1) * 60000L), "UTC", glucose, glucose, 0.0, 0, TrendArrow.STABLE, 0.0, 0, 0, 0,
                ResultCode.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0.0, 0, "", 0, false, true, 0, 0.0, 0
            )
        }
        GlucoseDataManager.updateCurrentGlucoseDataHasBeenViewedBlocking("VIEWED-1", 1)
        GlucoseDataManager.updateCurrentGlucoseDataHasBeenViewedBlocking("VIEWED-1", 2)

        // Readings 1 and 2 are viewed, but reading 2's glucose is 0, so only reading 1 counts.
        assertEquals(1, GlucoseDataManager.countViewedReadings(Date(start), Date(start + 10 * 60000L)))
        // Exactly three readings come back, with reading 3 unviewed, which shows the updates
        // changed rows in place.
        assertEquals(listOf(true, true, false), GlucoseDataManager.getReadingsBySensor("VIEWED-1").sortedBy { it.lifeCount }.map { it.viewed })
    }

    /** A reading stamped in the future (clock moved back) is not shown as the latest: the last one before now is. */
    @Test
    fun latestReadingIsNotOneFromTheFuture() {
        val now = System.currentTimeMillis()
        val sensor = Bootstrapper.getSensorEntityManager().createSensor(
            4, "CLOCK-1", "uid", 0, 0, 0, "", "", "", Date(now - 3600000L), "", 0, 20160, 0, 0, 0, 0L, null, 0, 0
        )
        // Reading 1 is two minutes ago and reading 2 is thirty minutes ahead of now.
        listOf(now - 120000L, now + 1800000L).forEachIndexed { i, time ->
            GlucoseDataManager.createReading(
                sensor, i + 1, Date(time), "UTC", 110.0, 110.0, 0.0, 0, TrendArrow.STABLE, 0.0, 0, 0, 0,
                ResultCode.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0.0, 0, "", 0, false, true, 0, 0.0, 0
            )
        }

        assertEquals(1, GlucoseDataManager.getLatestReadingForSensor(sensor)!!.lifeCount)
    }
}
