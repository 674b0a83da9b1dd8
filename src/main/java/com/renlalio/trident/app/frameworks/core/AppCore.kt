/*
 * Listens on the event bus for database, alarm and mobile-service events, folds each one into
 * shared state managers (sensor, phone, application, current reading, alarm status), and sends the
 * resulting state back out as change events. subscribeToEventBus registers three handlers under
 * one receiver id and then reloads the recent sensor serials from the database;
 * unsubscribeFromEventBus removes those same three registrations. Most handlers update a manager
 * first and then build the outgoing event from that manager's current value, so listeners see the
 * updated state. It also keeps a short most-recent-first list of sensor serials, caches the
 * supported puck generations read from configuration, and can deactivate the device behind the
 * current sensor.
 */
package com.renlalio.trident.app.frameworks.core

import android.bluetooth.BluetoothAdapter
import android.os.Bundle

import com.renlalio.trident.app.core.AppCoreEvents.ACApplicationStateChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACCurrentReadingChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACPhoneStateChangeEvent
import com.renlalio.trident.app.core.AppCoreEvents.ACSensorStateChangeEvent
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.currentreading.ACCurrentReadingManager
import com.renlalio.trident.app.core.managers.AlarmStatusManager
import com.renlalio.trident.app.core.managers.ApplicationStateManager
import com.renlalio.trident.app.core.managers.PhoneStateManager
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.core.sensor.SensorStateManager
import com.renlalio.trident.app.core.state.application.ApplicationStatus
import com.renlalio.trident.app.core.state.phone.PhoneState
import com.renlalio.trident.app.core.state.phone.PhoneState.PhoneService
import com.renlalio.trident.app.core.state.phone.PhoneState.PhoneServiceState
import com.renlalio.trident.app.database.RealmDatabaseSetup
import com.renlalio.trident.app.database.SensorEventHandler
import com.renlalio.trident.app.database.managers.AlarmDetailManager
import com.renlalio.trident.app.database.managers.AppEventManager
import com.renlalio.trident.app.database.managers.SensorEventManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.entities.EventType
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndedEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmingUpEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmupCompleteEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWearDurationUpdateEvent
import com.renlalio.trident.app.frameworks.eventbus.RxEventBus
import com.renlalio.trident.app.frameworks.mobileservices.MSEvent
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3AuthenticationFailedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3AuthorizationFailedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceBLEStateChangeEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ESACheckEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SensorErrorEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SessionEndEvent
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import com.renlalio.trident.app.util.TimeProvider
import com.renlalio.trident.app.util.TimeSource
import com.renlalio.trident.app.util.TimeZoneHolder

import app.glucose2.GlucoseSnapshot
import app.glucose2.SensorState2 as SensorStatus
import app.glucose3.ErrorCategory
import app.event.StatusEvent

import glucose.DatabaseEvent
import glucose.EntityGlucoseReading
import glucose.SensorActivatedEvent

import java.util.Date
import java.util.LinkedList
import java.util.TimeZone

/**
 * A Kotlin object, so every field below is process-wide state shared by all callers and by all
 * three bus handlers.
 */
object AppCore: ApplicationCore{

    /**
     * Resolves to the JVM class name of this object and is used as the tag for every log line
     * here.
     */
    private val TAG = javaClass.name


    /**
     * All three register calls and all three unRegister calls use this same id, so changing it in
     * one place only would leave handlers registered.
     */
    const val RECEIVER_ID_APP_CORE = "RECEIVER_ID_APP_CORE"

    /// The event bus used to register observers and send events
    private val rxEventBus = RxEventBus.getInstance()

    /**
     * Holds "0" until setReceiverID is called; getReceiverID hands back whatever was last stored,
     * unchecked.
     */
    private var receiverId: String = "0"

    /// The phoneStateManager to hold the phone pertinent information
    private val phoneStateManager = PhoneStateManager

    /// The applicationStateManager to hold the application pertinent information
    private val applicationStateManager = Bootstrapper.appStateManager

