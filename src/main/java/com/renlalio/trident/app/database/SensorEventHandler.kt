package com.renlalio.trident.app.database

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import app.glucose2.GlucoseRecord
import app.glucose2.GlycemicAlarmStatus
import app.glucose2.ResultCode
import app.glucose2.SensorState2
import app.glucose3.TrendArrow
import com.renlalio.trident.app.database.managers.AlarmDetailManager
import com.renlalio.trident.app.database.managers.AlarmType
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.MapIndex
import com.renlalio.trident.app.database.managers.SensorEventManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmReset
import com.renlalio.trident.app.frameworks.alarms.events.AMEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndedEvent
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3Event
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3FactoryDataEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3FastDataEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import com.renlalio.trident.app.util.TimeProvider
import glucose.DBHistoricalRecordsAvailableEvent
import glucose.EntityGlucoseReading
import glucose.SensorActivatedEvent
import java.util.Base64
import java.util.Date

/**
 * The database listener: stores what the sensor sends (its activation, readings, backfill and
 * factory data) and the sensor's life events, queues the stored records for upload and tells
 * the app through database events on the event bus.
 */
object SensorEventHandler {
    private const val RECEIVER_ID = "RECEIVER_ID_SENSOR_EVENT_HANDLER"
    private const val RECEIVER_ID_SKIP = "RECEIVER_ID_SENSOR_EVENT_HANDLER_SKIP"

    private val eventBus: EventBus get() = EventBus.getInstance()

    /**
     * Readings of the stored sensor's time zones since its activation: the first reading of each
     * run of readings in the same zone.
     */
    var timeZoneChanges: List<GlucoseRecord> = emptyList()
        private set

    private val sensorTerminated = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    /** Emits true each time a sensor is terminated before its wear time ended. */
    fun sensorTerminatedFlow(): Flow<Boolean> = sensorTerminated

    fun isReceiverRegistered2(): Boolean = eventBus.isReceiverRegistered(RECEIVER_ID)

    fun subscribeToEvents() {
        eventBus.registerEvent(RECEIVER_ID, MSLibre3Event::class.java, false) { event ->
            when (event) {
                is MSLibre3DeviceActivatedEvent -> onDeviceActivated(event)
                // A skipped reading comes as a subclass of the reading event (subscribeToSkipEvents).
                is MSLibre3RealtimeReadingEvent -> if (event.javaClass == MSLibre3RealtimeReadingEvent::class.java) onRealtimeReading(event, true)
                is MSLibre3HistoricalReadingEvent -> onHistoricalEvent(event)
                is MSLibre3FastDataEvent -> onFastDataEvent(event)
                is MSLibre3FactoryDataEvent -> SensorManager.updateFactoryData(event.serialNumber, event.factoryData)
            }
        }
        eventBus.registerEvent(RECEIVER_ID, AMEvent::class.java, false) { event ->
            when (event) {
                is AMSensorEndedEvent -> onSensorEnded(event)
                is AMAlarmReset -> AlarmDetailManager.onAlarmReset(event)
            }
        }
    }

    /**
     * Readings the sensor sends late (backfill) are skip events: they are stored, but not
     * announced as the current reading nor checked for alarms.
     */
    fun subscribeToSkipEvents() {
        eventBus.registerEvent(RECEIVER_ID_SKIP, MSLibre3RealtimeReadingEvent::class.java, false) { event ->
            if (event is MSLibre3RealtimeReadingEvent && event.javaClass != MSLibre3RealtimeReadingEvent::class.java) {
                onRealtimeReading(event, false)
            }
        }
    }

    fun unsubscribeEvents() {
        eventBus.unRegisterReceiver(RECEIVER_ID)
        eventBus.unRegisterReceiver(RECEIVER_ID_SKIP)
    }

    /**
     * Records a change of the sensor's state and queues it for upload.
     */
    fun addSensorEvent(sensor: SensorEntity, state: SensorState2) {
        addSensorEvent(sensor, state, RealmDatabaseSetup.RealmTableName.SENSOR_EVENTS)
    }

    private fun addSensorEvent(sensor: SensorEntity, state: SensorState2, table: RealmDatabaseSetup.RealmTableName) {
        val sensorEvent = SensorEventManager.createSensorEvent(sensor, sensor.currentLifeCount, AppClock.getCurrentTime(), state, 0.0)
        eventBus.sendEvent(LVDataUploadEvent(sensorEvent.id, table))
    }

    fun loadTimeZoneChanges(activationDateUTC: Date) {
        timeZoneChanges = GlucoseReadingRepository().getDistinctReadings(activationDateUTC, AppClock.getCurrentTime())
    }

    /**
     * Queues an alarm detail without an alarm, for when the user turns an alarm off.
     */
    fun uploadAlarmDetailForNoAlarm() {
        val alarmDetail = AlarmDetailManager.createAlarmDetailEntity(
            GlucoseDataManager.latestReading?.lifeCount ?: 0, -1L, AppClock.getCurrentTime(),
            AlarmType.ALARM_NONE.rawValue, false, false, false, false, false, false, false, 0
        )
        eventBus.sendEvent(LVDataUploadEvent(alarmDetail.id, RealmDatabaseSetup.RealmTableName.ALARM_DETAIL))
    }

