/*
 * Drives activation of a new sensor scanned over NFC and reports each outcome to the screen as
 * ScanState values on a buffered channel. startScan queues the opening states. activateTag runs
 * activation in the background, turns nonzero error codes into ScanError states through
 * postActivationError, and records NFC statistics to analytics. On success it feeds the activation
 * times to the time listener, adjusts the foreground service, and stores the warmup and dialog
 * flags in shared preferences. Every state goes out through trySend, so once five states are
 * waiting unread, later ones are dropped instead of suspending.
 */
package com.renlalio.trident.app.ui.physical.viewModel

import android.content.SharedPreferences
import android.nfc.Tag
import android.nfc.tech.NfcV
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.sensor.SensorState.SensorError
import com.renlalio.trident.app.database.managers.AppConfigManager
import com.renlalio.trident.app.database.managers.AppConfigProvider
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.entities.AppConfigEntity
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.core.ApplicationCore
import com.renlalio.trident.app.frameworks.mobileservices.DeviceServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor
import com.renlalio.trident.app.frameworks.mobileservices.libre3.MSLibre3ActivationResponse
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3ActivateParam
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.Analytics
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.services.sound.NfcSoundController
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.startup.BootstrapperOptions
import com.renlalio.trident.app.startup.TimeChangeListener
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.libreview.data.LibreViewSettings
import com.renlalio.trident.app.util.BluetoothState
import com.renlalio.trident.app.util.BluetoothUtil
import com.renlalio.trident.app.util.PreferencesProvider
import com.renlalio.trident.app.util.StateFlag
import kotlin.text.toUInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Each constructor parameter defaults to an app-level object, so a caller can pass substitutes
 * without touching the code that uses them.
 */
