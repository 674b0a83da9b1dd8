/*
 * Turns database glucose reading entities into GlucoseRecord objects and offers query helpers over
 * GlucoseDataManager. Each query fetches entities by date range, composite key or latest
 * timestamp, then passes them through toReadings. Its flags choose whether currentGlucose or
 * historicGlucose must be nonzero, and which value and range mapping buildReading uses. Within one
 * toReadings call, a short-lived ConversionCache builds sensor details once per distinct
 * SensorEntity. Several date-based queries shift their date by the default time zone's DST savings
 * first, and a single shared instance is created lazily through getInstance.
 */
package com.renlalio.trident.app.database

import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.util.DurationFormatter
import com.renlalio.trident.app.util.TimeProvider
import com.renlalio.trident.app.util.addCalendarField
import app.glucose2.GlucoseRecord
import app.glucose2.GlucoseRecord.RangeStatus
import app.glucose2.GlycemicAlarmStatus
import app.glucose3.SensorInfo
import app.glucose3.TrendArrow
import io.realm.Realm
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Singleton repository for querying glucose readings from the database.
 */
class GlucoseReadingRepository {

    /**
     * A new cache is created in every toReadings call, so nothing is kept between calls; on a miss
     * it calls back into the parent's buildSensor.
     */
    private class ConversionCache(private val parent: GlucoseReadingRepository) {
        private val timeZoneCache: MutableMap<String, TimeZone> = mutableMapOf()
        private val sensorCache: MutableMap<SensorEntity, SensorInfo> = mutableMapOf()

        /**
         * Returns the stored SensorInfo when the map already holds an equal entity key; otherwise
         * it builds the SensorInfo and stores it. For example, 100 readings from one sensor build
         * its SensorInfo once.
         */
        fun getCachedSensor(entity: SensorEntity): SensorInfo{
             sensorCache[entity]?.let {
                return it
            }
            val sensor = parent.buildSensor(entity)
            sensorCache[entity] = sensor
            return sensor
        }
        /**
         * Resolves the identifier with TimeZone.getTimeZone on each call and records the result
         * under that identifier.
         */
        fun getCachedTimeZone(identifier: String) : TimeZone{
            val timeZone = TimeZone.getTimeZone(identifier)
            timeZoneCache[identifier] = timeZone
            return timeZone

        }
    }

