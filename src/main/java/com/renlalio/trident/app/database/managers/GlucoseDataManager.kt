/*
 * GlucoseDataManager reads and writes glucose reading records in the default Realm. Most reads
 * open a Realm with use, detach the results with copyFromRealm so they stay valid after the Realm
 * is closed, and then close it. Updates find a reading by sensor serial number and lifeCount,
 * change fields on that detached copy, and write it back through the private save extension inside
 * a transaction. New rows come from createReading, which takes an id from SequenceManager and
 * persists with createOrUpdate. ReadingType supplies in-memory filters that run after the database
 * query.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.database.ext.createOrUpdate
import com.renlalio.trident.app.database.ext.getDefaultRealm
import com.renlalio.trident.app.database.ext.hasAnnotation
import com.renlalio.trident.app.database.ext.transactIfNeeded
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.utils.Logger
import app.glucose2.GlycemicAlarmStatus
import app.glucose2.ResultCode
import io.realm.Realm
import io.realm.RealmModel
import io.realm.Sort
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.glucose3.TrendArrow

/**
 * Holds no mutable state of its own; every method opens and closes its own Realm, so calls don't
 * rely on one another's order, and returned entities are detached copies that callers may change
 * freely.
 */
object GlucoseDataManager : BaseManager() {

    private val TAG = this::class.java.name
    /**
     * Copies every stored reading into memory, so the cost grows with the size of the table.
     */
    fun getAllReadings(): List<GlucoseReadingEntity> {
        return getDefaultRealm().use { realm ->
            realm.copyFromRealm(realm.where(GlucoseReadingEntity::class.java).findAll())
        }
    }

    /**
     * find a glucoseReading given a sensorSerialNumber & lifeCount
     *
     * @param serialNumber
     * @param lifeCount
     * @return the reading, or null if none exists
     */

    fun findReading(serialNumber: String, lifeCount: Int): GlucoseReadingEntity? {
        // Matches through the sensor relation path "sensor.serialNumber". If several rows match,
        // findFirst picks one of them. Changes to the returned copy are not stored until it is
        // saved.
        return getDefaultRealm().use { realm ->
            realm.where(GlucoseReadingEntity::class.java)
                .equalTo("sensor.serialNumber", serialNumber)
                .equalTo("lifeCount", lifeCount)
                .findFirst()
                ?.let { realm.copyFromRealm(it) }
        }
    }

    /**
     * find historic reads in range
     * @param startTimestamp
     * @param endTimestamp
     * @return
     */
    private fun findHistoricInRange(
        startTimestamp: Date,
        endTimestamp: Date
    ): List<GlucoseReadingEntity> {
        // Realm's between includes both end dates. Historic rows whose historicGlucose is exactly
        // 0.0 are left out, such as those created only from clinical backfill.
        return getDefaultRealm().use { realm ->
            realm.copyFromRealm(
                realm.where(GlucoseReadingEntity::class.java)
                    .between("timestampUTC", startTimestamp, endTimestamp)
                    .equalTo("isHistoric", true)
                    .and()
                    .notEqualTo("historicGlucose", 0.0).findAll()
            )
        }
    }

    /**
     * find readings in range
     *
     * @param startTimestamp
     * @param endTimestamp
     * @param filter
     * @return
     */
    private fun findReadingsInRangeFiltered(
        startTimestamp: Date,
        endTimestamp: Date,
        filter: (GlucoseReadingEntity) -> Boolean
    ): List<GlucoseReadingEntity> {
        // The lambda filter cannot run in the query, so the whole range is copied into memory
        // first and filtered afterwards.
        val realmGlucoseReadings = getDefaultRealm().use { realm ->
            realm.copyFromRealm(
                realm.where(GlucoseReadingEntity::class.java)
                    .between("timestampUTC", startTimestamp, endTimestamp)
                    .findAll()
            )
        }

        return realmGlucoseReadings.filter(filter)
    }