    /// The currentReadingManager to hold the current glucose reading
    private val currentReadingManager = ACCurrentReadingManager

    /// The alarmStatusManager to hold the current alarm status
    private val alarmStatusManager = AlarmStatusManager

    // The max number of sensors to keep track
    private const val MAX_LAST_USED_SENSORS = 3

    /// The list of last used sensors
    private val usedSensorSerials = LinkedList<String>()

    /// Cached puck generations read from the app configuration
    private var puckGenerations: List<Int> = emptyList()

    /// Date and time zone source handed to the sensor state manager
    @get:JvmName("timeOsFunctions")
    val timeOsFunctions: TimeSource = object : TimeSource {
        // Delegates to TimeProvider on every call, so nothing here is cached.
        override fun getCurrentDate(): Date {
            return TimeProvider.currentDate()
        }

        override fun getCurrentTimeZone(): TimeZone {
            // The platform time zone is passed through TimeZoneHolder.wrap before it is handed
            // back.
            return TimeZoneHolder.wrap(TimeProvider.currentTimeZone())
        }
    }

    /**
     * Object properties initialize top to bottom, so timeOsFunctions must stay declared above this
     * line or a null would be passed in.
     */
    val sensorStateManager = SensorStateManager.getInstance(timeOsFunctions)

    /**
     * Hands back the backing LinkedList itself rather than a copy, so callers see later changes
     * made by updateLastUsedSerial and updateLastUsedSerialFromDb.
     */
    override fun getLastUsedSensors(): List<String> = usedSensorSerials

    /**
     * No copy is kept here; each read goes to currentReadingManager and may be null before any
     * reading arrives.
     */
    @get:JvmName("currentReadingValue")
    val currentReading: GlucoseSnapshot?
        get() = currentReadingManager.currentReading

    /**
     * Function form of the currentReading property, for callers that use a method call.
     */
    fun getCurrentReading(): GlucoseSnapshot? = currentReading

    fun getTimeOsFunctions(): TimeSource = timeOsFunctions

    /**
     * Read live from phoneStateManager on each access.
     */
    val phoneState: PhoneState
        get() = phoneStateManager.phoneState

    /**
     * Null until sensorStateManager has been given a sensor; the mobile-service and alarm handlers
     * check for this before broadcasting.
     */
    @get:JvmName("sensorStateValue")
    val sensorState: SensorState?
        get() = sensorStateManager.sensorState

    override fun getSensorState(): SensorState? = sensorState

