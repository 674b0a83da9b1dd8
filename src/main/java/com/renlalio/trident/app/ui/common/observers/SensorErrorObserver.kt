/*
 * Turns one-shot sensor error events into dialogs, navigation and status reporting. The public
 * errorObserver can be registered with a LiveData of SingleUseEvent<SensorError>. Each delivery
 * goes to handleSensorError, which picks a case by error, shows a dialog and posts StatusEvent
 * objects on Bootstrapper's event bus through logSensorEvent. Several dialog buttons call the
 * onErrorResolved callback passed in by the owner, so the owner decides what follows the user's
 * acknowledgement. The held Context and NavController supply strings, dialogs and navigation for
 * as long as the observer lives.
 */
package com.renlalio.trident.app.ui.common.observers

import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import com.renlalio.trident.app.core.sensor.SensorState.SensorError
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3EndCurrentSensorEvent
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.ViewUtils.showDialog
import com.renlalio.trident.app.views.viewModels.core.AppConstants
import com.freestylelibre3.app.de.R
import app.event.StatusEvent
import app.glucose3.ErrorCategory

class SensorErrorObserver(
    private val context: Context,
    private val navController: NavController,
    private val onErrorResolved: () -> Unit
) {

    private val TAG = SensorErrorObserver::class.java.name
    /**
     * Built once per instance, so the owner can later remove the same Observer it registered;
     * every delivery is handed to handleSensorError unfiltered.
     */
    val errorObserver: Observer<SingleUseEvent<SensorError>> = Observer { event ->
        handleSensorError(event)
    }

    private fun handleSensorError(event: SingleUseEvent<SensorError>) {
        // A null result from getContentIfNotHandled skips the whole handler. The warm-up minutes
        // are read for every error, but only SENSOR_ALREADY_STARTED uses them; when the preference
        // key is absent the default 60 applies.
        event.getContentIfNotHandled()?.let { sensorError ->
            val warmupRemaining = AppUtils.PreferencesProvider().getSharedPreferences()
                .getInt("WARMUP_REMAINING_MINUTES", 60)
            when (sensorError) {
                // Uses the two-button dialog from showErrorDialog, then posts two status events:
                // the shown message with code 367 marked for display, and the error's raw value
                // with the IncompatibleSensor status code, not marked for display.
                SensorError.SENSOR_NOT_COMPATIBLE -> {
                    val title = context.getString(R.string.error_sensor_incompatible_title)
                    val message = context.getString(R.string.error_sensor_incompatible_msg)
                    showErrorDialog(title, message)
                    logSensorEvent(
                        message,
                        367,
                        ErrorCategory.SensorException.rawValue,
                        true
                    )
                    logSensorEvent(
                        SensorError.SENSOR_NOT_COMPATIBLE.rawValue,
                        AppConstants.SensorStatusCode.IncompatibleSensor.rawValue,
                        ErrorCategory.SensorScanUdoLogError.rawValue,
                        false
                    )
                }

                // Only the non-displayed status event is posted here; the OK button calls
                // onErrorResolved after dismissing.
                SensorError.SENSOR_TRANSMISSION_ERROR -> {
                    val title = context.getString(R.string.error_sensor_transmission_title)
                    val message = context.getString(R.string.error_sensor_transmission_msg)

                    showDialog(context) {
                        setTitle(title)
                        setMessage(message)
                        setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            onErrorResolved()
                        }
                    }
                    logSensorEvent(
                        SensorError.SENSOR_TRANSMISSION_ERROR.rawValue,
                        AppConstants.SensorStatusCode.ScanError.rawValue,
                        ErrorCategory.SensorScanUdoLogError.rawValue,
                        false
                    )
                }

                // The OK button only dismisses and never calls onErrorResolved, and no status
                // event is posted. Navigation below runs right away, while the dialog is still
                // open, not on the tap.
                SensorError.SENSOR_ALREADY_STARTED -> {
                    val title = context.getString(R.string.current_sensor)
                    val message = context.getString(R.string.current_sensor_msg)
                    showDialog(context) {
                        setTitle(title)
                        setMessage(message)
                        setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                    // With the default 60 or any value of 2 or more, this calls navigateToNorreNix
                    // with "newSensorWarmupFragment"; 1, 0 or a negative value goes home instead.
                    if (warmupRemaining > 1) {
                        AppNavigation.navigateToNorreNix(
                            navController,
                            "newSensorWarmupFragment"
                        )
                    }else{
                        AppNavigation.navigateToHome(navController)
                    }
                }

                // Work in the OK handler waits for the tap, but the analytics properties, events
                // and status event below are sent as soon as the dialog is shown.
                SensorError.SENSOR_EXPIRED -> {
                    val title = context.getString(R.string.error_sensor_expired_title)
                    val message = context.getString(R.string.error_sensor_expired_msg)

                    showDialog(context) {
                        setIcon(R.drawable.ic_warning_default_red)
                        setTitle(title)
                        setMessage(message)
                        setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            // The foreground service and the named sound channel are stopped
                            // before navigateToNorreNix is called with "newSensorApplyFragment";
                            // this case does not call onErrorResolved.
                            Bootstrapper.stopMobileForegroundService()
                            Bootstrapper.mediaSoundManager.stopChannel("Signal Loss Notification Channel ID")
                            AppNavigation.navigateToNorreNix(
                                navController,
                                "newSensorApplyFragment"
                            )
                        }
                    }
                    ServiceDirectory.INSTANCE.analyticsManager.property(
                        Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
                        "sensor_became_inactive"
                    )
                    ServiceDirectory.INSTANCE.analyticsManager.property(
                        "sensor_status",
                        "FALSE"
                    )
                    ServiceDirectory.INSTANCE.analyticsManager.event(
                        AnalyticsKeys.Sensor.SENSOR_EXPIRED.key
                    )
                    ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                        "sensor_terminated_expired"
                    )
                    logSensorEvent(
                        SensorError.SENSOR_EXPIRED.rawValue,
                        AppConstants.SensorStatusCode.IncompatibleSensor.rawValue,
                        ErrorCategory.SensorScanUdoLogError.rawValue,
                        false
                    )
                }

                // The OK handler stops the foreground service and sound channel, then calls
                // onErrorResolved. Without waiting for the tap, a displayed event with code 365
                // and a non-displayed ReplaceSensor event are posted, followed by the end-sensor
                // event.
                SensorError.SENSOR_TERMINATED -> {

                    val title = context.getString(R.string.error_sensor_terminated_title)
                    val message = context.getString(R.string.error_sensor_terminated_msg)
                    showDialog(context) {
                        setIcon(R.drawable.ic_warning_default_red)
                        setTitle(title)
                        setMessage(message)
                        setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            Bootstrapper.stopMobileForegroundService()
                            Bootstrapper.mediaSoundManager.stopChannel("Signal Loss Notification Channel ID")
                            onErrorResolved()
                        }
                    }
                    logSensorEvent(
                        message,
                        365,
                        ErrorCategory.SensorException.rawValue,
                        true
                    )
                    logSensorEvent(
                        SensorError.SENSOR_TERMINATED.rawValue,
                        AppConstants.SensorStatusCode.ReplaceSensor.rawValue,
                        ErrorCategory.SensorScanUdoLogError.rawValue,
                        false
                    )
                    // Posted on the same bus after both status events, so subscribers receive them
                    // in that order.
                    Bootstrapper.eventBus.sendEvent(MSLibre3EndCurrentSensorEvent())
                }

                // Text comes from the error_sensor_already_started resources even though the case
                // is SENSOR_NOT_YOURS; the displayed status event carries code 372.
                SensorError.SENSOR_NOT_YOURS -> {
                    val title = context.getString(R.string.error_sensor_already_started_title)
                    val message = context.getString(R.string.error_sensor_already_started_msg)

                    showDialog(context) {
                        setTitle(title)
                        setMessage(message)
                        setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            onErrorResolved()
                        }
                    }
                    logSensorEvent(
                        message,
                        372,
                        ErrorCategory.SensorException.rawValue,
                        true
                    )
                    logSensorEvent(
                        SensorError.SENSOR_NOT_YOURS.rawValue,
                        AppConstants.SensorStatusCode.SensorNotYours.rawValue,
                        ErrorCategory.SensorScanUdoLogError.rawValue,
                        false
                    )
                }

                // Unlike the expired and terminated cases, OK clears all notifications rather than
                // stopping the foreground service. Only the displayed status event, with code 366,
                // is posted here.
                SensorError.SENSOR_INSERTION_FAILURE -> {

                    val title = context.getString(R.string.error_sensor_insertion_failure_title)
                    val message = context.getString(R.string.error_sensor_insertion_failure_msg)

                    showDialog(context) {
                        setTitle(title)
                        setMessage(message)
                        setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                            Bootstrapper.tridentNotificationsManager.clearAllNotifications()
                            Bootstrapper.mediaSoundManager.stopChannel("Signal Loss Notification Channel ID")
                            onErrorResolved()
                        }
                    }
                    logSensorEvent(
                        message,
                        366,
                        ErrorCategory.SensorException.rawValue,
                        true
                    )
                }

                else -> {
                    // Other sensor errors show no dialog
                }
            }
        }
    }


    /**
     * Reached only from the negative button in showErrorDialog; it dismisses first, then navigates
     * by action id, and it does not call onErrorResolved.
     */
    private fun dismissAndNavigateToCompatibleSensors(dialog: DialogInterface) {
        dialog.dismiss()
        navController.navigateToAction(R.id.compatibleSensorsFragment)
    }


    /**
     * Only the positive button resolves the error; the negative button leaves it unresolved and
     * opens the compatible sensors screen.
     */
    private fun showErrorDialog(title: String, message: String) {
        showDialog(context) {
            setTitle(title)
            setMessage(message)
            setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                onErrorResolved()
            }
            setNegativeButton(context.getString(R.string.learn_more)) { dialog, _ ->
                dismissAndNavigateToCompatibleSensors(dialog)
            }
        }
    }

    /**
     * Arguments go to StatusEvent in this order. In this class, calls that pass the dialog message
     * use ErrorCategory.SensorException with display true, and calls that pass an error's rawValue
     * use SensorScanUdoLogError with display false.
     */
    private fun logSensorEvent(
        description: String,
        code: Int,
        type: Int,
        display: Boolean
    ) {
        val event = StatusEvent(description, code, type, display)
        Bootstrapper.eventBus.sendEvent(event)
    }


}
