/*
 * Hands out per-table integer ids from counters kept on a single SequenceEntity row, so callers
 * such as SensorEventManager and UploadQueueManager get an id before saving a new entity. Each
 * next call reads and advances one counter inside a write transaction, and creates the row with
 * primary key 1 when none exists. The setters overwrite a counter through a separate read followed
 * by createOrUpdate, which lets a caller restart a sequence; the value set becomes the next id
 * handed out.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.executeTransaction
import com.renlalio.trident.app.database.ext.getDefaultRealm
import com.renlalio.trident.app.entities.SequenceEntity

object SequenceManager : BaseManager() {

    /**
     * Each entry selects one counter field in both when blocks below, so adding an entry needs a
     * branch in each.
     */
    enum class SequenceId(private val rawValue: Int) {
        SENSOR_ENTITY_ID(0),
        GLUCOSE_READING_ENTITY_ID(2),
        SENSOR_EVENT_ENTITY_ID(3),
        NOTE_ENTITY_ID(4),
        NOTE_ELEMENT_ENTITY_ID(5),
        APP_CONFIG_ENTITY_ID(6),
        APP_EVENT_ENTITY_ID(7),
        ALARM_CONFIG_ENTITY_ID(8),
        REMINDER_ENTITY_ID(9),
        UPLOAD_QUEUE_ENTITY_ID(10),
        ALARM_DETAIL_ENTITY_ID(11)
    }

    private fun getNextId(sequenceId: SequenceId): Int {
        var result = 0;
        // Reading and advancing the counter inside one write transaction stops two callers from
        // receiving the same value.
        executeTransaction { realm ->
            val existing = realm.where(SequenceEntity::class.java).findFirst()
                ?: realm.createObject(SequenceEntity::class.java, 1)
            // The postfix increment returns the stored value and then writes that value plus one.
            // A counter holding 5 yields id 5 and is left at 6; a freshly created row yields
            // whatever its field starts at.
            result = when (sequenceId) {
                SequenceId.SENSOR_ENTITY_ID -> existing.nextSensorId++
                SequenceId.GLUCOSE_READING_ENTITY_ID -> existing.nextGlucoseReadingId++
                SequenceId.SENSOR_EVENT_ENTITY_ID -> existing.nextSensorEventId++
                SequenceId.NOTE_ENTITY_ID -> existing.nextNoteId++
                SequenceId.NOTE_ELEMENT_ENTITY_ID -> existing.nextNoteElementId++
                SequenceId.APP_CONFIG_ENTITY_ID -> existing.nextAppConfigId++
                SequenceId.APP_EVENT_ENTITY_ID -> existing.nextAppEventId++
                SequenceId.ALARM_CONFIG_ENTITY_ID -> existing.nextAlarmConfigId++
                SequenceId.REMINDER_ENTITY_ID -> existing.nextReminderId++
                SequenceId.UPLOAD_QUEUE_ENTITY_ID -> existing.nextUploadQueueId++
                SequenceId.ALARM_DETAIL_ENTITY_ID -> existing.nextAlarmDetailId++
            }
        }
        return result
    }

    /**
     * Update will create if it's missing
     */
    private fun setNextId(value: Int, sequenceId: SequenceId) {
        // Takes a detached copy of the row with the lowest id, or a new unsaved SequenceEntity(1)
        // when the table is empty. The copy is then edited outside any transaction.
        val existing: SequenceEntity = getDefaultRealm().use { realm ->
            realm.where(SequenceEntity::class.java).findAll()
                .sort("id").firstOrNull()
                ?.let { realm.copyFromRealm(it) }
        } ?: SequenceEntity(1)
        when (sequenceId) {
            SequenceId.SENSOR_ENTITY_ID -> existing.nextSensorId = value
            SequenceId.GLUCOSE_READING_ENTITY_ID -> existing.nextGlucoseReadingId = value
            SequenceId.SENSOR_EVENT_ENTITY_ID -> existing.nextSensorEventId = value
            SequenceId.NOTE_ENTITY_ID -> existing.nextNoteId = value
            SequenceId.NOTE_ELEMENT_ENTITY_ID -> existing.nextNoteElementId = value
            SequenceId.APP_CONFIG_ENTITY_ID -> existing.nextAppConfigId = value
            SequenceId.APP_EVENT_ENTITY_ID -> existing.nextAppEventId = value
            SequenceId.ALARM_CONFIG_ENTITY_ID -> existing.nextAlarmConfigId = value
            SequenceId.REMINDER_ENTITY_ID -> existing.nextReminderId = value
            SequenceId.UPLOAD_QUEUE_ENTITY_ID -> existing.nextUploadQueueId = value
            SequenceId.ALARM_DETAIL_ENTITY_ID -> existing.nextAlarmDetailId = value
        }
        // Writing the copy back replaces the stored counters with the copy's values, so setting 10
        // makes the next matching next call return 10.
        existing.createOrUpdate()
    }

    /**
     * Each public next method returns a fresh id and advances its counter, so calling one without
     * saving an entity leaves a gap in that sequence.
     */
    fun nextAlarmConfigId(): Int {
        return getNextId(SequenceId.ALARM_CONFIG_ENTITY_ID)
    }

    fun nextAlarmDetailId(): Int {
        return getNextId(SequenceId.ALARM_DETAIL_ENTITY_ID)
    }

    fun nextAppConfigId(): Int {
        return getNextId(SequenceId.APP_CONFIG_ENTITY_ID)
    }

    fun nextAppEventId(): Int {
        return getNextId(SequenceId.APP_EVENT_ENTITY_ID)
    }

    fun nextGlucoseReadingId(): Int {
        return getNextId(SequenceId.GLUCOSE_READING_ENTITY_ID)
    }

    fun nextNoteElementId(): Int {
        return getNextId(SequenceId.NOTE_ELEMENT_ENTITY_ID)
    }

    fun nextNoteId(): Int {
        return getNextId(SequenceId.NOTE_ENTITY_ID)
    }

    fun nextReminderId(): Int {
        return getNextId(SequenceId.REMINDER_ENTITY_ID)
    }

    fun nextSensorId(): Int {
        return getNextId(SequenceId.SENSOR_ENTITY_ID)
    }

    fun nextSensorEventId(): Int {
        return getNextId(SequenceId.SENSOR_EVENT_ENTITY_ID)
    }

    fun nextUploadQueueId(): Int {
        return getNextId(SequenceId.UPLOAD_QUEUE_ENTITY_ID)
    }

    fun setNextAlarmConfigId(value: Int) {
        setNextId(value, SequenceId.ALARM_CONFIG_ENTITY_ID)
    }

    fun setNextNoteId(value: Int) {
        setNextId(value, SequenceId.NOTE_ENTITY_ID)
    }

    /**
     * Restarts the alarm config ids, for when the alarm configs have all been deleted.
     */
    fun setSequence(value: Int) {
        // Writes the same counter as setNextAlarmConfigId; passing 1 makes nextAlarmConfigId
        // return 1 next.
        setNextId(value, SequenceId.ALARM_CONFIG_ENTITY_ID)
    }

}
