/*
 * Keeps sensor records in the Realm database: creating and cloning them, looking them up by serial
 * number or status, and rewriting single fields such as PIN, factory data, last event and status.
 * Every read opens the default Realm in a use block and copies results out with copyFromRealm, so
 * callers get detached objects that stay valid after the Realm closes. Each update method loads a
 * detached copy by serial number, changes fields on it, then writes it back inside
 * transactIfNeeded. The warm-up and type checks build on getSensorFromLastEvent, which links the
 * current sensor to the newest sensor event.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.core.HexDump
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import app.glucose3.SensorLifeState
import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.getDefaultRealm
import com.renlalio.trident.app.database.ext.hasAnnotation
import com.renlalio.trident.app.database.ext.transactIfNeeded

import io.realm.Sort

import java.util.Base64
import java.util.Date

object SensorManager : BaseManager() {

    /**
     * Raw status codes of the ENDED and EXPIRED life states.
     */
    private val endedStates = intArrayOf(SensorLifeState.ENDED.rawValue, SensorLifeState.EXPIRED.rawValue)

    /**
     * Builds a new entity with the next id from SequenceManager and persists it via
     * createOrUpdate; the value returned is that same in-memory instance, not a re-read copy.
     */
    fun createSensor(
        deviceType: Int, serialNumber: String, sensorID: String, productType: Int,
        localization: Int, generation: Int, hwVersion: String, swVersion: String,
        fwVersion: String, activationDateUTC: Date, blePIN: String, warmupDuration: Int,
        wearDuration: Int, currentLifeCount: Int, lastHistoricLifCount: Int, status: Int,
        receiverID: Long, factoryData: String?, securityVersion: Int, lastEvent: Int
    ): SensorEntity {
        try {
            val sensor = SensorEntity(
                SequenceManager.nextSensorId().toLong(),
                deviceType,
                serialNumber,
                sensorID,
                productType,
                localization,
                generation,
                hwVersion,
                swVersion,
                fwVersion,
                activationDateUTC,
                blePIN,
                warmupDuration,
                wearDuration,
                currentLifeCount,
                lastHistoricLifCount,
                status,
                receiverID,
                factoryData,
                securityVersion,
                lastEvent
            )
            createOrUpdate(sensor)
            return sensor
        } catch (ex: Exception) {
            // A failure is logged with its message and then rethrown, so callers still receive the
            // original exception.
            Logger.error(SensorManager::class.java.simpleName, "ERROR: " + ex.message)
            throw ex
        }
    }

    /**
     * Creates a new row with every field of the given sensor except id, which createSensor draws
     * fresh; the clone therefore shares its serial number with the source.
     */
    fun cloneSensor(sensorEntity: SensorEntity): SensorEntity {
        try {
            return createSensor(
                sensorEntity.deviceType,
                sensorEntity.serialNumber,
                sensorEntity.sensorUID,
                sensorEntity.productType,
                sensorEntity.localization,
                sensorEntity.generation,
                sensorEntity.hwVersion,
                sensorEntity.swVersion,
                sensorEntity.fwVersion,
                sensorEntity.activationDateUTC,
                sensorEntity.blePIN,
                sensorEntity.warmupDuration,
                sensorEntity.wearDuration,
                sensorEntity.currentLifeCount,
                sensorEntity.lastHistoricLifCount,
                sensorEntity.status,
                sensorEntity.receiverID,
                sensorEntity.factoryData,
                sensorEntity.securityVersion,
                sensorEntity.lastEvent
            )
        } catch (ex: Exception) {
            Logger.error(SensorManager::class.java.simpleName, "ERROR: " + ex.message)
            throw ex
        }
    }

    /**
     * Returns null when there is no event, when its code is outside 1..4 (for example 0 or 5),
     * when it has no sensor, or when that sensor has no serial number.
     */
    fun getSensorFromLastEvent(): SensorEntity? {
        var sensor: SensorEntity? = null
        val latestEvent = SensorEventManager.findLatestEvent()
        if (latestEvent != null) {
            if (latestEvent.eventCode !in 1..4) return null
            if (latestEvent.sensor == null) return null
            if (latestEvent.sensor!!.serialNumber != null) {
                // Re-reads by serial so the result is the stored record rather than the object
                // attached to the event.
                sensor = findSensorBySerial(latestEvent.sensor!!.serialNumber!!)
            }
        }
        return sensor
    }

    /**
     * Returns sensors whose status is EXPIRED, highest id first.
     */
    fun findExpiredSensors(receiverId: Long): List<SensorEntity?> {
        getDefaultRealm().use { realm ->
            val query = realm.where(
                SensorEntity::class.java
            )
            query.equalTo("status", SensorLifeState.EXPIRED.rawValue)
            query.limit(receiverId)
            // Copying out is needed because the use block closes the Realm, after which managed
            // results can no longer be read.
            return realm.copyFromRealm(
                query.findAll().sort("id", Sort.DESCENDING)
            )
        }
    }

    /**
     * Returns a detached copy of the first sensor with this serial number, or null when none
     * matches.
     */
    fun findSensorBySerial(serialNumber: String): SensorEntity? {
        getDefaultRealm().use { realm ->
            val query = realm.where(
                SensorEntity::class.java
            )
            query.equalTo("serialNumber", serialNumber)
            val sensor = query.findFirst()
            return if (sensor != null) realm.copyFromRealm(sensor) else null
        }
    }

    val allSensors: List<SensorEntity?>
        get() {
            getDefaultRealm().use { realm ->
                val query = realm.where(
                    SensorEntity::class.java
                )
                // Copies all rows out first, then sorts them by ascending id in memory with
                // SensorIdComparator.
                return realm.copyFromRealm(query.findAll()).sortedWith(SensorIdComparator())
            }
        }

    /**
     * Returns false when there is no current sensor. Type-4 sensors are judged by elapsed time;
     * other types are judged by the live life state held by the app core's sensor state manager.
     */
    fun isSensorWarmingUp(): Boolean {
        var warmupState = false
        val sensor = getSensorFromLastEvent() ?: return false
        if (isType4Sensor(sensor)) {
            val currentTime = AppClock.getCurrentTime()
            // warmupDuration is in minutes
            val activationTimeWithOffset = sensor.activationDateUTC.time + (sensor.warmupDuration * 60000)
            // Example: activation at T ms with warmupDuration 30 gives T + 1,800,000 ms; the
            // sensor counts as warming up only while now is strictly earlier, so at exactly that
            // instant the warm-up is over.
            warmupState = currentTime.time < activationTimeWithOffset
        } else {
            val runningSensor = Bootstrapper.getAppCore().sensorStateManager.sensorState
            // A null sensor state gives a null life state, which counts as not warming up.
            val state = runningSensor?.sensorLifeState
            if (state == SensorLifeState.WARMUP) {
                return true
            } else {
                return false
            }
        }
        return warmupState
    }

    /**
     * Applies the same test as isType4Sensor to the sensor from getSensorFromLastEvent; false when
     * there is none.
     */
    val isCurrentSensorType4: Boolean
        get() {
            var retval = false
            val sensor = getSensorFromLastEvent()
            if (sensor != null) {
                if (sensor.deviceType == 4) {
                    retval = true
                }
            }
            return retval
        }

    /**
     * True only for a non-null sensor whose deviceType is 4.
     */
    fun isType4Sensor(sensor: SensorEntity?): Boolean {
        var retval = false
        if (sensor != null) {
            if (sensor.deviceType == 4) {
                retval = true
            }
        }
        return retval
    }

    /**
     * Stores the PIN as a Base64 string, plus the new status and activation date, on the sensor
     * with this serial number. Returns null without writing when no such sensor exists, otherwise
     * the updated detached copy.
     */
    fun activateSensor(serialNumber: String, PIN: ByteArray, activationDateUTC: Date, status: Int): SensorEntity? {
        // The copy is read in a short-lived Realm so it can be changed outside any transaction.
        val sensor = getDefaultRealm().use { realm ->
            val query = realm.where(
                SensorEntity::class.java
            )
            query.equalTo("serialNumber", serialNumber)
            val sensor = query.findFirst()
            if (sensor != null) realm.copyFromRealm(sensor) else null
        } ?: return null
        sensor.blePIN = Base64.getEncoder().encodeToString(PIN)
        sensor.status = status
        sensor.activationDateUTC = activationDateUTC
        val writeRealm = getDefaultRealm()
        transactIfNeeded(writeRealm) { realm ->
            if (hasAnnotation(sensor)) {
                // The next key is the current maximum of the primary key column plus one: with a
                // maximum of 7 it is 8, and with no rows max yields null, so it becomes 1.
                val currentId = realm.getSchema()
                    .get(SensorEntity::class.java.simpleName)?.getPrimaryKey()?.let {
                        realm.where(
                            SensorEntity::class.java
                        )
                            .max(it)
                    }?.toLong() ?: 0L
                val nextId = currentId + 1L
                val primaryKey = realm.getSchema().get(SensorEntity::class.java.simpleName)?.getPrimaryKey()
                if (primaryKey != null) {
                    // assign the next primary key when the entity has none yet
                    val declaredField = sensor.javaClass.getDeclaredField(primaryKey)
                    // The key is set only when the field reads null; a sensor loaded from the
                    // database keeps the key it was read with, so the write targets that row.
                    try {
                        val accessible = declaredField.isAccessible
                        declaredField.isAccessible = true
                        if (declaredField.get(sensor) == null) {
                            declaredField.set(sensor, nextId)
                        }
                        // Restores the field's previous accessibility flag after the reflective
                        // access.
                        declaredField.isAccessible = accessible
                    } catch (e: IllegalArgumentException) {
                        // Raised when the field cannot take a Long value; rethrown with the key
                        // name in the message.
                        throw IllegalArgumentException("Primary key field $primaryKey must be of type Long to set a primary key automatically")
                    }
                }
                // Inserts the object, or overwrites the row that has the same primary key.
                realm.copyToRealmOrUpdate(sensor)
            } else {
                // When hasAnnotation is false, the object goes through copyToRealm, which inserts
                // it rather than updating it.
                realm.copyToRealm(sensor)
            }
        }
        return sensor
    }

    /**
     * Uses the same load, change and write-back steps as activateSensor, storing the bytes as
     * factory data; returns null when no sensor has this serial number.
     */
    fun updateFactoryData(serialNumber: String, data: ByteArray): SensorEntity? {
        val sensor = getDefaultRealm().use { realm ->
            val query = realm.where(
                SensorEntity::class.java
            )
            query.equalTo("serialNumber", serialNumber)
            val sensor = query.findFirst()
            if (sensor != null) realm.copyFromRealm(sensor) else null
        } ?: return null
        // HexDump.getHexString turns the raw bytes into text because factoryData is held as a
        // String.
        sensor.factoryData = HexDump.getHexString(data)
        val writeRealm = getDefaultRealm()
        transactIfNeeded(writeRealm) { realm ->
            if (hasAnnotation(sensor)) {
                val currentId = realm.getSchema()
                    .get(SensorEntity::class.java.simpleName)?.getPrimaryKey()?.let {
                        realm.where(
                            SensorEntity::class.java
                        )
                            .max(it)
                    }?.toLong() ?: 0L
                val nextId = currentId + 1L
                val primaryKey = realm.getSchema().get(SensorEntity::class.java.simpleName)?.getPrimaryKey()
                if (primaryKey != null) {
                    // assign the next primary key when the entity has none yet
                    val declaredField = sensor.javaClass.getDeclaredField(primaryKey)
                    try {
                        val accessible = declaredField.isAccessible
                        declaredField.isAccessible = true
                        if (declaredField.get(sensor) == null) {
                            declaredField.set(sensor, nextId)
                        }
                        declaredField.isAccessible = accessible
                    } catch (e: IllegalArgumentException) {
                        throw IllegalArgumentException("Primary key field $primaryKey must be of type Long to set a primary key automatically")
                    }
                }
                realm.copyToRealmOrUpdate(sensor)
            } else {
                realm.copyToRealm(sensor)
            }
        }
        return sensor
    }

    /**
     * Uses the same load, change and write-back steps as activateSensor, replacing only lastEvent.
     */
    fun updateLastEvent(serialNumber: String, lastEvent: Int): SensorEntity? {
        val sensor = getDefaultRealm().use { realm ->
            val query = realm.where(
                SensorEntity::class.java
            )
            query.equalTo("serialNumber", serialNumber)
            val sensor = query.findFirst()
            if (sensor != null) realm.copyFromRealm(sensor) else null
        } ?: return null
        sensor.lastEvent = lastEvent
        val writeRealm = getDefaultRealm()
        transactIfNeeded(writeRealm) { realm ->
            if (hasAnnotation(sensor)) {
                val currentId = realm.getSchema()
                    .get(SensorEntity::class.java.simpleName)?.getPrimaryKey()?.let {
                        realm.where(
                            SensorEntity::class.java
                        )
                            .max(it)
                    }?.toLong() ?: 0L
                val nextId = currentId + 1L
                val primaryKey = realm.getSchema().get(SensorEntity::class.java.simpleName)?.getPrimaryKey()
                if (primaryKey != null) {
                    // assign the next primary key when the entity has none yet
                    val declaredField = sensor.javaClass.getDeclaredField(primaryKey)
                    try {
                        val accessible = declaredField.isAccessible
                        declaredField.isAccessible = true
                        if (declaredField.get(sensor) == null) {
                            declaredField.set(sensor, nextId)
                        }
                        declaredField.isAccessible = accessible
                    } catch (e: IllegalArgumentException) {
                        throw IllegalArgumentException("Primary key field $primaryKey must be of type Long to set a primary key automatically")
                    }
                }
                realm.copyToRealmOrUpdate(sensor)
            } else {
                realm.copyToRealm(sensor)
            }
        }
        return sensor
    }

    /**
     * Uses the same load, change and write-back steps as activateSensor, storing the state and the
     * new life count.
     */
    fun updateStatus(serialNumber: String, status: SensorLifeState, currentLifeCount: Int): SensorEntity? {
        val sensor = getDefaultRealm().use { realm ->
            val query = realm.where(
                SensorEntity::class.java
            )
            query.equalTo("serialNumber", serialNumber)
            val sensor = query.findFirst()
            if (sensor != null) realm.copyFromRealm(sensor) else null
        } ?: return null
        // The enum's rawValue is stored, the same integer code that findExpiredSensors matches
        // against.
        sensor.status = status.rawValue
        sensor.currentLifeCount = currentLifeCount
        val writeRealm = getDefaultRealm()
        transactIfNeeded(writeRealm) { realm ->
            if (hasAnnotation(sensor)) {
                val currentId = realm.getSchema()
                    .get(SensorEntity::class.java.simpleName)?.getPrimaryKey()?.let {
                        realm.where(
                            SensorEntity::class.java
                        )
                            .max(it)
                    }?.toLong() ?: 0L
                val nextId = currentId + 1L
                val primaryKey = realm.getSchema().get(SensorEntity::class.java.simpleName)?.getPrimaryKey()
                if (primaryKey != null) {
                    // assign the next primary key when the entity has none yet
                    val declaredField = sensor.javaClass.getDeclaredField(primaryKey)
                    try {
                        val accessible = declaredField.isAccessible
                        declaredField.isAccessible = true
                        if (declaredField.get(sensor) == null) {
                            declaredField.set(sensor, nextId)
                        }
                        declaredField.isAccessible = accessible
                    } catch (e: IllegalArgumentException) {
                        throw IllegalArgumentException("Primary key field $primaryKey must be of type Long to set a primary key automatically")
                    }
                }
                realm.copyToRealmOrUpdate(sensor)
            } else {
                realm.copyToRealm(sensor)
            }
        }
        return sensor
    }

    /**
     * Reads the live state through AppCore.getSensorState rather than the stored records. True for
     * EXPIRED, ENDED and MISSING; false for every other state and when no state is available.
     */
    fun isSensorInactive(): Boolean {
        val sensorState = AppCore.getSensorState()?.sensorLifeState
        return when (sensorState) {
            SensorLifeState.EXPIRED, SensorLifeState.ENDED, SensorLifeState.MISSING -> true
            else -> false
        }
    }
}