    fun getHistoricReadingsInRange(
        startTimestamp: Date,
        endTimestamp: Date
    ): List<GlucoseReadingEntity> {
        return findHistoricInRange(startTimestamp, endTimestamp)
    }

    fun getCurrentReadingsInRange(
        startTimestamp: Date,
        endTimestamp: Date
    ): List<GlucoseReadingEntity> {
        // The CURRENT filter drops readings whose lifeCount is 0.
        return findReadingsInRangeFiltered(
            startTimestamp,
            endTimestamp,
            ReadingType.CURRENT.readingFilter
        )
    }

    /**
     * Returns -1 when no serial number can be found, when the sensor has no readings, or when
     * every reading has rssi 0. Otherwise it returns the share of readings with a nonzero rssi.
     */
    fun getSignalQualityPercent(sensorSerialNumber: String?): Int {
        // without a serial number the sensor of the latest reading is used
        val sensorId: String = sensorSerialNumber ?: latestReading?.sensor?.serialNumber ?: return -1

        val allRSSI = getReadingsBySensor(sensorId).sortedBy { it.id }
        // readings with an rssi of 0 are not counted
        val backfillRemoved = allRSSI.filterNot { it.rssi == 0 }

        // Example: 3 readings, 2 of them with nonzero rssi, gives 200 / 3.0 = 66.67, and toInt
        // truncates this to 66.
        val percent = if (allRSSI.isNotEmpty() && backfillRemoved.isNotEmpty())
            (backfillRemoved.size * 100 / allRSSI.size.toDouble()).toInt() else null
        return percent ?: -1
    }

    /**
     * Takes at most limit readings strictly after startDate, oldest first, and only then drops
     * those with lifeCount 0, so fewer than limit readings may come back.
     */
    fun getCurrentReadingsAfter(startDate: Date, limit: Int): List<GlucoseReadingEntity> {
        return queryReadingsFiltered(
            startDate, ">", Sort.ASCENDING, limit,
            ReadingType.CURRENT.readingFilter
        )
    }

    /**
     * The newest limit readings strictly before endDate are fetched first and then thinned to
     * lifeCounts that are multiples of 5. With limit 10 over lifeCounts 100 down to 91, only 95
     * and 100 remain.
     */
    fun getHistoricReadingsBefore(endDate: Date, limit: Int): List<GlucoseReadingEntity> {
        return queryReadingsFiltered(
            endDate, "<", Sort.DESCENDING, limit,
            ReadingType.HISTORICAL.readingFilter
        )
    }

    /**
     * Although the query runs newest first, queryReadingsFiltered returns the list in ascending
     * lifeCount order.
     */
    fun getCurrentReadingsBefore(endDate: Date, limit: Int): List<GlucoseReadingEntity> {
        return queryReadingsFiltered(
            endDate, "<", Sort.DESCENDING, limit,
            ReadingType.CURRENT.readingFilter
        )
    }

    /**
     * @param timestamp Date from or to
     * @param comparison "<" or ">"
     * @param sort Sort.ASCENDING or Sort.DESCENDING
     * @return the filtered readings sorted by lifeCount
     */
    private fun queryReadingsFiltered(
        timestamp: Date?,
        comparison: String?, sort: Sort?, limit: Int,
        filter: (GlucoseReadingEntity) -> Boolean
    ): List<GlucoseReadingEntity> {
        // If comparison is neither ">" nor "<", no time condition is added and the query spans all
        // readings. Sort and limit apply in the database before the filter, so limit caps the
        // readings examined, not the readings returned.
        val realmGlucoseReadings = getDefaultRealm().use { realm ->
            val query = realm.where(GlucoseReadingEntity::class.java)
            if (comparison == ">") {
                query.greaterThan("timestampUTC", timestamp)
            } else if (comparison == "<") {
                query.lessThan("timestampUTC", timestamp)
            }
            query.sort("timestampUTC", sort)
            query.limit(limit.toLong())
            realm.copyFromRealm(query.findAll())
        }

        // The final order is always ascending lifeCount, whatever sort direction was used for the
        // query.
        return realmGlucoseReadings.filter(filter).sortedBy { it.lifeCount }
    }


