/*
 * Watches system conditions that affect alarm delivery, such as ringer mode, volume, Bluetooth
 * state, do-not-disturb access, exact-alarm permission, notification blocking and
 * battery-optimization changes, along with glucose events from the app event bus, and re-runs the
 * alarms-unavailable check when one of them changes. UI work is requested by publishing events:
 * drawer states go through a buffered shared flow, and activity commands such as dialogs, NFC and
 * compatibility screens go through a state flow of single-use events. The OS-compatibility path
 * fetches a server result, stores it in CompatibilityStatus, attaches or detaches the database
 * listener, app core, notifications manager and alarm manager, and picks the screen to show. Much
 * of the work is launched on coroutine dispatchers while the calling thread waits in runBlocking
 * for the launched job. Receivers are registered in init and released in onCleared under the same
 * conditions.
 */
package com.renlalio.trident.app.core.alarms

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.util.PatternsCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import banner.BannerState
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.alarms.model.PostNotificationRule
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.database.SensorEventHandler
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorEndingEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMSensorWarmupCompleteEvent
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.Event
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.services.notificationEvents.NMAlarmsUnavailableEvent
import com.renlalio.trident.app.services.notificationEvents.NMCategoryType
import com.renlalio.trident.app.services.notificationReceivers.CheckAgreementsReceiver
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.common.UiEvent
import com.renlalio.trident.app.ui.home.viewmodel.GlucoseBannerViewModel
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.form.GetConfigHandler
import com.renlalio.trident.app.ui.libreview.data.form.GetConfigHandler.CompatibilityResult
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.upload.libreView.DNDDisableEvent
import com.renlalio.trident.app.upload.libreView.SensorTransitionFeatureEvent
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.NotificationUtils
import com.freestylelibre3.app.de.R
import compatibility.CompatibilityStatus
import app.glucose3.ErrorCategory
import help.HelpDataManager
import help.HelpDataManager.HelpDataStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.event.StatusEvent

/**
 * Constructor dependencies feed the compatibility path (dbListener, libreAccountManager) and the
 * alarm checks (notificationUtils), while most other collaborators are Bootstrapper singletons
 * fetched as fields initialize.
 */