    /**
     * Converts a glucose reading entity to a [GlucoseRecord]
     */
    private fun buildReading(reading: GlucoseReadingEntity, sensorGlucose: SensorInfo, timeZone: TimeZone, isCurrent: Boolean, isHistoric: Boolean, isUserTime: Boolean): GlucoseRecord {
        // Only the exact code 1 counts as actionable; 0, 2 or any other value gives false.
        val isCurrentlyActionable = reading.actionable == 1
        // The timestamp is built from the reading's own stored zone identifier and UTC timestamp.
        val timeStampVal = TimeProvider.toZonedDateTime(reading.timeZone, reading.timestampUTC)
        // In the historic branch the record's glucose value is historicGlucose. resultRange is
        // used directly as an ordinal index into RangeStatus.values(), so it must be below the
        // enum's entry count or the lookup throws.
        if (isHistoric) {
            // Both lookups assert non-null, so a null from fromValue for an unknown trend or alarm
            // code throws instead of yielding a record.
            val trend : TrendArrow = TrendArrow.fromValue(reading.trend)!!
            val alarm: GlycemicAlarmStatus = GlycemicAlarmStatus.fromValue(reading.glycemicAlarmStatus)!!
            val rangeStatus = RangeStatus.values()[reading.resultRange.toInt()]
            // User range codes of 3 or more map to the last entry here, as the current path does.
            val userRangeStatus = if (reading.userResultRange < 3) RangeStatus.values()[reading.userResultRange.toInt()] else RangeStatus.values().last()
            return GlucoseRecord(reading.compositeKey,
                    sensorGlucose.getSerialNumber(), timeStampVal,
                    reading.historicGlucose, isCurrent, trend,
                    isCurrentlyActionable, reading.lifeCount, reading.alarmPresentFlag, reading.alarmRemoveFlag,
                    reading.alarmEpisodeFlag, alarm, reading.uncappedGlucose, reading.historicGlucose,
                    reading.viewed, reading.extendedUDOflag, rangeStatus, isUserTime,
                    userRangeStatus
            )
        }
        // In the current branch the record's glucose value is currentGlucose, and trend and alarm
        // codes are looked up with the same non-null assertions.
        val trend : TrendArrow = TrendArrow.fromValue(reading.trend)!!
        val alarm: GlycemicAlarmStatus = GlycemicAlarmStatus.fromValue(reading.glycemicAlarmStatus)!!
        // Codes below aboveRange's rawValue are used as ordinal indexes. aboveRange's own code and
        // anything higher collapse to the last RangeStatus entry, so a high code does not index
        // past the array.
        val resultRange: RangeStatus = if (reading.resultRange < RangeStatus.aboveRange.rawValue) {
            RangeStatus.values()[reading.resultRange.toInt()]
        } else {
            val values = RangeStatus.values()
            values[values.size - 1]
        }
        // The user range follows the same clamping rule as resultRange.
        val userResultRange: RangeStatus = if (reading.userResultRange < RangeStatus.aboveRange.rawValue) {
            RangeStatus.values()[reading.userResultRange.toInt()]
        } else {
            val values = RangeStatus.values()
            values[values.size - 1]
        }
        // The value slot holds currentGlucose, while historicGlucose is still passed in its own
        // later slot, just as in the historic branch.
        return GlucoseRecord(reading.compositeKey,
                sensorGlucose.getSerialNumber(), timeStampVal,
                reading.currentGlucose, isCurrent, trend,
                isCurrentlyActionable, reading.lifeCount, reading.alarmPresentFlag, reading.alarmRemoveFlag,
                reading.alarmEpisodeFlag, alarm, reading.uncappedGlucose, reading.historicGlucose,
                reading.viewed, reading.extendedUDOflag, resultRange, isUserTime,
                userResultRange
        )
    }

    /**
     * Maps a [SensorEntity] to [SensorInfo]
     */
    private fun buildSensor(sensor: SensorEntity): SensorInfo {
        // The activation date becomes a ZonedDateTime in whichever zone AppCore.timeOsFunctions
        // reports as current.
        val stringDate = sensor.activationDateUTC
        val utcZoneId = AppCore.timeOsFunctions.currentTimeZone.toZoneId()
        val zdt = ZonedDateTime.ofInstant(stringDate.toInstant(), utcZoneId)
        return SensorInfo(
                serialNumber = sensor.serialNumber,
                deviceAddress = sensor.sensorUID,
                productType = sensor.productType,
                localization = sensor.localization,
                generation = sensor.generation,
                hardwareVersion = sensor.hwVersion,
                softwareVersion = sensor.swVersion,
                norreNixTimestampUTC = zdt,
                wearDuration = sensor.wearDuration,
                currentLifeCount = sensor.currentLifeCount.toInt(),
                status = sensor.status)
    }

    /**
     * Converts database entities to the corresponding [GlucoseRecord]s
     */
    fun toReadings(entities: List<GlucoseReadingEntity>, returnCurrent: Boolean, returnHistoric: Boolean, returnUser: Boolean): List<GlucoseRecord> {
        // Output keeps the input order, minus any dropped entities.
        val returnList = mutableListOf<GlucoseRecord>()
        val cache = ConversionCache(this)
        for (glucoseReading in entities) {
            // Check if sensor exists in database
            val glucoseSensor : SensorEntity? = glucoseReading.sensor
            val isHistoricTest: Boolean = glucoseReading.historicGlucose.toInt() != 0
            val isCurrentTest: Boolean = glucoseReading.currentGlucose.toInt() != 0
            // An entity is kept only if it has a sensor and the needed value truncates to a
            // nonzero Int. With returnCurrent true that value is currentGlucose; with it false it
            // is historicGlucose. For example, a current value of 0.6 truncates to 0 and is
            // dropped from a current query.
            if ((glucoseSensor != null) && (returnCurrent || isHistoricTest) && (!returnCurrent || isCurrentTest)) {
                // returnCurrent, returnHistoric and returnUser become buildReading's isCurrent,
                // isHistoric and isUserTime. The historic branch is taken whenever returnHistoric
                // is true, even when returnCurrent is also true.
                returnList.add(
                        buildReading(glucoseReading,
                                cache.getCachedSensor(glucoseSensor),
                                cache.getCachedTimeZone(glucoseReading.timeZone),
                                returnCurrent,
                                returnHistoric, returnUser
                        )
                )
            }
        }
        return returnList
    }