    /**
     * Ordered by compositeKey, not by timestampUTC. getSignalQualityPercent uses it when no serial
     * number is given.
     */
    val latestReading: GlucoseReadingEntity?
        /**
         * get the glucose reading with the highest compositeKey
         * @return
         */
        @JvmName("latestReading") get() {
            // The result is the last reading in compositeKey order, copied out before the Realm
            // is closed.
            return getDefaultRealm().use { realm ->
                realm.where(GlucoseReadingEntity::class.java)
                    .findAll()
                    .sort("compositeKey", Sort.DESCENDING)
                    .firstOrNull()
                    ?.let { realm.copyFromRealm(it) }
            }
        }


    fun getLatestReading(): GlucoseReadingEntity? = latestReading

    /**
     * find the latest reads
     * @param sensor
     * @return
     */
    fun getLatestReadingForSensor(sensor: SensorEntity): GlucoseReadingEntity? {
        // The last reading in timestampUTC order over all sensors is the starting candidate.
        val newestReading: GlucoseReadingEntity? = getDefaultRealm().use { realm ->
            realm.where(GlucoseReadingEntity::class.java).findAll().sort("timestampUTC", Sort.DESCENDING).firstOrNull()
                ?.let { realm.copyFromRealm(it) }
        }

        var glucoseReadingEntity =
            newestReading

        // The last reading in timestampUTC order is replaced only if it lies after AppClock's
        // time, and only by a current reading before now whose currentGlucose is above 0;
        // otherwise it is kept.
        if (newestReading != null) {
            // Example: if the newest reading is stamped 10:05 and AppClock reads 10:00, the newest
            // current reading before 10:00 is looked up as a replacement.
            val currentTime = AppClock.getCurrentTime()

            // Don't accept a reading from the future as the latest reading
            if (newestReading.timestampUTC.time > currentTime.time) {
                // With limit 1 the query yields at most one row. If that row has lifeCount 0, the
                // CURRENT filter removes it and no replacement happens.
                val latestPastReading =
                    getCurrentReadingsBefore(currentTime, 1).firstOrNull()
                if (latestPastReading != null) {
                    // A replacement with currentGlucose of 0 or below is ignored, and the
                    // future-dated reading stays chosen.
                    if (latestPastReading.currentGlucose > 0) {
                        glucoseReadingEntity =
                            latestPastReading
                    }
                }
            }
        }
        // Holds the serial number of the chosen reading's sensor, or null when there is no
        // reading.
        val latestSensorPairedDate =
            glucoseReadingEntity?.sensor?.serialNumber
        // When the chosen reading belongs to another sensor, or there is none, the last reading
        // of the given sensor in compositeKey order is used instead; this is null if that sensor
        // has no readings.
        if (latestSensorPairedDate != sensor.serialNumber) {
            // sensor has changed, latest reading should be the newly paired one!

            glucoseReadingEntity = getDefaultRealm().use { realm ->
                realm.where(GlucoseReadingEntity::class.java)
                    .equalTo("sensor.serialNumber", sensor.serialNumber)
                    .findAll()
                    .sort("compositeKey", Sort.DESCENDING)
                    .firstOrNull()
                    ?.let { realm.copyFromRealm(it) }
            }
        }
        return glucoseReadingEntity
    }


