/*
 * Stores readings and notes of various ages, runs the retention cleanup for each entity type and
 * checks which of them survive.
 */
package com.renlalio.trident.app.database.managers

import app.glucose2.GlycemicAlarmStatus
import app.glucose2.ResultCode
import app.glucose3.TrendArrow
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys.UserSettingsKeys
import com.renlalio.trident.app.core.appConfig.RequestAppConfig
import com.renlalio.trident.app.entities.NotesEntity
import com.renlalio.trident.app.startup.Bootstrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DataRetentionManagerTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = 24 * 3600 * 1000L

    /** With the shipped retention of 90 days, readings and notes older than that go, newer ones (and notes' elements) stay. */
    @Test
    fun retentionRemovesOnlyWhatIsOlderThanTheConfiguredDays() {
        val retention = RequestAppConfig(RuntimeEnvironment.getApplication()).getStaticValuesFromBuild().dataRetention!!
        // Puts the build's retention into the runtime config, where the cleanup reads it.
        Bootstrapper.getAppConfig().loadConfigRuntime(UserSettingsKeys.DataRetention.toString(), retention.toString())
        val now = System.currentTimeMillis()
        // The sensor started 100 days ago, before every reading.
        val sensor = Bootstrapper.getSensorEntityManager().createSensor(
            4, "RETAIN-1", "uid", 0, 0, 0, "", "", "", Date(now - 100 * day), "", 0, 20160, 0, 0, 0, 0L, null, 0, 0
        )
        // Readings get lifeCounts 1 to 4 at 100, 91, 89 and 1 days ago. With a 90-day retention, 1
        // and 2 are past the limit, leaving 3 and 4 as asserted.
        listOf(100, 91, 89, 1).forEachIndexed { i, daysAgo ->
            GlucoseDataManager.createReading(
                sensor, i + 1, Date(now - daysAgo * day), "UTC", 100.0, 100.0, 0.0, 0, TrendArrow.STABLE, 0.0, 0, 0, 0,
                ResultCode.OK, 0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0.0, 0, "", 0, false, true, 0, 0.0, 0
            )
        }
        // One note a day past the retention and one a day inside it, each with its own element.
        val notes = listOf(retention + 1, retention - 1).map { daysAgo ->
            val element = NotesManager.insertNoteElement(1, 0, 10.0, 1.0)
            NotesManager.insertNote(NotesEntity(timestampUTC = now - daysAgo * day).apply { setNoteElement(element) })
        }

        // Each entity type is cleaned by its own call; one call doesn't cover the other.
        DataRetentionManager.deleteExpiredRecords(DataRetentionManager.EntityEventType.GlucoseReadingEntityEvent)
        DataRetentionManager.deleteExpiredRecords(DataRetentionManager.EntityEventType.NotesEntityEvent)

        assertEquals(listOf(3, 4), GlucoseDataManager.getReadingsBySensor("RETAIN-1").map { it.lifeCount }.sorted())
        val noteIds = NotesManager.getAllNotes().map { it.id }
        val elementIds = NotesManager.getAllNoteElements().map { it.id }
        // The expired note is gone along with its element; the recent note and its element remain.
        assertFalse(notes[0].id in noteIds || notes[0].noteElements[0]!!.id in elementIds)
        assertTrue(notes[1].id in noteIds && notes[1].noteElements[0]!!.id in elementIds)
    }
}
