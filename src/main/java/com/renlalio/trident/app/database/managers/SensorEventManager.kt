/*
 * Records sensor events in the Realm database and reads them back as detached copies, with each
 * read opening the default realm only for the length of its query. Each new event takes its id
 * from SequenceManager's sensor event counter, so the highest id marks the most recently created
 * event; findLatestEvent and isSensorActivated both rely on this. Event codes are stored as
 * SensorState2 ordinals and compared the same way.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.getDefaultRealm
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.entities.SensorEventEntity
import com.renlalio.trident.app.util.addCalendarField
import io.realm.Sort
import app.glucose2.SensorState2
import app.glucose3.TimestampType
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object SensorEventManager : BaseManager() {

    private val TAG = SensorEventManager::class.java.name

    fun createSensorEvent(
        sensor: SensorEntity?,
        recordNumber: Int,
        timestampUTC: Date,
        eventCode: SensorState2,
        dataBytes: Double
    ): SensorEventEntity {
        // The event code is kept as the enum ordinal, so reordering SensorState2 would change the
        // meaning of rows already stored. The id is drawn before the entity is saved, so that
        // counter value is used up even if saving fails.
        val createdEntity = SensorEventEntity(
            id = SequenceManager.nextSensorEventId(),
            sensor = sensor,
            lifeCount = recordNumber,
            timestampUTC = timestampUTC,
            eventCode = eventCode.ordinal,
            eventValue = dataBytes
        )
        createdEntity.createOrUpdate()

        return createdEntity
    }


    /**
     * Matches the given numbers against each event's id field. copyFromRealm returns detached
     * objects, so the list stays usable after the realm closes.
     */
    fun findEventsByRecordNumbers(recordNumbers: List<Int>): List<SensorEventEntity> {
        var result = listOf<SensorEventEntity>()
        getDefaultRealm().use { realm ->
            val query = realm.where(SensorEventEntity::class.java)
            query.`in`("id", recordNumbers.toTypedArray())
            val findResults = query.findAll()
            result = realm.copyFromRealm(findResults)
        }
        return result
    }

    fun findLatestEvent(): SensorEventEntity? {
        var result: SensorEventEntity? = null
        getDefaultRealm().use { realm ->
            val query = realm.where(SensorEventEntity::class.java)
            // Sorting by id in descending order puts the event with the highest sequence id first;
            // an empty table gives null.
            val findResults = query.findAll().sort("id", Sort.DESCENDING)
            result = findResults.firstOrNull()?.let {
                realm.copyFromRealm(it)
            }
        }
        return result
    }


    fun findEventsBetween(startDate: Date?, endDate: Date?): List<SensorEventEntity> {
        startDate?.let {
            it.addCalendarField(
                Calendar.MILLISECOND,
                TimeZone.getDefault().dstSavings
            )
        }
        endDate?.let {
            it.addCalendarField(
                Calendar.MILLISECOND,
                TimeZone.getDefault().dstSavings
            )
        }

        // With neither bound given, every stored event is returned unfiltered.
        if (endDate == null && startDate == null) {
            var result: List<SensorEventEntity>
            getDefaultRealm().use { realm ->
                val query = realm.where(SensorEventEntity::class.java)
                result = realm.copyFromRealm(query.findAll())
            }
            return result
        } else {
            var result: List<SensorEventEntity>
            getDefaultRealm().use { realm ->
                val query = realm.where(SensorEventEntity::class.java)
                query.between(TimestampType.UTC.fieldName, startDate!!, endDate!!)
                result = realm.copyFromRealm(query.findAll())
            }
            return result
        }
    }

    /**
     * True only when the newest event overall belongs to this serial number and is an ACTIVATED
     * event. For example, if serial A's last event is ACTIVATED but a later event was logged for
     * serial B, the result for A is false. An empty serial returns false without querying.
     */
    fun isSensorActivated(serialNumber: String): Boolean {

        if (serialNumber.isEmpty()) {
            return false
        }

        val findResult: SensorEventEntity? = findLatestEvent()

        val sensorSerialFound: String? = findResult?.sensor?.serialNumber

        return sensorSerialFound == serialNumber && findResult?.eventCode == SensorState2.ACTIVATED.ordinal


    }

}