    /**
     * Get a single current glucose reading for a date
     */
    fun getHistoricReadingAt(date: Date): GlucoseRecord? {
        // Adds the default zone's raw offset plus its DST savings to date through
        // addCalendarField. For UTC+1 with a one-hour saving that is 7,200,000 ms. The call's
        // return value is not used here.
        date.addCalendarField( Calendar.MILLISECOND, TimeZone.getDefault().rawOffset + TimeZone.getDefault().dstSavings)
        // Asks for at most one current reading after the date. The converted result is still null
        // if that entity has no sensor or a zero current value.
        val readingList = GlucoseDataManager.getCurrentReadingsAfter(date, 1)
        if (readingList.isNotEmpty()) {
            val readings = toReadings(readingList, true, false, false)
            return readings.firstOrNull()
        }
        return null
    }

    /**
     * Get historic readings between two dates, skipping consecutive readings with the same time zone
     */
    fun getDistinctReadings(startDate: Date, endDate: Date): List<GlucoseRecord> {
        val readings = mutableListOf<GlucoseRecord>()
        var tzs: String? = null
        // The user flag is passed as false, so every record has isUserTime false.
        getHistoricReadingsBetween(startDate, endDate, false).forEach { glucoseReading ->
            if (glucoseReading.timeZone2.id != tzs) readings.add(glucoseReading)
            tzs = glucoseReading.timeZone2.id
        }
        return readings.toList()
    }

    /**
     * Get reading entity
     */
    fun getReadingEntity(recordNumber: Long): GlucoseReadingEntity? {
        // Returns whatever GlucoseDataManager gives for the key, null included, without converting
        // it.
        val entity = GlucoseDataManager.getReadingByCompositeKey(recordNumber)
        return entity
    }

    /**
     * Get a list of historic glucose readings for a list of record numbers.
     */
    fun getHistoricReadingsByRecordNumbers(recordNumbers: List<Long>): List<GlucoseRecord> {
        // An empty list is passed as an empty array.
        val asList = GlucoseDataManager.getReadingsByCompositeKeys(recordNumbers.toTypedArray())
        // Entities are converted as historic, so any with a zero historicGlucose or no sensor are
        // dropped. The result can therefore be shorter than recordNumbers.
        val readings = toReadings(asList, false, true, false)
        return readings
    }

    /**
     * Get a list of historic glucose readings between endDate minus the given span and endDate
     */
    fun getReadingsWithinWindow(endDate: Date, seconds: Long): List<GlucoseRecord> {
        // Only the default zone's DST savings are added here, not the raw offset as in
        // getHistoricReadingAt; a one-hour saving adds 3,600,000 ms.
        endDate.addCalendarField( Calendar.MILLISECOND, TimeZone.getDefault().dstSavings)
        // The window starts seconds before endDate's millisecond time; for example, seconds = 900
        // gives a 15-minute window.
        val lastDate = Date(endDate.time - seconds * 1000)
        val asList = GlucoseDataManager.getHistoricReadingsInRange(lastDate, endDate)
        val readings = toReadings(asList, false, true, false)
        return readings
    }

    /**
     * Get historic glucose readings between two dates
     */
    fun getHistoricReadingsBetween(startDate: Date, endDate: Date, inManual: Boolean): List<GlucoseRecord> {
        // inManual is forwarded as returnUser and becomes each record's isUserTime.
        val asList = GlucoseDataManager.getHistoricReadingsInRange(startDate, endDate)
        val returnList = toReadings(asList, false, true, inManual)
        return returnList
    }