class TridentMainViewModel(
    application: Application,
    internal val dbListener: SensorEventHandler,
    private val appConfig: AppConfig,
    internal val libreAccountManager: LibreAccountManager,
    internal val notificationUtils: NotificationUtils
) :
    AndroidViewModel(application) {
    /**
     * Holds the last banner view model passed to setCurrentScanBannerViewModel and is null until
     * then; the cast only gives the field its nullable type.
     */
    private var currentScanBannerViewModel = null as GlucoseBannerViewModel?
    private var didRegisterAudioVolumeChange = false
    /**
     * Each didRegister flag is set right after its receiver is registered, so onCleared
     * unregisters only what was registered; Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered. The DND-access and
     * exact-alarm receivers have no flag, and onCleared repeats their registration conditions
     * instead.
     */
    private var didRegisterBatteryOptimizationChange = false
    private var didRegisterBluetoothAdapterChange = false
    private var didRegisterNotificationChannelChange = false
    private var didRegisterSystemAudioChange = false

    internal val TAG = TridentMainViewModel::class.java.name

    private val tridentMainActivityManager = Bootstrapper.getTridentMainActivityManager()
    private val helpDataManager = HelpDataManager

    private val serviceDirectory = ServiceDirectory.INSTANCE
    /**
     * Built on first use, which is the first server fetch in getOSCompatibilityStatusFromServer.
     */
    private val getConfigHandler: GetConfigHandler by lazy {
        GetConfigHandler(
            serviceDirectory
        )
    }

    private val tridentNotificationsManager = Bootstrapper.getTridentNotificationsManager()

    private val sharedPrefs = Bootstrapper.getSharedPreferences()

    private val postedAlarmsHandler: PostedAlarmsHandler =
        PostedAlarmsHandler(Bootstrapper.getSensorEntityManager())

    private val appCore:
            AppCore = Bootstrapper.getAppCore()

    /**
     * Carries navigation-drawer events with no replay, so an event emitted while no collector is
     * subscribed is dropped. The 16 extra slots let emit return without suspending until 16 events
     * are waiting on a slow collector.
     */
    internal val _menuStateSharedFlow = MutableSharedFlow<UiEvent>(extraBufferCapacity = 16)
    /**
     * This is a var because refreshSensorTerminatedLiveData swaps in a fresh instance. Observers
     * attached to the old instance get no later values and must observe sensorTerminatedLiveData
     * again.
     */
    internal var _sensorTerminatedLiveData = MutableLiveData<SingleUseEvent<Boolean>>()
    /**
     * Carries activity commands, starting at WelcomeStart. As a StateFlow it keeps only the latest
     * value: a new collector first gets the current event, and assignments made in quick
     * succession may reach a slow collector only as the last one.
     */
    private val _tridentMainActivityEvent =
        MutableStateFlow<SingleUseEvent<TridentMainActivityEvent>>(
            SingleUseEvent(
                TridentMainActivityEvent.WelcomeStart
            )
        )

    /**
     * Lists the commands the activity carries out. The objects carry no data, and the classes
     * carry an error message, a compatibility result or the NFC scan callback.
     */
    sealed class TridentMainActivityEvent {
        object WelcomeStart : TridentMainActivityEvent()
        class CompatibilityStatusError(val errorMessage: String) : TridentMainActivityEvent()
        object CompatibilityStatusCheckStarted : TridentMainActivityEvent()
        class UpdateCompatibilityScreen(
            val compatibilityStatus: CompatibilityStatus,
            val actionCode: Int,
            val calledFromTridentMainActivityOnResume: Boolean
        ) : TridentMainActivityEvent()

        object DisplayOSCompatibilityScreen : TridentMainActivityEvent()
        object RelaunchHelpCompatibilityScreen : TridentMainActivityEvent()
        object EnableNfc : TridentMainActivityEvent()
        object DisableNfc : TridentMainActivityEvent()
        // The callback travels inside the event so that the activity can hand each scanned Tag to
        // it.
        class RegisterNfcListener(val onScan: (Tag) -> Unit) : TridentMainActivityEvent()
        object RemoveNfcListener : TridentMainActivityEvent()
        object ShowAlarmsUnavailableDialog : TridentMainActivityEvent()
        object CancelAlarmsUnavailableDialog : TridentMainActivityEvent()
        object CheckPatchBootstrapEvent : TridentMainActivityEvent()
        object SettleUiAtPostWelcome : TridentMainActivityEvent()
    }

    private val eventBus = Bootstrapper.getEventBus()

    /**
     * Its lastGlucoseReadingEvent is replaced by the event-bus listener before each
     * glucose-triggered alarm check.
     */
    internal val alarmPermissionHandler = AlarmPermissionHandler(
        notificationUtils,
        AppConfig
    )

    /**
     * Holds the app's own AlarmManager singleton, not android.app.AlarmManager;
     * updateSubscriptions subscribes, resumes or unsubscribes it.
     */
    val alarmManager: AlarmManager = AlarmManager.getInstance()

    /**
     * Volume changes are matched by this literal action string, not by an SDK constant.
     */
    val volumeChangeIntentAction = "android.media.VOLUME_CHANGED_ACTION"
    /**
     * Holds whether the music stream is muted, written by audioVolumeChangeReceiver on each volume
     * broadcast, which runs no alarm check itself. A StateFlow skips a write equal to its current
     * value, so collectors see only changes.
     */
    val audioChangeFlow = MutableStateFlow(false)
    /**
     * Ringer-mode changes re-run the alarms-unavailable check. checkAlarmUnavailable starts the
     * work on Dispatchers.IO, and runBlocking holds onReceive until that job finishes, so the
     * receiver returns only after the check completes. The condition receivers below follow the
     * same launch-and-join pattern.
     */
    private val systemAudioChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val systemAudioJob = checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
            runBlocking {
                systemAudioJob.join()
            }
        }
    }

    private val audioVolumeChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            audioChangeFlow.value = notificationUtils.isMusicStreamMuted()
        }
    }

    private val bluetoothAdapterChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only the settled STATE_OFF and STATE_ON values start a check. The TURNING_ON and
            // TURNING_OFF transitions, and a missing extra that defaults to ERROR, pass through
            // without work.
            if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                val bluetoothState =
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)

                if (bluetoothState == BluetoothAdapter.STATE_OFF) {
                    val bluetoothChangeOffJob = checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
                    runBlocking {
                        bluetoothChangeOffJob.join()
                    }
                } else if (bluetoothState == BluetoothAdapter.STATE_ON) {
                    val bluetoothChangeOnJob = checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
                    runBlocking {
                        bluetoothChangeOnJob.join()
                    }
                }
            }
        }
    }

    /**
     * Fires when the app's do-not-disturb policy access is granted or revoked.
     */
    private val dndPermissionAccessChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val dndChangeJob = checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
            runBlocking {
                dndChangeJob.join()
            }
        }
    }

    /**
     * Exact-alarm permission changes skip the alarms-unavailable check and go straight to
     * Bootstrapper.updateAlarmPermissionAndReschedule with the application.
     */
    private val exactAlarmsPermissionAccessChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Bootstrapper.updateAlarmPermissionAndReschedule(serviceDirectory.application)
        }
    }

    /**
     * Any of the four actions added in registerNotificationChannelChange leads to the same
     * blocking check.
     */
    private val notificationChannelChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val notificationChannelChange = checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
            runBlocking { notificationChannelChange.join() }
        }
    }

    private val batteryOptimizationChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // When REQUEST_IGNORE_BATTERY_OPTIMIZATIONS is granted, the periodic agreements task
            // is scheduled through CheckAgreementsReceiver before the check. The check runs in
            // either case.
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                CheckAgreementsReceiver.startPeriodicTaskAlarmManager(context)
            }

            val batteryChangeJob = checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
            runBlocking {
                batteryChangeJob.join()
            }
        }
    }

    /**
     * Exposed read-only as alarmsUnavailableLiveEvent.
     */
    internal val _alarmsUnavailableLiveEvent: MutableLiveData<AlarmConditionFailure> = MutableLiveData()
    /**
     * Resolved from Bootstrapper on first access only.
     */
    val missedNotificationHandler: MissedNotificationHandler by lazy {
        Bootstrapper.getMissedNotificationHandler()
    }

    /**
     * Emptied by checkAlarmUnavailableDND when the do-not-disturb alarms-unavailable state clears.
     */
    internal var lastAuFailedList: List<AlarmConditionFailure> =
        listOf()    // only for alarms unavailable notifications


    /**
     * The constructor blocks until every receiver is registered and the sensor-terminated listener
     * is launched; the listener itself runs on after construction, on the main thread, since it
     * sets LiveData.
     */
    init {
        // Every receiver is registered on the application context, not on an activity, so each
        // registration lasts until onCleared releases it. registerVolumeChangeReceiver also waits
        // here until its volume collector is launched.
        registerSystemSoundChangeReceiver()
        registerBluetoothAdapterChangeReceiver()
        registerAlarmEventListener()
        registerDndAccessPermissionChange()
        registerExactAlarmsPermissionChange()
        registerVolumeChangeReceiver()
        registerNotificationChannelChange()
        registerBatteryOptimizationChange()
        val initializationJob = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                GlobalScope.launch(Dispatchers.Main) { listenToDbChanges() }
            }
        }
        runBlocking {
            initializationJob.join()
        }
    }


    /**
     * Returns whether do-not-disturb currently makes alarms unavailable and whether that state
     * cleared during this call. The showAUDND flag in TridentMainActivityManager records the state
     * last seen, so transitions can be told apart. Off to on suspends the service and requests the
     * dialog. Still on re-requests the dialog only when isAUDNDShowing reports false; null does
     * not count. On to off replays deferred sensor events and resumes. With DND off and the flag
     * not true, nothing changes and (false, false) is returned.
     */
    internal fun checkAlarmUnavailableDND(): AuDndInfo {
        val isDnd = notificationUtils.isAlarmsUnavailableDnd()
        var hasBeenFixed = false
        // The upload-records limit is refreshed on every call, whatever the DND state.
        LibreViewManager.updateUploadRecordsLimit()
        if (isDnd) {
            //AU is on
            Bootstrapper.getSuspendableService().suspend()
            // The != true test treats an unset (null) flag like false, so the first call that sees
            // DND on counts as a transition.
            if (TridentMainActivityManager.getShowAUDND() != true) {
                //AU is on, and AU changed from off to on
                TridentMainActivityManager.setShowAUDND(true)
                _tridentMainActivityEvent.value =
                    SingleUseEvent(TridentMainActivityEvent.ShowAlarmsUnavailableDialog)
            } else if (TridentMainActivityManager.isAUDNDShowing() == false) {
                //AU is on, but its dialog is not showing
                _tridentMainActivityEvent.value =
                    SingleUseEvent(TridentMainActivityEvent.ShowAlarmsUnavailableDialog)
            }

        } else if (TridentMainActivityManager.getShowAUDND() == true) {
            //AU is off, but showAUDND is true
            lastAuFailedList = listOf() // reset AlarmsUnavailable notification list

            // A positive count of sensor-ending hours, deferred while alarms were unavailable, is
            // replayed as AMSensorEndingEvent unless the sensor has already ended. A null sensor
            // state counts as not ended. The count is then reset to 0, so it is sent only once.
            // Example: 8 stored hours with a running sensor sends AMSensorEndingEvent(8) and
            // stores 0.
            val numExpiringHours = TridentMainActivityManager.getAlarmsUnavailableSensorExpires()
            if (numExpiringHours > 0) {
                val sensorState = appCore.getSensorState()
                if (sensorState?.state != SensorState.SensorStateValue.SENSOR_ENDED) {
                    eventBus.sendEvent(
                        AMSensorEndingEvent(
                            numExpiringHours
                        )
                    )
                }
                TridentMainActivityManager.setAlarmsUnavailableSensorExpires(0)
            }
            // A sensor-ended alarm stored while alarms were unavailable is reposted stamped with
            // the current time, not its original time, and is then cleared so that it is sent only
            // once.
            TridentMainActivityManager.getAlarmsUnavailableSensorEnded()?.let {
                eventBus.sendEvent(
                    AMAlarmNotifyEvent(
                        it.notifyType,
                        it.alarmId,
                        it.currentReading,
                        it.trend,
                        AppClock.getCurrentTime(),
                        it.lifeCount,
                        true,
                        0
                    )
                )
                TridentMainActivityManager.setAlarmsUnavailableSensorEnded(null)
            }

            // A warm-up completion held back during DND is announced once, and then its flag is
            // cleared.
            if (TridentMainActivityManager.getAlarmsUnavailableSensorReadyUpdate()) {
                eventBus.sendEvent(AMSensorWarmupCompleteEvent())
                TridentMainActivityManager.setAlarmsUnavailableSensorReadyUpdate(false)
            }

            //AU is off, and AU was changed from on to off
            TridentMainActivityManager.setAlarmsUnavailableDNDFirst(false)
            TridentMainActivityManager.setShowAUDND(false)
            // Resuming follows the replay of deferred events and the reset of both flags. A later
            // call with DND still off takes neither branch.
            Bootstrapper.getSuspendableService().resume()
            AlarmManager.getInstance().resume()
            _tridentMainActivityEvent.value =
                SingleUseEvent(TridentMainActivityEvent.CancelAlarmsUnavailableDialog)
            Bootstrapper.getEventBus().sendEvent(DNDDisableEvent())
            hasBeenFixed = true
        }
        // hasBeenFixed is set only in the DND-off branch, so (true, true) is never returned.
        return AuDndInfo(isDnd, hasBeenFixed)
    }

    /**
     * Blocks the caller until deleteHistoricDbJob has run on Dispatchers.IO.
     */
    private fun deleteHistoricDBData() {
        val job = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                deleteHistoricDbJob()
            }
        }
        runBlocking {
            job.join()
        }
    }

    /**
     * Returns the launched Job, and every caller in this class joins it in runBlocking. The check
     * runs in GlobalScope on Dispatchers.IO, so clearing the view model does not cancel it.
     */
    fun checkAlarmUnavailable(postNotificationRule: PostNotificationRule) =
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                runAlarmUnavailableCheck(postNotificationRule)
            }
        }

    /**
     * Called when new failures are present
     */
    internal fun handleNewAuConditions(
        auStatus: AuDndInfo
    ) {
        // if there is already a notification in the center, re-present it,
        // otherwise post a normal notification
        if (this.isAlarmUnavailablePresent()) {
            this.handleRepresentAuNotification(auStatus)
        } else {
            this.postAuNotification(false)
        }
    }

    /**
     * Chooses by AuDndInfo. An active DND condition reposts without a dialog, a DND condition that
     * has just cleared reposts with showDialog true, and neither case posts nothing, leaving the
     * existing notification as it is.
     */
    private fun handleRepresentAuNotification(
        auStatus: AuDndInfo
    ) {
        // the new set of failures includes a DND condition
        if (auStatus.isAuDND) {
            this.postAuNotification(
                false
            )
            return
        }
        // there were DND failures, but they have gone away
        if (auStatus.auDndHasBeenFixed) {
            this.postAuNotification(
                true
            )
        }
    }

    // AlarmsUnavailable
    internal fun isAlarmUnavailablePresent(): Boolean {
        // Presence is checked by the fixed alarm id 1010 in tridentNotificationsManager.
        return tridentNotificationsManager.isAlarmIdOnNotificationCenter(1010)
    }

    // AlarmsUnavailable - Tell the TridentNotificationsManager that they should post a notification reflecting the current AlarmsUnavailable state
    // Posts via the EventBus
    internal fun postAuNotification(
        showDialog: Boolean
    ) {
        // Both strings are read from application resources on each call, so they follow the
        // current locale.
        val title = this.requireApplication().getString(R.string.alarms_unavailable_title)
        val message = this.requireApplication().getString(R.string.alarms_unavailable_msg7)
        // Each post takes a new event id: the companion counter is read and then incremented, so
        // the first post in the process uses 1000 and the next uses 1001.
        eventBus.sendEvent(
            NMAlarmsUnavailableEvent(
                title,
                message,
                NMCategoryType.AlarmsUnavailable,
                alarmUnavailableEventId++,
                showDialog
            )
        )
    }

    val menuStateSharedFlow: Flow<UiEvent>
        get() = _menuStateSharedFlow

    val sensorTerminatedLiveData: LiveData<SingleUseEvent<Boolean>>
        get() = _sensorTerminatedLiveData

    val tridentMainActivityEvent: Flow<SingleUseEvent<TridentMainActivityEvent>>
        get() = _tridentMainActivityEvent

    /**
     * The drawer methods below differ only in the UiEvent they publish. Each one waits in
     * emitMenuStateEvent until the event has been emitted.
     */
    fun lockNavigationView() = emitMenuStateEvent(UiEvent.Resumed)

    fun shouldToggleDrawer() = emitMenuStateEvent(UiEvent.Stopped)

    fun unlockNavigationView() = emitMenuStateEvent(UiEvent.Reset)

    fun updateDrawerUsername() {
        emitMenuStateEvent(UiEvent.Closed)
    }

    fun checkDrawerMenuItem(checkDrawerMenuItem: UiEvent.MenuSelected) =
        emitMenuStateEvent(
            checkDrawerMenuItem
        )

    /**
     * Records FALSE for the account-type analytics property before publishing UiEvent.Accountless.
     */
    fun isAccountless() {
        ServiceDirectory.INSTANCE.analyticsManager
            .property(Properties.AccountType.TRUE_ACCOUNT.key, "FALSE")
        emitMenuStateEvent(UiEvent.Accountless)
    }

    fun wasLoggedIn() {
        ServiceDirectory.INSTANCE.analyticsManager
            .property(Properties.AccountType.TRUE_ACCOUNT.key, "TRUE")
        emitMenuStateEvent(UiEvent.LoggedIn)
    }

    /**
     * Publishes two events in order, Accountless and then LoggedOut, and sets the account-type
     * property to FALSE along the way.
     */
    fun wasLoggedOut() {
        isAccountless()
        emitMenuStateEvent(UiEvent.LoggedOut)
    }

    fun trackOrderSensorUrl() {
        // A missing key and a non-String value both become null through the safe cast, and both
        // publish OrderSensorUrlUnavailable.
        val orderSensorUrl = appConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.OrderSensorsUrl.toString()
        ) as? String
        if (orderSensorUrl == null) {
            emitMenuStateEvent(UiEvent.OrderSensorUrlUnavailable)
            return
        }
        if (PatternsCompat.WEB_URL.matcher(orderSensorUrl).matches()) {
            // default to https when no scheme is given
            val url = if (!orderSensorUrl.startsWith("http://") && !orderSensorUrl.startsWith("https://")) {
                "https://$orderSensorUrl"
            } else {
                orderSensorUrl
            }
            emitMenuStateEvent(UiEvent.UpdateOrderSensor(url))
        } else {
            emitMenuStateEvent(UiEvent.OrderSensorUrlUnavailable)
        }
    }

    fun trackServerStatus() {
        // -1 is the default returned when no status is stored. In that case the statuses the
        // server reports from now on are tracked on the main dispatcher; the caller waits only
        // until the tracking is launched, since the status flow never completes.
        val serverStatus = sharedPrefs.getInt("SERVER_STATUS_KEY", -1)
        if (serverStatus != -1) {
            // A stored status is applied at once through sensorTransitionServerStatus, and no flow
            // tracking is started.
            sensorTransitionServerStatus(serverStatus)
        } else {
            val job = GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.IO) {
                    GlobalScope.launch(Dispatchers.Main) { trackServerStatusFlow() }
                }
            }
            runBlocking {
                job.join()
            }
        }
    }

    fun checkPatchBootstrapEvent() {
        _tridentMainActivityEvent.value =
            SingleUseEvent(TridentMainActivityEvent.CheckPatchBootstrapEvent)
    }

    fun settleUiAtPostWelcome() {
        _tridentMainActivityEvent.value =
            SingleUseEvent(TridentMainActivityEvent.SettleUiAtPostWelcome)
    }

    /**
     * These setters only replace the current event on the StateFlow; the collector of
     * tridentMainActivityEvent carries out the NFC action.
     */
    fun registerNfcListener(onScan: (Tag) -> Unit) {
        _tridentMainActivityEvent.value =
            SingleUseEvent(TridentMainActivityEvent.RegisterNfcListener(onScan))
    }

    fun unregisterNfcListener() {
        _tridentMainActivityEvent.value = SingleUseEvent(TridentMainActivityEvent.RemoveNfcListener)
    }

    fun enableNfc() {
        _tridentMainActivityEvent.value = SingleUseEvent(
            TridentMainActivityEvent.EnableNfc
        )
    }

    fun disableNfc() {
        _tridentMainActivityEvent.value = SingleUseEvent(
            TridentMainActivityEvent.DisableNfc
        )
    }

    fun deleteHistoricReadings() {
        // Historic readings are removed only when the account differs from the last login.
        // System.gc only requests a collection, and deleteHistoricDBData blocks until the deletion
        // job ends.
        if (LibreAccountManager.isDifferentAccountThanLastLogin()) {
            // collect garbage
            System.gc()
            deleteHistoricDBData()
        }
    }


    /**
     * The caller is blocked until the emit below finishes: the event is in the flow's buffer, so a
     * collector on the caller's (main) thread receives it once the caller returns.
     */
    private fun emitMenuStateEvent(menuState: UiEvent) {
        val job = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                _menuStateSharedFlow.emit(menuState)
            }
        }
        runBlocking {
            job.join()
        }
    }

    private fun registerAlarmEventListener() {
        // Registers for the base Event type under RECEIVER_ID_TRIDENT_MAIN_VIEWMODEL, so every bus
        // event reaches this lambda. Only AMNoMeasurementEvent and MSLibre3RealtimeReadingEvent
        // act: each is stored as the handler's last glucose event, and then a blocking
        // alarms-unavailable check runs. unRegisterReceiver removes the listener by the same id.
        eventBus.registerEvent(
            RECEIVER_ID_TRIDENT_MAIN_VIEWMODEL,
            Event::class.java,
            false
        ) {
            if (it is AMNoMeasurementEvent) {
                alarmPermissionHandler.lastGlucoseReadingEvent = it
                val job =
                    checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
                runBlocking {
                    job.join()
                }
            } else if (it is MSLibre3RealtimeReadingEvent) {
                alarmPermissionHandler.lastGlucoseReadingEvent = it
                val job =
                    checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
                runBlocking {
                    job.join()
                }
            }
        }
    }

    private fun registerBatteryOptimizationChange() {
        // Filtered by a literal action string for the power-save allowlist change.
        val intentFilter =
            IntentFilter("android.os.action.POWER_SAVE_WHITELIST_CHANGED")
        // With RECEIVER_NOT_EXPORTED, other apps cannot send to this receiver, while system
        // broadcasts still arrive; every registration here uses the same flag.
        ContextCompat.registerReceiver(
            requireApplication(),
            batteryOptimizationChangeReceiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        didRegisterBatteryOptimizationChange = true
    }

    private fun registerBluetoothAdapterChangeReceiver() {
        val bluetoothAdapterChangeIntentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        ContextCompat.registerReceiver(
            requireApplication(),
            bluetoothAdapterChangeReceiver,
            bluetoothAdapterChangeIntentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        didRegisterBluetoothAdapterChange = true
    }

    private fun registerDndAccessPermissionChange() {
        val dndPermissionAccessIntentFilter =
            IntentFilter(NotificationManager.ACTION_NOTIFICATION_POLICY_ACCESS_GRANTED_CHANGED)
        ContextCompat.registerReceiver(
            requireApplication(),
            dndPermissionAccessChangeReceiver,
            dndPermissionAccessIntentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    private fun registerExactAlarmsPermissionChange() {
        // The exact-alarm permission broadcast exists from API 31, the first level above R.
        // onCleared applies the same test when it unregisters.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            val exactAlarmsPermissionChangeIntentFilter =
                IntentFilter(android.app.AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED)
            ContextCompat.registerReceiver(
                requireApplication(),
                exactAlarmsPermissionAccessChangeReceiver,
                exactAlarmsPermissionChangeIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
    }

    private fun registerNotificationChannelChange() {
        // The block-state actions need API 28 (P). Below that level the receiver stays
        // unregistered and its flag stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val filter =
                IntentFilter().apply {
                    addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)
                    addAction(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED)
                    addAction(NotificationManager.ACTION_NOTIFICATION_CHANNEL_GROUP_BLOCK_STATE_CHANGED)
                    addAction(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED)
                }
            ContextCompat.registerReceiver(
                requireApplication(),
                notificationChannelChangeReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            didRegisterNotificationChannelChange = true
        }
    }

    private fun registerSystemSoundChangeReceiver() {
        val systemAudioChangeIntentFilter = IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION)
        ContextCompat.registerReceiver(
            requireApplication(),
            systemAudioChangeReceiver,
            systemAudioChangeIntentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        didRegisterSystemAudioChange = true
    }

    private fun registerVolumeChangeReceiver() {
        val audioVolumeChangeIntentFilter = IntentFilter(volumeChangeIntentAction)
        ContextCompat.registerReceiver(
            requireApplication(),
            audioVolumeChangeReceiver,
            audioVolumeChangeIntentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        didRegisterAudioVolumeChange = true
        // The registration waits until the volume observer is launched; a shared flow never
        // completes, so the observer runs on in its own job.
        val observeVolumeChangeJob = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.IO) {
                GlobalScope.launch(Dispatchers.IO) { collectVolumeChanges() }
            }
        }
        runBlocking {
            observeVolumeChangeJob.join()
        }
    }

    /**
     * The cast throws ClassCastException if the Application is not TridentMainApplication. Every
     * receiver registration and string lookup in this class goes through it.
     */
    private fun requireApplication() =
        getApplication<Application>() as TridentMainApplication

    internal fun sensorTransitionServerStatus(statusValue: Int) {
        // Maps a server status to follow-up events. 0 sends SensorTransitionFeatureEvent(0) and
        // publishes Confirmed. 20 sends SensorTransitionFeatureEvent(20) and publishes Cancelled,
        // first sending a 1446 StatusEvent when STATUS_TWENTY_PREF reads 0. Any other value sends
        // nothing.
        when (statusValue) {
            0 -> {
                AppUtils.getStatusZeroMillis()
                Bootstrapper.getEventBus().sendEvent(SensorTransitionFeatureEvent(0))
                emitMenuStateEvent(UiEvent.Confirmed)
            }
            20 -> {
                // An absent STATUS_TWENTY_PREF also reads as 0 through the default, so the status
                // event is sent until the preference holds a nonzero value.
                if (sharedPrefs.getLong(
                        "STATUS_TWENTY_PREF",
                        0
                    ) == 0L
                ) {
                    val statusEvent = StatusEvent(
                        "1446",
                        1446,
                        ErrorCategory.NewYuUploadFailure.rawValue,
                        true
                    )
                    eventBus.sendEvent(statusEvent)
                }

                AppUtils.getStatusTwentyMillis()
                Bootstrapper.getEventBus().sendEvent(SensorTransitionFeatureEvent(20))
                emitMenuStateEvent(UiEvent.Cancelled)
            }
            else -> "Server status was received: $statusValue.toString()"
        }
    }

    /**
     * Saves the server result, aligns event subscriptions with it, and then asks the activity to
     * update the compatibility screen. The third event value, in the
     * calledFromTridentMainActivityOnResume slot, is whether the account is configured: the
     * logged-in user's completed setup when agreements were accepted, otherwise isPostSetup().
     */
    private fun updateCompatibilityStatus(compatibleResult: CompatibilityResult.CompatibleResult) {
        CompatibilityStatus.saveStatus(
            compatibleResult.compatibilityStatus,
            compatibleResult.actionCode
        )
        updateSubscriptions(compatibleResult.compatibilityStatus)
        val accountIsConfigured = if (libreAccountManager.hasUserAcceptedAgreements()) {
            libreAccountManager.hasLoggedInUserCompletedSetup()
        } else {
            isPostSetup()
        }
        _tridentMainActivityEvent.value =
            SingleUseEvent(
                TridentMainActivityEvent.UpdateCompatibilityScreen(
                    compatibleResult.compatibilityStatus,
                    compatibleResult.actionCode,
                    accountIsConfigured
                )
            )
    }

    /**
     * INCOMPATIBLE detaches the database listener, app core, notifications manager and alarm
     * manager from their events. Any other status reattaches them. The first three are guarded by
     * registration checks, so a repeated call adds no duplicate subscription, while the alarm
     * manager's subscribeEvents and resume run every time.
     */
    private fun updateSubscriptions(compatibilityStatus: CompatibilityStatus) {
        if (compatibilityStatus == CompatibilityStatus.INCOMPATIBLE) {
            dbListener.unsubscribeEvents()
            appCore.unsubscribeFromEventBus()
            Bootstrapper.getTridentNotificationsManager().unregisterNotificationBusEvents()
            alarmManager.unSubscribeEvents()
        } else {
            if (!dbListener.isReceiverRegistered2()) {
                dbListener.subscribeToEvents()
                dbListener.subscribeToSkipEvents()
            }
            if (!eventBus.isReceiverRegistered("RECEIVER_ID_APP_CORE")) {
                appCore.subscribeToEventBus()
            }
            if (!eventBus.isReceiverRegistered("NMAlarmsUnavailableEventID")) {
                Bootstrapper.getTridentNotificationsManager().registerNotificationBusEvents()
            }
            alarmManager.subscribeEvents()
            alarmManager.resume()
        }
    }

    fun compatibilityStatusCheckStarted() {
        _tridentMainActivityEvent.value =
            SingleUseEvent(TridentMainActivityEvent.CompatibilityStatusCheckStarted)
    }

    fun getPostedAlarmsHandler(): PostedAlarmsHandler {
        return postedAlarmsHandler
    }

    /**
     * Sets the flag that osCompatibilityFragmentStartedFromTridentMainActivity returns and that
     * postResumeOSCompatibilityCheck reads.
     */
    fun startOSCompatibilityFragmentFromTridentMainActivity(startOSCompatibilityFragment: Boolean) {
        tridentMainActivityManager.setStartOSCompatibilityFragmentFromTridentMainActivity(
            startOSCompatibilityFragment
        )
    }

    /**
     * Returns at once: the request runs upstream on Dispatchers.IO, and onEach runs in GlobalScope
     * on its default dispatcher. ErrorResult publishes CompatibilityStatusError. A
     * CompatibleResult is compared with the status and action code stored before this call. Other
     * result types are ignored. Exceptions from the request or from onEach reach catch, which logs
     * and publishes an error.
     */
    fun getOSCompatibilityStatusFromServer(
        calledFromTridentMainActivityOnResume: Boolean,
        isCompatibilityFragmentVisible: Boolean,
        deviceCountry: String,
        deviceAppVersion: String,
        model: String,
        manufacturer: String
    ) {
        getConfigHandler.getCompatibility(deviceCountry, deviceAppVersion, model, manufacturer)
            .flowOn(Dispatchers.IO)
            .onEach { serverCompatibilityStatus ->
                if (serverCompatibilityStatus is CompatibilityResult.ErrorResult) {
                    _tridentMainActivityEvent.value = SingleUseEvent(
                        TridentMainActivityEvent.CompatibilityStatusError(serverCompatibilityStatus.errorMessage)
                    )
                } else if (serverCompatibilityStatus is CompatibilityResult.CompatibleResult) {
                    // Cleared on any compatible result, so postResumeOSCompatibilityCheck no
                    // longer fetches because of this flag.
                    TridentMainActivityManager.setOSCompatibilityStatusUpdateNeeded(false)
                    // Read before any save below, so the comparisons use the previously stored
                    // values.
                    val currentCompatibilityStatus = CompatibilityStatus.status
                    val currentActionCode = CompatibilityStatus.actionCode
                    // On the first result ever stored, the screen is shown only after setup and
                    // only when the fragment is not already visible.
                    if (currentCompatibilityStatus == null) {
                        updateCompatibilityStatus(serverCompatibilityStatus)
                        if (isPostSetup() && !isCompatibilityFragmentVisible) {
                            tridentMainActivityManager.setStartOSCompatibilityFragmentFromTridentMainActivity(
                                true
                            )
                            _tridentMainActivityEvent.value =
                                SingleUseEvent(TridentMainActivityEvent.DisplayOSCompatibilityScreen)
                        }
                    } else {
                        if (isCompatibilityFragmentVisible) {
                            // Help-menu path: a resume-time result whose status changed, or which
                            // is INCOMPATIBLE, relaunches the help compatibility screen; any other
                            // result only updates it. Unlike the hidden-fragment branch, a change
                            // in action code alone does not relaunch.
                            if (helpDataManager.getStatus() == HelpDataStatus.OSCompatibility) {
                                ServiceDirectory.INSTANCE.analyticsManager.event(
                                    AnalyticsKeys.AlarmUpdates.ViewCompatibility.key,
                                    Bundle().apply {
                                        putString("origin", "help")
                                        putString("status", "untested")
                                    },
                                )
                                if (calledFromTridentMainActivityOnResume) {
                                    if (currentCompatibilityStatus != serverCompatibilityStatus.compatibilityStatus ||
                                        serverCompatibilityStatus.compatibilityStatus == CompatibilityStatus.INCOMPATIBLE
                                    ) {
                                        CompatibilityStatus.saveStatus(
                                            serverCompatibilityStatus.compatibilityStatus,
                                            serverCompatibilityStatus.actionCode
                                        )

                                        updateSubscriptions(serverCompatibilityStatus.compatibilityStatus)
                                        tridentMainActivityManager.setStartOSCompatibilityFragmentFromTridentMainActivity(
                                            true
                                        )
                                        helpDataManager.setStatus(HelpDataStatus.Idle)
                                        _tridentMainActivityEvent.value =
                                            SingleUseEvent(TridentMainActivityEvent.RelaunchHelpCompatibilityScreen)
                                    } else {
                                        updateCompatibilityStatus(serverCompatibilityStatus)
                                    }
                                } else {
                                    updateCompatibilityStatus(serverCompatibilityStatus)
                                }
                            } else {
                                updateCompatibilityStatus(serverCompatibilityStatus)
                                // When the stored status was INCOMPATIBLE, the alarms-unavailable
                                // check runs again after the update and is waited for, whatever
                                // the new status is.
                                if (currentCompatibilityStatus == CompatibilityStatus.INCOMPATIBLE) {
                                    val rePostAlarmJob = this.checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck)
                                    runBlocking {
                                        rePostAlarmJob.join()
                                    }
                                }
                            }
                        } else {
                            //first, save the status
                            CompatibilityStatus.saveStatus(
                                serverCompatibilityStatus.compatibilityStatus,
                                serverCompatibilityStatus.actionCode
                            )
                            updateSubscriptions(serverCompatibilityStatus.compatibilityStatus)
                            helpDataManager.setStatus(HelpDataStatus.Idle)
                            // With the fragment hidden, the screen is shown when the status
                            // changed, when it is INCOMPATIBLE, or when only the action code
                            // changed. Example: the same stored status with action code 1 and
                            // server code 2 shows the screen, while the same status and the same
                            // code show nothing.
                            if (currentCompatibilityStatus != serverCompatibilityStatus.compatibilityStatus
                                || serverCompatibilityStatus.compatibilityStatus == CompatibilityStatus.INCOMPATIBLE
                                || currentActionCode != serverCompatibilityStatus.actionCode
                            ) {
                                tridentMainActivityManager.setStartOSCompatibilityFragmentFromTridentMainActivity(
                                    true
                                )
                                _tridentMainActivityEvent.value =
                                    SingleUseEvent(TridentMainActivityEvent.DisplayOSCompatibilityScreen)
                            }
                        }
                    }
                }
            }
            .catch { throwable ->
                val message = AppUtils.describeError(throwable) ?: "CompatibilityStatusFromServer Unknown Error"
                // describeError may yield null, and then a fixed message is used; the same text is
                // logged and published. Because catch ends the flow, no later results from this
                // request are handled.
                Logger.error(
                    "TridentMainViewModel",
                    "getOSCompatibilityStatusFromServer Error $message"
                )
                _tridentMainActivityEvent.value = SingleUseEvent(
                    TridentMainActivityEvent.CompatibilityStatusError(message)
                )
            }.launchIn(GlobalScope)
    }

    fun osCompatibilityFragmentStartedFromTridentMainActivity() =
        tridentMainActivityManager.getStartOSCompatibilityFragmentFromTridentMainActivity()

    fun isOSCompatibilityRequestShouldNotBeFetched() =
        tridentMainActivityManager.isOSCompatibilityRequestShouldNotBeFetched()

    fun isCompatibilityCheckEnabled() = CompatibilityStatus.isCompatibilityCheckEnabled()

    fun isPostSetup() = libreAccountManager.hasCompletedSetup()

    /**
     * Runs on resume when the compatibility check is enabled. After setup, a visible fragment that
     * was not started from the main activity marks the check as started, and a hidden fragment
     * resets the help status to Idle. The server is then queried unless the fragment was started
     * from the main activity and no update is flagged. Before setup, the query runs only once
     * agreements are accepted. Both calls pass true as the on-resume argument, along with a fixed
     * version string.
     */
    fun postResumeOSCompatibilityCheck(isCompatibilityFragmentVisible: Boolean) {
        if (isCompatibilityCheckEnabled()) {
            if (isPostSetup()) {
                if (isCompatibilityFragmentVisible) {
                    if (!osCompatibilityFragmentStartedFromTridentMainActivity()) {
                        compatibilityStatusCheckStarted()
                    }
                } else clearOSCompatibilityFragmentStartedFromHelpMenu()
                // Example: a fragment started from the main activity with no update flagged gives
                // false || false, so nothing is fetched; the update flag alone makes the result
                // true.
                val getOSCompatibilityStatus = !osCompatibilityFragmentStartedFromTridentMainActivity()
                        || TridentMainActivityManager.isOSCompatibilityStatusUpdateNeeded()
                if (getOSCompatibilityStatus) {
                    getOSCompatibilityStatusFromServer(
                        true,
                        isCompatibilityFragmentVisible,
                        AppUtils.getCountryCode(),
                        "3.6.0.11193",
                        Build.MODEL,
                        Build.MANUFACTURER
                    )
                }
            } else {
                val accountIsConfigured =
                    libreAccountManager.hasUserAcceptedAgreements()
                if (accountIsConfigured) {
                    getOSCompatibilityStatusFromServer(
                        true,
                        isCompatibilityFragmentVisible,
                        AppUtils.getCountryCode(),
                        "3.6.0.11193",
                        Build.MODEL,
                        Build.MANUFACTURER
                    )
                }
            }
        }
    }

    /**
     * Only resets the help data status to Idle.
     */
    fun clearOSCompatibilityFragmentStartedFromHelpMenu() {
        helpDataManager.setStatus(HelpDataStatus.Idle)
    }


    val alarmsUnavailableLiveEvent: LiveData<AlarmConditionFailure>
        get() = _alarmsUnavailableLiveEvent

    fun refreshSensorTerminatedLiveData() {
        _sensorTerminatedLiveData = MutableLiveData()
    }

    fun isMaskedMode() = BannerState.isMaskedMode()
    fun isAutoDismissAlarm() = BannerState.isAutoDismissAlarm()

    fun getCurrentScanBannerViewModel() = currentScanBannerViewModel

    fun setCurrentScanBannerViewModel(glucoseBannerViewModel: GlucoseBannerViewModel?) {
        currentScanBannerViewModel = glucoseBannerViewModel
    }

    fun setLastScreen(clazz: Class<*>?) {
        TridentMainActivityManager.setLastScreenValue(clazz)
    }

    /**
     * True once any compatibility result has been saved.
     */
    fun isCompatibilityStatusSet() = (CompatibilityStatus.status != null)

    /**
     * Removes the event-bus listener added in init; onCleared does not call this.
     */
    fun unRegisterReceiver() {
        eventBus.unRegisterReceiver(RECEIVER_ID_TRIDENT_MAIN_VIEWMODEL)
    }

    /**
     * Unregisters under the conditions used at registration: flagged receivers by their flags, the
     * DND-access receiver always, and the exact-alarm receiver by the same API check.
     */
    override fun onCleared() {
        val app = requireApplication()
        if (didRegisterSystemAudioChange) app.unregisterReceiver(systemAudioChangeReceiver)
        if (didRegisterBluetoothAdapterChange) app.unregisterReceiver(bluetoothAdapterChangeReceiver)
        app.unregisterReceiver(dndPermissionAccessChangeReceiver)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            app.unregisterReceiver(exactAlarmsPermissionAccessChangeReceiver)
        }
        if (didRegisterAudioVolumeChange) app.unregisterReceiver(audioVolumeChangeReceiver)
        if (didRegisterNotificationChannelChange) app.unregisterReceiver(notificationChannelChangeReceiver)
        if (didRegisterBatteryOptimizationChange) app.unregisterReceiver(batteryOptimizationChangeReceiver)
        super.onCleared()
    }


    /**
     * Produced by checkAlarmUnavailableDND and read by handleNewAuConditions. isAuDND means
     * do-not-disturb currently makes alarms unavailable, and auDndHasBeenFixed means that state
     * cleared during that check.
     */
    class AuDndInfo(
        val isAuDND: Boolean,
        val auDndHasBeenFixed: Boolean
    )

    /**
     * Both values are shared by all instances, so the event id keeps counting across view model
     * recreations within the process.
     */
    companion object {
        // registered eventbus id for all Alarm listener
        private const val RECEIVER_ID_TRIDENT_MAIN_VIEWMODEL = "ReceiverIdTridentMainViewModel"

        // event id for alarms unavailable notification posting
        private var alarmUnavailableEventId = 1000
    }
}