    /**
     * get the actual latest reading for the provided sensor
     *
     * verify timestamp:
     *  - a reading from the future is replaced by the latest current reading before now
     * @return
     */
    fun getLatestReadingByTimestamp(sensor: SensorEntity): GlucoseReadingEntity? {

        // The steps match getLatestReadingForSensor. The starting candidate is the newest reading
        // by timestampUTC across all sensors.
        val newestReading: GlucoseReadingEntity? = getDefaultRealm().use { realm ->
            realm.where(GlucoseReadingEntity::class.java).findAll().sort("timestampUTC", Sort.DESCENDING)
                .firstOrNull()
                ?.let { realm.copyFromRealm(it) }
        }
        var glucoseReadingEntity =
            newestReading

        if (newestReading != null) {
            val currentTime = AppClock.getCurrentTime()

            // The comparison is strict, so a reading stamped exactly at AppClock's current time is
            // accepted.
            if (newestReading.timestampUTC.time > currentTime.time) {
                val latestPastReading =
                    getCurrentReadingsBefore(currentTime, 1).firstOrNull()
                if (latestPastReading != null) {
                    if (latestPastReading.currentGlucose > 0) {
                        glucoseReadingEntity =
                            latestPastReading
                    }
                }
            }
        }
        val latestSensorPairedDate =
            glucoseReadingEntity?.sensor?.serialNumber
        // The fallback picks the given sensor's reading with the highest compositeKey, which need
        // not be its newest by timestampUTC.
        if (latestSensorPairedDate != sensor.serialNumber) {
            // sensor has changed, latest reading should be the newly paired one!

            glucoseReadingEntity = getDefaultRealm().use { realm ->
                realm.where(GlucoseReadingEntity::class.java)
                    .equalTo("sensor.serialNumber", sensor.serialNumber)
                    .findAll()
                    .sort("compositeKey", Sort.DESCENDING)
                    .firstOrNull()
                    ?.let { realm.copyFromRealm(it) }
            }
        }
        return glucoseReadingEntity
    }

    /**
     * find a glucoseReading given a compositeKey
     *
     * @param compositeKey compositeKey
     *
     * @return
     */
    fun getReadingByCompositeKey(compositeKey: Long): GlucoseReadingEntity? {
        // Returns a detached copy, or null when no row has that compositeKey.
        return getDefaultRealm().use { realm ->
            realm.where(GlucoseReadingEntity::class.java).equalTo("compositeKey", compositeKey)
                .findFirst()?.let { realm.copyFromRealm(it) }
        }
    }

    /**
     * find a list of glucoseReading given a compositeKey
     *
     * @param recordNumbers compositeKey
     *
     * @return
     */
    fun getReadingsByCompositeKeys(recordNumbers: Array<Long>): List<GlucoseReadingEntity> {
        // in is a Kotlin keyword and needs backticks here. Keys with no stored reading are simply
        // absent, so the result can be shorter than the array. No sort is applied.
        return getDefaultRealm().use { realm ->
            realm.copyFromRealm(
                realm.where(GlucoseReadingEntity::class.java).`in`("compositeKey", recordNumbers)
                    .findAll()
            )
        }
    }

    /**
     * find a list of glucoseReading given a sensorSerialNumber
     *
     * @param serialNumber the serial number of the sensor
     *
     * @return all glucose readings for a sensor
     */
    fun getReadingsBySensor(serialNumber: String): List<GlucoseReadingEntity> {
        // No sort is applied. Callers that need an order sort afterwards, as
        // getSignalQualityPercent does.
        return getDefaultRealm().use { realm ->
            realm.copyFromRealm(
                realm.where(GlucoseReadingEntity::class.java)
                    .equalTo("sensor.serialNumber", serialNumber).findAll()
            )
        }
    }

    /**
     * get glucose readings that belongs to an episode
     *
     * @return
     */
    val episodeStartReadings: List<GlucoseReadingEntity>
        get() {
            // Keeps readings whose episodeStartFlag is neither 0.0 nor 8.0. The property queries
            // again on every access.
            return getDefaultRealm().use { realm ->
                realm.copyFromRealm(
                    realm.where(GlucoseReadingEntity::class.java)
                        .notEqualTo("episodeStartFlag", 0.0)
                        .and()
                        .notEqualTo("episodeStartFlag", 8.0).findAll()
                )
            }
        }


    fun countViewedReadings(
        startTimestamp: Date,
        endTimestamp: Date,
    ): Int {
        // Counts inside the database without copying rows. The range includes both ends, and
        // viewed readings whose currentGlucose is 0.0 are not counted. The Long count is narrowed
        // to Int.
        return Realm.getDefaultInstance().use { realm ->
            realm.where(GlucoseReadingEntity::class.java)
                .between("timestampUTC", startTimestamp, endTimestamp)
                .equalTo("viewed", true)
                .notEqualTo("currentGlucose", 0.0)
                .count()
        }.toInt()
    }