    /**
     * Example: a configured value of "3, 4" has its whitespace removed to "3,4", splits into
     * ["3","4"] and caches [3, 4]. A blank or non-numeric entry makes toInt throw before the cache
     * is assigned, so the next call tries the parse again.
     */
    override fun getSupportedPuckGenerations(): List<Int> {
        if (puckGenerations.isEmpty()) {
            val puckGens = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.PuckGens.toString()).toString()
            val list = Regex("\\s").replace(puckGens, "").split(",").map { it.toInt() }
            puckGenerations = list
            LOG_D(TAG, "Supported puck generations $list")
        }
        return puckGenerations
    }

    /**
     * Example: with [A, B, C] stored, adding D gives [D, A, B, C] and the tail is dropped, leaving
     * [D, A, B]. A serial already in the list is left where it is and is not moved to the front.
     */
    fun updateLastUsedSerial(serial: String){
        LOG_D(TAG, "updateLastUsedSerial: Sensor $serial")
        val matchedSerial = usedSensorSerials.find { it == serial }
        if (matchedSerial == null) {
            usedSensorSerials.addFirst(serial)
            if(usedSensorSerials.size > MAX_LAST_USED_SENSORS) {
                usedSensorSerials.removeLast()
            }
            LOG_D(TAG, "updateLastUsedSerial: Sensors $usedSensorSerials")
        } else {
            LOG_D(TAG, "updateLastUsedSerial: $serial already exists")
        }
    }

    /**
     * Replaces the whole list with up to MAX_LAST_USED_SENSORS expired sensors, in the order
     * SensorManager returns them. Any serial added at runtime but missing from that result is
     * lost.
     */
    fun updateLastUsedSerialFromDb(){
        // The capacity argument only sets the builder's starting size; it grows as serials are
        // appended.
        val sensorInfo = StringBuilder(MAX_LAST_USED_SENSORS)
        usedSensorSerials.clear()
        val sensors = SensorManager.findExpiredSensors(MAX_LAST_USED_SENSORS.toLong())
        sensors.forEach {
            usedSensorSerials.add(it!!.serialNumber)
            sensorInfo.append("${it.serialNumber} ")
        }
        LOG_D(TAG, "updateLastUsedSerialFromDb: Sensors $sensorInfo")
    }

    /**
     * Updates the stored phone state before building the event, so the event carries the state
     * that includes this change.
     */
    fun setPhoneState(phoneService: PhoneService, phoneServiceState: PhoneServiceState = PhoneServiceState.ENABLE) {
        phoneStateManager.setPhoneState(phoneService, phoneServiceState)
        val acPhoneStateChangeEvent = ACPhoneStateChangeEvent(phoneStateManager.phoneState)
        rxEventBus.send(acPhoneStateChangeEvent)
    }

    /**
     * Sets the BLE entry from the current adapter state without sending an
     * ACPhoneStateChangeEvent, unlike setPhoneState.
     */
    fun initPhoneState() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val phoneServiceState1:PhoneServiceState
        // A device with no Bluetooth adapter (null) is recorded as DISABLE, the same as an adapter
        // that is switched off.
        if(null != bluetoothAdapter && bluetoothAdapter.isEnabled) {
            phoneServiceState1 = PhoneServiceState.ENABLE
        }
        else{
            phoneServiceState1 = PhoneServiceState.DISABLE
        }
        LOG_D(TAG, "initPhoneState phoneServiceState1: $phoneServiceState1")

        phoneStateManager.setPhoneState(PhoneService.BLE, phoneServiceState1)
    }


    fun setReceiverID(receiverID: String) {
        this.receiverId = receiverID
    }

    override fun getReceiverID() :String {
        return this.receiverId
    }

    /**
     * mac is null when there is no sensor state or no sensor, and it is passed to getDeviceHandle
     * unchanged; with no device handle there is nothing to deactivate.
     */
    fun terminateSensor() {

        // The adaptor is looked up from Bootstrapper on each call rather than cached.
        val serviceAdaptor: ServiceAdaptor = Bootstrapper.serviceAdaptor
        val mac =sensorState?.sensor?.getDeviceAddress()
        serviceAdaptor.getDeviceHandle(mac)?.let { serviceAdaptor.deActivateDevice(it) }
    }

    /**
     * Handlers are registered before the serial list is reloaded, and each register call uses
     * RECEIVER_ID_APP_CORE.
     */
    fun subscribeToEventBus() {
        subscribeDatabaseServices()
        subscribeAlarmServices()
        subscribeMobileServices()
        updateLastUsedSerialFromDb()
    }

    /**
     * Removes registrations by receiver id and base event class, matching the three classes used
     * in the subscribe methods.
     */
    fun unsubscribeFromEventBus() {
        rxEventBus.unRegister(RECEIVER_ID_APP_CORE,DatabaseEvent::class.java)
        rxEventBus.unRegister(RECEIVER_ID_APP_CORE, AMEvent::class.java)
        rxEventBus.unRegister(RECEIVER_ID_APP_CORE,MSEvent::class.java)
    }

    private fun subscribeMobileServices() {
        // Dispatches on the runtime type of each mobile-service event; any subtype not tested
        // below is ignored.
        rxEventBus.register(RECEIVER_ID_APP_CORE, MSEvent::class.java, false) { msEvent ->

            if (msEvent is MSLibre3DeviceActivatedEvent) {
                // Activation only updates the sensor manager here; no state-change event is sent
                // from this branch.
                LOG_D(TAG, "subscribeMobileServices MSLibre3DeviceActivatedEvent sensorUID ${msEvent.deviceUID}")
                sensorStateManager.update(msEvent)
            } else if (msEvent is MSLibre3SensorErrorEvent) {
                // The application status goes out as APPSTATEPATCHERROR before the sensor manager
                // sees the error, so application-state listeners are notified before the sensor
                // state changes.
                applicationStateManager.setApplicationStatus(ApplicationStatus.APPSTATEPATCHERROR)
                val acApplicationStateChangeEvent = ACApplicationStateChangeEvent(applicationStateManager.applicationStatus)
                LOG_D(TAG, "subscribeMobileServices MSLibre3SensorErrorEvent send ACApplicationStateChangeEvent $acApplicationStateChangeEvent")
                rxEventBus.send(acApplicationStateChangeEvent)
                sensorStateManager.update(msEvent)

                // This local shadows the sensorState property; it is read after update so the
                // event carries the post-error state.
                val sensorState = sensorStateManager.sensorState
                if (null != sensorState) {
                    val acSensorStateChangeEvent = ACSensorStateChangeEvent(sensorState)
                    LOG_D(TAG, "subscribeMobileServices MSLibre3SensorErrorEvent send ACSensorStateChangeEvent $acSensorStateChangeEvent")
                    rxEventBus.send(acSensorStateChangeEvent)
                } else {
                    Logger.error(TAG, "subscribeMobileServices ACSensorStateChangeEvent cannot be created as SensorState is NULL")
                }
            } else if (msEvent is MSLibre3ESACheckEvent) {
                // Same update-then-broadcast pattern as the error branch, but the application
                // status is left untouched.
                sensorStateManager.update(msEvent)

                val sensorState = sensorStateManager.sensorState
                if (null != sensorState) {
                    val acSensorStateChangeEvent = ACSensorStateChangeEvent(sensorState)
                    LOG_D(TAG, "subscribeMobileServices MSLibre3ESACheckEvent send ACSensorStateChangeEvent $acSensorStateChangeEvent")
                    rxEventBus.send(acSensorStateChangeEvent)
                } else {
                    Logger.error(TAG, "subscribeMobileServices ACSensorStateChangeEvent cannot be created as SensorState is NULL")
                }
            } else if (msEvent is MSLibre3SessionEndEvent) {
                // Session end updates only the sensor state; the application status is left as it
                // is.
                sensorStateManager.update(msEvent)
                val sensorState = sensorStateManager.sensorState
                if (null != sensorState) {
                    val acSensorStateChangeEvent = ACSensorStateChangeEvent(sensorState)
                    LOG_D(TAG, "subscribeMobileServices MSLibre3SessionEndEvent send ACSensorStateChangeEvent $acSensorStateChangeEvent")
                    rxEventBus.send(acSensorStateChangeEvent)
                } else {
                    Logger.error(TAG, "subscribeMobileServices ACSensorStateChangeEvent cannot be created as SensorState is NULL")
                }
            } else if (msEvent is MSLibre3DeviceBLEStateChangeEvent) {
                LOG_D(TAG, "subscribeMobileServices MSLibre3DeviceBLEStateChangeEvent msEvent.isBleStateOn ${msEvent.isBleStateOn}")
                // Maps the boolean BLE flag onto ENABLE or DISABLE for the BLE service before
                // broadcasting the new phone state.
                phoneStateManager.setPhoneState(PhoneService.BLE, if (msEvent.isBleStateOn) PhoneServiceState.ENABLE else PhoneServiceState.DISABLE)
                val acPhoneStateChangeEvent = ACPhoneStateChangeEvent(phoneStateManager.phoneState)
                LOG_D(TAG, "subscribeMobileServices MSLibre3DeviceBLEStateChangeEvent send ACPhoneStateChangeEvent $acPhoneStateChangeEvent")
                /// send the event
                rxEventBus.send(ACPhoneStateChangeEvent(phoneStateManager.phoneState))

                val appEventManager = AppEventManager

                // Chooses the stored event type from the BLE flag: on gives BleConnect, off gives
                // BleDisconnect.
                val eventTypeBle = if(msEvent.isBleStateOn){
                    EventType.BleConnect.rawValue
                } else {
                    EventType.BleDisconnect.rawValue
                };

                // addBlocking writes the event synchronously inside the handler, and the returned
                // id is needed straight away for the upload event below. The time comes from
                // AppClock and the zone id from TimeProvider.
                val appEvent =  appEventManager.addBlocking(eventTypeBle, Date(AppClock.getCurrentTime().time), TimeProvider.currentTimeZone().id, "", "", false, EventType.BleConnect.rawValue)
                val eventId = appEvent.id

                // The same table name is used whether the BLE change was a connect or a
                // disconnect.
                val dbTableName = RealmDatabaseSetup.RealmTableName.BLE_CONNECT
                rxEventBus.send(LVDataUploadEvent(eventId ,dbTableName))

                // Only a BLE-off change also sends a StatusEvent; turning BLE on sends none.
                if(!msEvent.isBleStateOn){

                    val statusEvent = StatusEvent("503", 503, ErrorCategory.AppException.rawValue, true)
                    rxEventBus.send(statusEvent)
                }


            } else if(msEvent is MSLibre3AuthenticationFailedEvent) {
                // The timestamp is taken when the event is handled, not taken from the event.
                val timestamp = AppClock.getCurrentTime()

                val apDeFocus = Bundle().also {
                    it.putString("type ", AnalyticsKeys.AuthFailureType.BLEAuthFailure.key)
                    it.putLong("timestamp ", timestamp.time)
                }
                ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException(AnalyticsKeys.AuthFailureType.FSLLAuthFailure.key, apDeFocus)
            } else if(msEvent is MSLibre3AuthorizationFailedEvent){
                // Built the same way as the authentication-failure branch above, with the same
                // keys and event name.
                val timestamp = AppClock.getCurrentTime()

                val apDeFocus = Bundle().also {
                    it.putString("type ", AnalyticsKeys.AuthFailureType.BLEAuthFailure.key)
                    it.putLong("timestamp ", timestamp.time)
                }
                ServiceDirectory.INSTANCE.analyticsManager.logAsEventOrNFException(AnalyticsKeys.AuthFailureType.FSLLAuthFailure.key, apDeFocus)
            }
        }
    }

    private fun subscribeDatabaseServices() {
        // Only SensorActivatedEvent and EntityGlucoseReading are handled; other database events
        // are ignored.
        rxEventBus.register(RECEIVER_ID_APP_CORE, DatabaseEvent::class.java, false) { dbEvent ->
            if (dbEvent is SensorActivatedEvent) {
                // After the sensor manager records the activation, the resulting state is sent
                // only when it is non-null, otherwise an error is logged.
                sensorStateManager.update(dbEvent)
                val sensorState = sensorStateManager.sensorState
                if (null != sensorState) {
                    val acSensorStateChangeEvent = ACSensorStateChangeEvent(sensorState)
                    LOG_D(TAG, "subscribeDatabaseServices DBSensorActivatedEvent send ACSensorStateChangeEvent: $acSensorStateChangeEvent")
                    rxEventBus.send(acSensorStateChangeEvent)
                } else {
                    Logger.error(TAG, "subscribeDatabaseServices DBSensorActivatedEvent cannot be created as SensorState is NULL")
                }
            } else if (dbEvent is EntityGlucoseReading) {
                // The sensor manager is updated first, then the reading is stored, and the
                // outgoing event reads the value back from currentReadingManager rather than using
                // dbEvent directly.
                sensorStateManager.update(dbEvent) // trigger realtime reading update
                currentReadingManager.setCurrentReading(dbEvent)
                LOG_D(
                    TAG,
                    "subscribeDatabaseServices DBRealtimeReadingEvent dbEvent ${dbEvent.debugDescription}"
                )
                val acCurrentReadingChangeEvent= ACCurrentReadingChangeEvent(currentReadingManager.currentReading)
                LOG_D(TAG, "subscribeDatabaseServices DBRealtimeReadingEvent send ACCurrentReadingChangeEvent $acCurrentReadingChangeEvent")
                rxEventBus.send(acCurrentReadingChangeEvent)
            }

        }
    }


    private fun subscribeAlarmServices() {

        // Handles alarm-manager events; most status branches send an application-state event and
        // then a sensor-state event, so listeners to both get two events for one alarm event.
        rxEventBus.register(RECEIVER_ID_APP_CORE, AMEvent::class.java, false) { amEvent ->
            if (amEvent is AMSensorWarmingUpEvent) {
                // As with the other status changes, the application status goes out before
                // sensorStateManager is updated. Sensor state listeners then get a second event
                // further down.
                applicationStateManager.setApplicationStatus(ApplicationStatus.APPSTATEPATCHWARMUP)
                val acApplicationStateChangeEvent = ACApplicationStateChangeEvent(applicationStateManager.applicationStatus)
                LOG_D(TAG, "subscribeDatabaseServices AMSensorWarmingUpEvent send ACApplicationStateChangeEvent $acApplicationStateChangeEvent")
                rxEventBus.send(acApplicationStateChangeEvent)
                sensorStateManager.update(amEvent)
                // The database lookups sit in a try block so that a failure here is logged and the
                // sensor state is still broadcast below.
                try {
                    val sensorId = sensorStateManager.sensorState?.sensorId
                    if(null != sensorId) {
                        // The serial is taken from the sensor state just updated by this
                        // warming-up event.
                        val sensorEntity: SensorEntity? =    SensorManager.findSensorBySerial(sensorId)
                        // A WARMINGUP sensor event is only recorded when the sensor exists and has
                        // already been marked as activated.
                        if (sensorEntity !=null && SensorEventManager.isSensorActivated(sensorId)) {
                            SensorEventHandler.addSensorEvent(sensorEntity, SensorStatus.WARMINGUP)

                        }
                    }
                }catch (e:Exception){
                    Logger.error(TAG,"subscribeAlarmServices AMSensorWarmingUpEvent Exception ${e.message}")
                }


                val sensorState = sensorStateManager.sensorState
                if (null != sensorState) {
                    val acSensorStateChangeEvent = ACSensorStateChangeEvent(sensorState)
                    LOG_D(TAG, "subscribeDatabaseServices AMSensorWarmingUpEvent send ACSensorStateChangeEvent $acSensorStateChangeEvent")
                    rxEventBus.send(acSensorStateChangeEvent)
                } else {
                    Logger.error(TAG, "subscribeDatabaseServices AMSensorWarmingUpEvent cannot be created as SensorState is NULL")
                }

            } else if (amEvent is AMSensorWarmupCompleteEvent) {
                // Warm-up complete moves the application status to APPSTATEPATCHPAIRED and
                // announces it before the sensor manager is updated.
                applicationStateManager.setApplicationStatus(ApplicationStatus.APPSTATEPATCHPAIRED)
                val acApplicationStateChangeEvent = ACApplicationStateChangeEvent(applicationStateManager.applicationStatus)
                LOG_D(TAG, "subscribeDatabaseServices AMSensorWarmupCompleteEvent send ACApplicationStateChangeEvent $acApplicationStateChangeEvent")
                rxEventBus.send(acApplicationStateChangeEvent)

                sensorStateManager.update(amEvent)

                try {
                    val sensorId = sensorStateManager.sensorState?.sensorId
                    if (null != sensorId) {
                        val sensorEntity: SensorEntity? = SensorManager.findSensorBySerial(sensorId)
                        // Unlike the warming-up branch, ACTIVATED is recorded whenever the sensor
                        // row exists, without checking for a prior activation.
                        sensorEntity?.also {
                            val  sensorState= SensorStatus.ACTIVATED
                            SensorEventHandler.addSensorEvent(sensorEntity,sensorState)
                        }
                    }
                }catch (e:Exception){
                    Logger.error(TAG,"subscribeAlarmServices AMSensorWarmupCompleteEvent Exception ${e.message}")
                }

                val sensorState = sensorStateManager.sensorState
                if (null != sensorState) {
                    val acSensorStateChangeEvent = ACSensorStateChangeEvent(sensorState)
                    LOG_D(TAG, "subscribeDatabaseServices AMSensorWarmupCompleteEvent send ACSensorStateChangeEvent $acSensorStateChangeEvent")
                    rxEventBus.send(acSensorStateChangeEvent)
                } else {
                    Logger.error(TAG, "subscribeDatabaseServices AMSensorWarmupCompleteEvent cannot be created as SensorState is NULL")
                }
            } else if (amEvent is AMSensorWearDurationUpdateEvent) {
                // Wear-duration updates change only the sensor state, so only one event is sent.
                sensorStateManager.update(amEvent)
                val sensorState = sensorStateManager.sensorState
                if (null != sensorState) {
                    val acSensorStateChangeEvent = ACSensorStateChangeEvent(sensorState)
                    LOG_D(TAG, "subscribeDatabaseServices AMSensorWearDurationUpdateEvent send ACSensorStateChangeEvent $acSensorStateChangeEvent")
                    rxEventBus.send(acSensorStateChangeEvent)
                } else {
                    Logger.error(TAG, "subscribeDatabaseServices AMSensorWearDurationUpdateEvent cannot be created as SensorState is NULL")
                }
            } else if (amEvent is AMSensorEndedEvent) {
                // Sensor end sets APPSTATEPATCHENDED and sends it ahead of the sensor-state
                // update, matching the other status branches.
                applicationStateManager.setApplicationStatus(ApplicationStatus.APPSTATEPATCHENDED)
                val acApplicationStateChangeEvent = ACApplicationStateChangeEvent(applicationStateManager.applicationStatus)
                LOG_D(TAG, "subscribeDatabaseServices AMSensorEndedEvent send ACApplicationStateChangeEvent $acApplicationStateChangeEvent")
                rxEventBus.send(acApplicationStateChangeEvent)
                sensorStateManager.update(amEvent)
                val sensorState = sensorStateManager.sensorState
                if (null != sensorState) {
                    val acSensorStateChangeEvent = ACSensorStateChangeEvent(sensorState)
                    LOG_D(TAG, "subscribeDatabaseServices AMSensorEndedEvent send ACSensorStateChangeEvent $acSensorStateChangeEvent")
                    rxEventBus.send(acSensorStateChangeEvent)
                } else {
                    Logger.error(TAG, "subscribeDatabaseServices AMSensorEndedEvent cannot be created as SensorState is NULL")
                }
            } else if (amEvent is AMAlarmNotifyEvent) {
                LOG_D(TAG, "subscribeDatabaseServices AMAlarmNotifyEvent amEvent.notifyType ${amEvent.notifyType}")
                LOG_D(TAG, "subscribeDatabaseServices AMAlarmNotifyEvent amEvent $amEvent")
                // Alarm notifications update the alarm status and alarm details but send no
                // state-change event from here.
                alarmStatusManager.setCurrentGlucoseAlarmState(amEvent)
                AlarmDetailManager.onAlarmNotify(amEvent)
            } else if (amEvent is AMNoMeasurementEvent) {

                LOG_D(TAG, "subscribeDatabaseServices AMNoMeasurementEvent amEvent.notifyTime ${amEvent.notifyTime}")
                // The reading is stored for every no-measurement event, including type 51; only
                // the broadcast below is skipped for that type.
                currentReadingManager.setCurrentReading(amEvent)
                if (51 != amEvent.type) {
                    val acCurrentReadingChangeEvent = ACCurrentReadingChangeEvent(currentReadingManager.currentReading)
                    LOG_D(TAG, "subscribeDatabaseServices AMNoMeasurementEvent send ACCurrentReadingChangeEvent $acCurrentReadingChangeEvent")
                    rxEventBus.send(acCurrentReadingChangeEvent)

                    // Logs a placeholder text when there is no current reading or no glucose
                    // value.
                    LOG_D(TAG, "Glucose during AMNoMeasurementEvent: ${currentReadingManager.currentReading?.currentGlucose?:"currentGlucose is Empty"}")
                }
            }
        }
    }

}