    /**
     * Get the latest historic reading before a date
     */
    fun getCurrentReadingBefore(endDate: Date): GlucoseRecord? {
        // Applies the same DST shift as getReadingsWithinWindow, then fetches at most one historic
        // entity before the date and converts it as historic.
        endDate.addCalendarField( Calendar.MILLISECOND, TimeZone.getDefault().dstSavings)
        val timeReadingList = GlucoseDataManager.getHistoricReadingsBefore(endDate, 1)
        if (timeReadingList.isNotEmpty()) {
            val returnList = toReadings(timeReadingList, false, true, false)
            return returnList.firstOrNull()
        }
        return null
    }

    /**
     * Get the latest current reading
     */
    fun getLatestReading(): GlucoseRecord? {
        // Prefers the newest reading of the current sensor. With no current sensor, or no reading
        // for it, it falls back to the newest current reading before now plus DST savings.
        val sensorEntity: SensorEntity? = SensorBaseRepository.getCurrentSensor()
        val latestCurrentGlucose = sensorEntity?.let { GlucoseDataManager.getLatestReadingByTimestamp(it) }
        if (latestCurrentGlucose != null) {
            val currentList = listOf(latestCurrentGlucose)
            val returnList = toReadings(currentList, true, false, false)
            return returnList.firstOrNull()
        } else {
            val drawTime = DurationFormatter.currentDateTime(AppCore.timeOsFunctions)
            // Here the value returned by addCalendarField is what gets passed to the query.
            val targetDateQueryTime = drawTime.toDate().addCalendarField( Calendar.MILLISECOND, TimeZone.getDefault().dstSavings)
            val timeReadingList = GlucoseDataManager.getCurrentReadingsBefore(targetDateQueryTime, 1)
            // Like the first branch, this returns null when conversion drops the entity.
            val returnList = toReadings(timeReadingList, true, false, false)
            return returnList.firstOrNull()
        }
    }

    /**
     * Get a list of current glucose readings for a list of record numbers.
     */
    fun getCurrentReadingsByRecordNumbers(recordNumbers: List<Long>): List<GlucoseRecord> {
        // Uses the same key lookup as getHistoricReadingsByRecordNumbers but converts as current,
        // so entities with a zero currentGlucose are dropped.
        val asList = GlucoseDataManager.getReadingsByCompositeKeys(recordNumbers.toTypedArray())
        val readings = toReadings(asList, true, false, false)
        return readings
    }

    /**
     * Get a list of current glucose readings between two dates
     */
    fun getCurrentReadingsBetween(startDate: Date, endDate: Date, inManual: Boolean): List<GlucoseRecord> {
        // Current readings in the range are converted as current, and inManual becomes each
        // record's isUserTime.
        val asList = GlucoseDataManager.getCurrentReadingsInRange(startDate, endDate)
        val returnList = toReadings(asList, true, false, inManual)
        return returnList
    }

    /**
     * Return a count of readings in a given time period
     */
    fun countReadingsBetween(startDate: Date, endDate: Date, inManual: Boolean): Int {
        // The count comes straight from countViewedReadings for the range, without converting or
        // filtering entities through toReadings.
        return GlucoseDataManager.countViewedReadings(startDate, endDate)
    }

    /**
     * Update the readings of a sensor with the given flag
     */
    fun deleteSensorReadings(sensorSerialNumber: String, updateFlag: Int) {
        // Passes the serial number and flag to updateCurrentGlucoseDataHasBeenViewedBlocking; no
        // entity conversion happens here.
        GlucoseDataManager.updateCurrentGlucoseDataHasBeenViewedBlocking(sensorSerialNumber, updateFlag)
    }

    companion object {
        private val TAG = javaClass.name

        var deleteQueryLimit: Long = 10000
        var delete90daysBeforeHistoricGlucoseRecords: Boolean = true

        /**
         * The database can be used once its configuration is set (RealmDatabaseSetup.initRealm).
         */
        fun isReady(): Boolean = Realm.getDefaultConfiguration() != null

        // For Singleton instantiation
        @Volatile
        private var instance: GlucoseReadingRepository? = null

        fun getInstance(): GlucoseReadingRepository {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = GlucoseReadingRepository()
                    }
                }
            }
            return instance!!
        }
    }
}