    /**
     * Marks the reading with the specified sensorSerialNumber and lifeCount as viewed
     * and blocks until it has been saved
     * @param sensorSerialNumber sensorSerialNumber
     * @param lifeCount lifeCount
     */
    fun updateCurrentGlucoseDataHasBeenViewedBlocking(
        sensorSerialNumber: String,
        lifeCount: Int
    ) {
        // The update runs on the IO dispatcher while the calling thread waits in runBlocking, so
        // callers must not call this where blocking is not allowed.
        val job = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                val reading = GlucoseDataManager.findReading(
                    sensorSerialNumber,
                    lifeCount
                )
                if (reading != null) {
                    // The flag is set on a detached copy and only stored by the save that follows.
                    // If no reading is found, nothing changes.
                    reading.viewed = true

                    reading.save()
                }
            }
        }
        runBlocking { job.join() }
    }

    /**
     * Updates the reading with the given lifeCount with the clinical data, or creates it
     * if it does not exist yet.
     *
     * When historicLifeCount is above 0 the reading for historicLifeCount is updated with
     * the historic data, or created if it does not exist yet.
     */
    fun backfillClinicalReading(
        sensor: SensorEntity,
        readingTime: Date,
        timeZone: String,
        lifeCount: Int,
        uncappedGlucoseValue: Double,
        GlucoseDQFlag: Int,
        historicLifeCount: Int,
        uncappedHistoricValue: Double,
        historicDqFlag: Int,
        rawData: String
    ): GlucoseReadingEntity? {
        // Looks up the clinical reading by serial number and lifeCount, so an existing row is
        // updated rather than duplicated.
        var reading = findReading(sensor.serialNumber, lifeCount)

        // Only uncappedGlucose, dqFlag and rawData are overwritten. All other stored fields keep
        // their values.
        if (reading != null) {// update the existing one with clinical data
            reading.uncappedGlucose = uncappedGlucoseValue
            reading.dqFlag = GlucoseDQFlag
            reading.rawData = rawData

            reading.save()
        } else {
            // A new row gets zero glucose values, an undetermined trend and alarm status, an
            // INVALID sensor condition, viewed false and isTrendQuality true. Only the uncapped
            // value, its quality flag and rawData come from the arguments.
            reading =
                createReading(
                    sensor,
                    lifeCount,
                    readingTime,
                    timeZone,
                    0.0,
                    uncappedGlucoseValue,
                    0.0,
                    0,
                    TrendArrow.NOT_DETERMINED,
                    0.0,
                    GlucoseDQFlag,
                    0,
                    0,
                    ResultCode.INVALID, 0, 0,
                    0, 0,
                    GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0.0, 0,
                    rawData, 0, false, true, 0, 0.0,
                    0 )
        }
        // reading is reassigned here, so when historicLifeCount is above 0 the method returns the
        // historic reading, not the clinical one.
        if (historicLifeCount > 0) {
            reading = findReading(sensor.serialNumber, historicLifeCount)
            if (reading != null) {
                reading.uncappedHistoric = uncappedHistoricValue
                reading.historicDqFlag = historicDqFlag

                reading.save()
            } else {
                // The timestamp is set back one minute per lifeCount step. For readingTime 12:00,
                // lifeCount 100 and historicLifeCount 90, that is 10 × 60000 ms, giving 11:50.
                reading = createReading(
                    sensor,
                    historicLifeCount,
                    Date(readingTime.time - (lifeCount - historicLifeCount) * 60000L),
                    timeZone,
                    0.0,
                    0.0,
                    0.0,
                    0,
                    TrendArrow.NOT_DETERMINED,
                    0.0,
                    0,
                    historicDqFlag,
                    0,
                    ResultCode.INVALID, 0, 0,
                    0, 0,
                    GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0.0, 0,
                    rawData, 0, false, true, 0,
                    uncappedHistoricValue, 0
                )
            }
        }
        return reading
    }

    fun upsertHistoricReading(
        sensor: SensorEntity,
        historicLifeCount: Int,
        timestampUTC: Date, timestampLocal: Date,
        timeZone: String, historicGlucose: Double, autosenseDQFlag: Int
    ): GlucoseReadingEntity? {
        try {
            var existingTrendRecord: GlucoseReadingEntity? = null

            existingTrendRecord = findReading(sensor.serialNumber, historicLifeCount)
            val reading = existingTrendRecord
            // An existing row gets only historicDqFlag and historicGlucose. The timestamp
            // arguments are not applied to it.
            if (reading != null) {
                reading.historicDqFlag = autosenseDQFlag
                reading.historicGlucose = historicGlucose

                reading.save()
            } else {
                // A new row stores historicGlucose in the historic column, with empty rawData and
                // uncappedHistoric 0.0.
                existingTrendRecord = createReading(
                    sensor,
                    historicLifeCount,
                    timestampUTC,
                    timeZone,
                    0.0,
                    0.0,
                    historicGlucose,
                    0,
                    TrendArrow.NOT_DETERMINED,
                    0.0,
                    0,
                    autosenseDQFlag, 0, ResultCode.INVALID,
                    0, 0, 0, 0, GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0.0, 0, "", 0, false, true,
                    0, 0.0,
                    0
                )
            }
            return existingTrendRecord
        } catch (e: Exception) {
            throw e
        }
    }


    /**
     * Arguments are passed to the entity constructor by position. Swapping two parameters of the
     * same type, such as indicatorA to indicatorD, still compiles but stores the values in the
     * wrong fields.
     */
    fun createReading(
        sensor: SensorEntity?,
        lifeCount: Int,
        timestampUTC: Date,
        timeZone: String,
        currentGlucose: Double,
        uncappedGlucoseValue: Double,
        historicGlucose: Double,
        status: Int,
        trend: TrendArrow,
        sensorCalTempLimitRate: Double,
        glucoseDQFlag: Int,
        historicDataQualityFlag: Int,
        sensorGlucoseCondition: Int,
        sensorCondition: ResultCode
        , indicatorA: Int, indicatorB: Int, indicatorC: Int, indicatorD: Int, glycemicAlarmStatus: GlycemicAlarmStatus
        , rssi: Double,
        malformedTransmission: Int,
        rawData: String,
        BLEError: Int,
        viewed: Boolean,
        isTrendQuality: Boolean,
        muFFlag: Int,
        uncappedHistoricGlucoseValue: Double, historicLifeCountUncapped: Int
    ): GlucoseReadingEntity {
        try {

            // Each call takes a fresh id from SequenceManager. The callers in this object first
            // try findReading and only create a row when none exists.
            val readingEntity = GlucoseReadingEntity(
                SequenceManager.nextGlucoseReadingId(),
                sensor,
                lifeCount,
                timestampUTC,
                timeZone,
                currentGlucose,
                uncappedGlucoseValue,
                historicGlucose,
                status,
                trend.rawValue,
                sensorCalTempLimitRate,
                glucoseDQFlag,
                historicDataQualityFlag,
                sensorGlucoseCondition,
                sensorCondition.rawValue,
                indicatorA,
                indicatorB,
                indicatorC,
                indicatorD,
                glycemicAlarmStatus.rawValue,
                rssi,
                malformedTransmission,
                rawData,
                BLEError,
                lifeCount < (sensor?.warmupDuration ?: 0),
                viewed,
                isTrendQuality,
                lifeCount % 5 == 0,
                muFFlag,
                uncappedHistoricGlucoseValue,
                historicLifeCountUncapped
            )

            readingEntity.createOrUpdate()
            return readingEntity

        } catch (e: Exception) {
            // Logs with a literal tag and rethrows, so callers still see the failure.
            Logger.error("GlucoseDataManager", "Error add ${e.message}")
            throw e
        }
    }


    /**
     * Unlike the upsert methods, this never creates a row. It returns null when the sensor and
     * lifeCount have no reading.
     */
    fun updateHistoricReading(
        sensor: SensorEntity,
        lifeCount: Int,
        historicGlucose: Double,
        historicDataQualityFlag: Int,
        uncappedHistoricGlucose: Double
    ): GlucoseReadingEntity? {
        try {
            val glucoseReaderEntity = findReading(sensor.serialNumber, lifeCount)
            if (glucoseReaderEntity != null) {
                glucoseReaderEntity.historicGlucose = historicGlucose
                glucoseReaderEntity.historicDqFlag = historicDataQualityFlag
                glucoseReaderEntity.uncappedHistoric = uncappedHistoricGlucose

                glucoseReaderEntity.save()
                return glucoseReaderEntity
            }
            return null
        } catch (e: Exception) {
            throw e
        }
    }

    /**
     * Saves the model in a transaction; when required the next primary key
     * (highest stored key + 1) is assigned first if the model has none yet.
     */
    private inline fun <reified T : RealmModel> T.save() {
        // This Realm is opened here and closed after the transaction at the end of the method.
        val defaultRealm = getDefaultRealm()
        defaultRealm.transactIfNeeded { realm ->
            if (hasAnnotation()) {
                // The primary key is looked up in the schema by the class's simple name. With a
                // stored maximum key of 41, nextId becomes 42. With no rows, max is null and
                // nextId is 1.
                val primaryKeyName = realm.schema.get(T::class.java.simpleName)?.primaryKey
                val lastId = if (primaryKeyName != null) {
                    realm.where(T::class.java).max(primaryKeyName)?.toLong() ?: 0L
                } else {
                    0L
                }
                val nextId = lastId + 1L
                val primaryKeyField = realm.schema.get(T::class.java.simpleName)?.primaryKey
                if (primaryKeyField != null) {
                    val declaredField = javaClass.getDeclaredField(primaryKeyField)
                    try {
                        val accessible = declaredField.isAccessible
                        declaredField.isAccessible = true
                        // The field is only filled when it is null. A model that already carries
                        // an id keeps it, and copyToRealmOrUpdate then matches the row with that
                        // key.
                        if (declaredField.get(this) == null) {
                            declaredField.set(this, nextId)
                        }
                        // Restores the field's previous accessibility after reading or writing it
                        // through reflection.
                        declaredField.isAccessible = accessible
                    } catch (e: IllegalArgumentException) {
                        // Field.set throws IllegalArgumentException when nextId, a Long, does not
                        // fit the field's type. It is rethrown with a message that names the key
                        // field.
                        throw IllegalArgumentException(
                            "Primary key field $primaryKeyField must be of type Long to set a primary key automatically"
                        )
                    }
                }
                // Overwrites the stored row with the same primary key, or inserts one if none
                // exists.
                realm.copyToRealmOrUpdate(this)
            } else {
                // Models without a primary key are always inserted as new rows.
                realm.copyToRealm(this)
            }
        }
        defaultRealm.close()
    }


    /**
     * Both constants share an interval of 5. Example: lifeCount 0 passes only HISTORICAL,
     * lifeCount 15 passes both, and lifeCount 17 passes only CURRENT.
     */
    enum class ReadingType {
        CURRENT,
        HISTORICAL;

        /**
         * Every enum constant gets its own copy of this value, and it is 5 for both.
         */
        private val HISTORICAL_READING_INTERVAL = 5

        val readingInterval: Int
            get() = HISTORICAL_READING_INTERVAL

        /**
         * Each access builds a new lambda. Queries pass it to filter after loading rows from
         * Realm.
         */
        val readingFilter: (GlucoseReadingEntity) -> Boolean
            get() = when (this) {
                CURRENT -> ({ reading: GlucoseReadingEntity ->
                    reading.lifeCount != 0
                })

                HISTORICAL -> ({ reading: GlucoseReadingEntity ->
                    reading.lifeCount % readingInterval == 0
                })
            }
    }


}