    /**
     * A new sensor is stored with an activation event; a bootstrapped one (the app restarting
     * with a running sensor) is already stored. Either way the app learns it is active.
     */
    private fun onDeviceActivated(event: MSLibre3DeviceActivatedEvent) {
        val sensor = SensorManager.findSensorBySerial(event.serialNumber) ?: SensorManager.createSensor(
            event.deviceType, event.serialNumber, event.deviceUID, event.productType,
            event.localization, event.generation, "", "", event.fwVersion, event.activationDateUTC,
            Base64.getEncoder().encodeToString(event.blePin), event.warmupDuration, event.wearDuration,
            0, 0, event.status, event.readerID, null, event.securityVersion, 0
        )
        if (!event.isBootStrappedEvent) {
            addSensorEvent(sensor, SensorState2.ACTIVATED)
        }
        eventBus.sendEvent(SensorActivatedEvent(sensor, event.timerAcceleration))
    }

    private fun onRealtimeReading(event: MSLibre3RealtimeReadingEvent, announce: Boolean) {
        val sensor = SensorManager.findSensorBySerial(event.serialNumber) ?: return
        val stateMap = event.stateMap
        val episodeStartFlag =
            if (stateMap != null && stateMap.isNotEmpty()) stateMap[MapIndex.MAP_INDEX_EPISODE_START_FLAG.rawValue].toInt() and 0xff else 0
        val reading = GlucoseDataManager.createReading(
            sensor, event.lifeCount, event.localTime, TimeProvider.defaultTimeZone().id,
            event.valueMgDl.toDouble(), event.uncappedValueMgDl.toDouble(), 0.0, event.resultRange,
            TrendArrow.fromValue(event.trend) ?: TrendArrow.NOT_DETERMINED, event.rateOfChange.toDouble(),
            event.dqFlag, event.historicDQFlag, if (event.isActionable) 1 else 0,
            ResultCode.fromRawValue(event.sensorCondition) ?: ResultCode.OK, 0,
            event.alarmPresentFlag, event.alarmRemoveFlag, event.alarmEpisodeFlag,
            GlycemicAlarmStatus.fromRawValue(event.glycemicAlarm) ?: GlycemicAlarmStatus.ALARM_NOT_DETERMINED,
            event.projectedGlucose.toDouble(), event.temperature, hex(event.rawData), event.rssi,
            false, event.backFillInProgress, episodeStartFlag, event.uncappedHistoricValueMgDl.toDouble(),
            event.userResultRange
        )
        if (event.historicLifeCount > 0) {
            // The historic reading is the one of historicLifeCount, a minute per life count earlier.
            val historicTime = Date(event.localTime.time - (event.lifeCount - event.historicLifeCount) * 60000L)
            GlucoseDataManager.upsertHistoricReading(
                sensor, event.historicLifeCount, historicTime, historicTime, TimeProvider.defaultTimeZone().id,
                event.historicValueMgDl.toDouble(), event.historicDQFlag
            )?.let { eventBus.sendEvent(LVDataUploadEvent(it.compositeKey, RealmDatabaseSetup.RealmTableName.HISTORIC_READING)) }
        }
        if (event.lifeCount > sensor.currentLifeCount) {
            SensorManager.updateStatus(sensor.serialNumber, app.glucose3.SensorLifeState.fromRawValue(sensor.status), event.lifeCount)
        }
        if (announce) {
            AlarmDetailManager.onLibre3Reading(event)
            eventBus.sendEvent(EntityGlucoseReading(reading))
            eventBus.sendEvent(LVDataUploadEvent(reading.compositeKey, RealmDatabaseSetup.RealmTableName.CURRENT_READING))
        }
    }

    fun onHistoricalEvent(event: MSLibre3HistoricalReadingEvent) {
        val sensor = SensorManager.findSensorBySerial(event.serialNumber) ?: return
        val data = event.data
        data.forEach { point ->
            GlucoseDataManager.upsertHistoricReading(
                sensor, point.lifeCount, point.readingTime, point.readingTime, TimeProvider.defaultTimeZone().id,
                point.valueMgDl.toDouble(), point.dqFlag
            )?.let { eventBus.sendEvent(LVDataUploadEvent(it.compositeKey, RealmDatabaseSetup.RealmTableName.HISTORIC_READING)) }
        }
        if (data.isNotEmpty()) {
            eventBus.sendEvent(DBHistoricalRecordsAvailableEvent(data.first().lifeCount, data.size))
        }
    }

    fun onFastDataEvent(event: MSLibre3FastDataEvent) {
        val sensor = SensorManager.findSensorBySerial(event.serialNumber) ?: return
        GlucoseDataManager.backfillClinicalReading(
            sensor, event.readingTime, TimeProvider.defaultTimeZone().id, event.lifeCount,
            event.valueMgDl.toDouble(), event.dqError, event.historicLifeCount,
            event.historicMgDl.toDouble(), event.historicDQError, hex(event.rawData)
        )
    }

    /**
     * A sensor that ran its full wear duration has expired; one that ended early was terminated.
     */
    private fun onSensorEnded(event: AMSensorEndedEvent) {
        val sensor = event.serialNumber?.let { SensorManager.findSensorBySerial(it) } ?: SensorManager.getSensorFromLastEvent() ?: return
        val expired = event.endedEarly != true
        SensorManager.updateStatus(
            sensor.serialNumber,
            if (expired) app.glucose3.SensorLifeState.EXPIRED else app.glucose3.SensorLifeState.ENDED,
            sensor.currentLifeCount
        )
        addSensorEvent(sensor, if (expired) SensorState2.EXPIRED else SensorState2.TERMINATED, RealmDatabaseSetup.RealmTableName.SENSOR_ENDED)
        if (!expired) sensorTerminated.tryEmit(true)
    }

    private fun hex(data: ByteArray?): String = data?.joinToString("", transform = ByteHexFormatter) ?: ""
}