class NewSensorScanViewModel(
    private val soundController: NfcSoundController = ServiceDirectory.INSTANCE.soundController,
    private val analyticsManager: Analytics = ServiceDirectory.INSTANCE.analyticsManager,
    private val serviceAdaptor: DeviceServiceAdaptor = ServiceAdaptor.getInstance(),
    private val appCore: ApplicationCore = AppCore,
    private val appConfigManager: AppConfigProvider = AppConfigManager,
    private val libreAccountManager: LibreViewSettings = Bootstrapper.libreAccountManager,
    private val prefs: SharedPreferences = PreferencesProvider.Builder().build(),
    private val foregroundServiceHandler: BootstrapperOptions = Bootstrapper,
    private val shallowSensorCache: TimeChangeListener = Bootstrapper,
    private val connectivityUtil: StateFlag = BluetoothState,

    ): ViewModel() {
    /**
     * Tag used for every Log and Logger call in this class.
     */
    private val TAG = NewSensorScanViewModel::class.java.name
    private val RECEIVER_ID_PHYSICAL_NEW_SENSOR_SCAN_VIEW_MODEL =
        "RECEIVER_ID_PHYSICAL_NEW_SENSOR_SCAN_VIEW_MODEL"

    /**
     * Consumers receive Idle after the opening states, after a null tag and after an error
     * response, but not after a successful activation.
     */
    sealed class ScanState {
        object Idle : ScanState()
        object Activated : ScanState()
        /**
         * TRANSITION is only sent by emitInitialState; BLUETOOTH is only sent on a first
         * activation that is still warming up.
         */
        enum class TransitionType { BLUETOOTH, TRANSITION }

        class NavigateTo(val type: TransitionType) : ScanState()
        class ScanError(val error: SensorError) : ScanState()
    }

    /**
     * Capacity five covers the largest burst sent by one call, which is two states: NavigateTo and
     * Activated, or ScanError and Idle. The UI still has to keep draining scanState between scans.
     */
    private val _scanState = Channel<ScanState>(5)
    val scanState: ReceiveChannel<ScanState> = _scanState

    private val testDataLoadedMutableLiveData: MutableLiveData<SingleUseEvent<Boolean>> =
        MutableLiveData()

    /**
     * Sends NavigateTo(TRANSITION) only when the account has an active sensor and the transition
     * flag is false or absent. Idle follows in every case. With an active sensor and no flag, two
     * states are queued in that order.
     */
    private fun emitInitialState() {
        val isTransitionShown =
            prefs.getBoolean("SENSOR_TRANSITION_SHOWN_STATE", false)
        // Handle NavigateTo state
        if (libreAccountManager.hasAccountActiveSensor() && !isTransitionShown) {
            _scanState.trySend(ScanState.NavigateTo(ScanState.TransitionType.TRANSITION))
        }
        _scanState.trySend(ScanState.Idle)
    }
    /**
     * Gathers the activation parameters from the current sensor state, the account and the app
     * config, then performs activation synchronously on the calling thread.
     */
    private fun activateNfcTag(tag: Tag): MSLibre3ActivationResponse {
        var deviceAddress = appCore.sensorState?.sensor?.getDeviceAddress()
        var serialNumber = appCore.sensorState?.sensor?.getSerialNumber()
        // When the current sensor has no serial number, the account's active sensor serial is used
        // instead. Both can be null.
        if (serialNumber == null)
            serialNumber = libreAccountManager.getDomainDataSignInAccount()?.activeSensor
        var sensorDataXLength = 0
        // Without a MarketLevel config entry, sensorDataXLength stays 0; otherwise the stored
        // value is parsed as a decimal integer.
        val marketLevelAC: AppConfigEntity? =
            appConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.MarketLevel.toString())
        if (marketLevelAC != null) {
            sensorDataXLength = Integer.valueOf(marketLevelAC.configValue)
        }
        // The receiver ID is a String parsed as an unsigned 32-bit value and then reinterpreted as
        // Int. For example, "3000000000" becomes -1294967296.
        val activateParam = libre3ActivateParam(
            NfcV.get(tag),
            appCore.receiverID.toUInt().toInt(),
            deviceAddress,
            sensorDataXLength,
            serialNumber,
            appCore.lastUsedSensors,
            appCore.supportedPuckGenerations,
        )
        return serviceAdaptor.activateDevice(3, activateParam) as MSLibre3ActivationResponse
    }

    // Maps an activation error code to the scan error shown to the user
    private fun postActivationError(errorCode: Int) {
        // Codes with no branch here, such as 0 or 4, send no state and play no sound, so the Idle
        // sent afterwards by the caller is all the UI sees.
        when (errorCode) {
            1 -> {
                soundController.playNfcScanError()
                _scanState.trySend(ScanState.ScanError(SensorError.SENSOR_NOT_COMPATIBLE))
            }

            2 -> {
                soundController.playNfcScanError()
                _scanState.trySend(ScanState.ScanError(SensorError.SENSOR_TERMINATED))
                analyticsManager.logEvent("sensor_terminated_expired")
            }
            5 -> {
                soundController.playNfcScanError()
                _scanState.trySend(ScanState.ScanError(SensorError.SENSOR_NOT_YOURS))
            }
            3 -> {
                soundController.playNfcScanError()
                _scanState.trySend(ScanState.ScanError(SensorError.SENSOR_TRANSMISSION_ERROR))
            }
            6 -> {
                soundController.playNfcScanError()
                _scanState.trySend(ScanState.ScanError(SensorError.SENSOR_INSERTION_FAILURE))
            }
            // Unlike the other branches, this one sends the error before playing the sound. It
            // also logs two analytics events, one of them carrying a bundle.
            7 -> {
                _scanState.trySend(ScanState.ScanError(SensorError.SENSOR_EXPIRED))
                val bundle = Bundle()
                bundle.putString("nfc_scan", "sensor_expired")
                soundController.playNfcScanError()
                analyticsManager.logEvent("nfc_scan", bundle)
                analyticsManager.logEvent("sensor_terminated_expired")
            }

        }
    }


    /**
     * A null tag is reported as a transmission error and reset to Idle at once, without starting a
     * coroutine.
     */
    fun activateTag(tag: Tag?) {
        if (tag == null) {
            soundController.playNfcScanError()
            _scanState.trySend(ScanState.ScanError(SensorError.SENSOR_TRANSMISSION_ERROR))
            _scanState.trySend(ScanState.Idle)
            return
        }
        // Activation and the preference commits run on the IO dispatcher. Sending from there works
        // because channels accept sends from any thread.
        this.viewModelScope.launch(Dispatchers.IO) {
            val activationResponse = activateNfcTag(tag)
            val hasJoinedActivatedSensor = activationResponse.hasJoinedActivatedSensor()
            Log.d(
                TAG,
                "activateTagAsync ActivationResponse, hasJoinedActivatedSensor $hasJoinedActivatedSensor"
            )
            // The connect and close flags are recorded as "fail" only when true; when nfcStats is
            // null the bundle carries just nfc_success.
            val bundle = Bundle()
            val nfcStats = activationResponse.nfcStats
            if (nfcStats != null) {
                if (nfcStats.connect) bundle.putString(
                    "connect",
                    "fail"
                )
                if (nfcStats.close) bundle.putString("close", "fail")
                bundle.putLong("durationMillis", nfcStats.durationMillis)
                bundle.putInt("transceiveFail", nfcStats.transceiveFail)
                bundle.putInt(
                    "transceiveSuccess",
                    nfcStats.transceiveSuccess
                )
                bundle.putInt(
                    "transceiveWrongLengthCount",
                    nfcStats.transceiveWrongLength
                )
            }
            if (activationResponse.isActivated) {
                bundle.putBoolean("nfc_success", true)
            } else {
                bundle.putBoolean("nfc_success", false)
            }
            analyticsManager.event(AnalyticsKeys.Sensor.SCAN_EVENT.key, bundle)
            // Any nonzero code ends the coroutine after Idle is sent, so the time listener, the
            // foreground service and the preferences stay untouched.
            if (activationResponse.errorCode != 0) {
                Logger.diagnoseLog(
                    TAG,
                    "Activation response code: " + activationResponse.errorCode
                )
                postActivationError(activationResponse.errorCode)

                _scanState.trySend(ScanState.Idle)
                return@launch
            }
            shallowSensorCache.onTimeChanged(
                activationResponse.activationTime,
                activationResponse.wearDuration
            )
            // Despite its name, this holds whether BLE permissions are granted.
            val isBluetoothConnected = BluetoothUtil.hasBlePermissions()
            // On Android 12 and above the foreground service is disabled when the flag is set or
            // permissions are missing. It is left alone only when the flag is clear and
            // permissions are granted. Below Android 12 it is always disabled.
            if (BluetoothUtil.isAndroid12OrAbove()) {
                if (connectivityUtil.isSet) {
                    foregroundServiceHandler.setForegroundServiceEnabled(false)
                } else if (!isBluetoothConnected) {
                    foregroundServiceHandler.setForegroundServiceEnabled(false)
                }
            } else {
                foregroundServiceHandler.setForegroundServiceEnabled(false)
            }
            // A sensor already joined is reported as SENSOR_ALREADY_STARTED, with the error sound
            // and no Idle afterwards. Its remaining warmup is still saved so later screens can
            // read it.
            if (activationResponse.hasJoinedActivatedSensor()) {
                // commit writes synchronously, which is acceptable here because the coroutine is
                // already on the IO dispatcher.
                prefs
                    .edit()
                    .putBoolean("displayVitaminCDialog", false)
                    .commit()
                soundController.playNfcScanError()
                Log.d(TAG, "activateTagAsync ActivationResponse (mSActivationResponse.errorCode = SensorState.SensorError.SENSOR_ALREADY_STARTED mSActivationResponse.errorCode " + activationResponse.errorCode + " remainingWarmup " + activationResponse.remainingWarmup)
                prefs.edit()
                    .putInt(
                        "WARMUP_REMAINING_MINUTES",
                        activationResponse.remainingWarmup
                    ).commit()
                _scanState.trySend(ScanState.ScanError(SensorError.SENSOR_ALREADY_STARTED))
            } else {
                // For a newly activated sensor, states are sent only while it is in warmup.
                // Otherwise the dialog flag is set and the coroutine ends with no further state.
                prefs.edit().putBoolean("displayVitaminCDialog", true)
                    .commit()
                if (activationResponse.isPatchInWarmup) {
                    val remainingWarmup = activationResponse.remainingWarmup
                    Log.d(
                        TAG,
                        "First time activation, patch is in warmup.  Remaining minutes is $remainingWarmup"
                    )
                    prefs.edit()
                        .putInt("WARMUP_REMAINING_MINUTES", remainingWarmup)
                        .commit()
                    soundController.playNfcScanSuccess()
                    // NavigateTo(BLUETOOTH) is sent only when the flag is clear and either the
                    // device is below Android 12 or BLE permissions are granted. Activated follows
                    // in every warmup case.
                    if (BluetoothUtil.isAndroid12OrAbove() && !connectivityUtil.isSet && isBluetoothConnected
                        || !BluetoothUtil.isAndroid12OrAbove() && !connectivityUtil.isSet
                    ) {
                        _scanState.trySend(ScanState.NavigateTo(ScanState.TransitionType.BLUETOOTH))
                    }
                    _scanState.trySend(ScanState.Activated)
                    analyticsManager.event(AnalyticsKeys.Sensor.SCAN_RESULTS_IN_STARTING_SENSOR.key)
                    analyticsManager.property(Properties.SensorType.ACTIVE_SENSOR_TYPE.key, "FSL3")
                    analyticsManager.property(Properties.SensorType.SENSOR_TYPE.key, "FSL3")
                    // The serial number and status come from the first non-null sensor the manager
                    // lists. A nonzero status is reported as "true".
                    val allSensors = SensorManager.allSensors.filterNotNull()
                    if (allSensors.isNotEmpty()) {
                        analyticsManager.property(
                            "sensor_serial_number",
                            allSensors.first().serialNumber
                        )
                        analyticsManager.property(
                            "sensor_status",
                            (allSensors.first().status != 0).toString()
                        )
                    }
                }
            }
        }
    }
    /**
     * Call this before scanning so the UI gets its opening transition or Idle state.
     */
    fun startScan() {
        emitInitialState()
    }
    /**
     * SDK_INT above 32 means API 33 or higher. Lower versions leave the foreground service setting
     * as it is.
     */
    fun releaseForegroundService() {
        if (Build.VERSION.SDK_INT > 32) {
            foregroundServiceHandler.setForegroundServiceEnabled(false)
        }
    }
}
