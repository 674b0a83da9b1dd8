/*
 * Turns an alarm-condition failure into one non-cancelable alert dialog, and where the failure can
 * be fixed in system settings, adds a button that opens them. The public entry point,
 * handleAlarmUnavailableFailure, picks a private handler by the failure's subtype. Every handler
 * first dismisses whatever dialog this helper last showed, then builds a new one through
 * ViewUtils.showAlertDialog and stores it, so no two of its dialogs stack. A Success failure, and
 * dismissDialog, only close the stored dialog. Actions that need a launcher or a result go through
 * the host activity or the fragment passed in.
 */
package com.renlalio.trident.app.core.alarms

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.ViewUtils
import com.freestylelibre3.app.de.R

/**
 * The activity shows the dialogs and must be a TridentMainActivity for the DND and nearby-devices
 * buttons to work, since they cast it. The fragment is used only to receive the
 * battery-optimization settings result.
 */
class AlarmUnavailableDialogHelper(private val activity: Activity, private val fragment: Fragment) {

    /**
     * Holds the last dialog returned by ViewUtils.showAlertDialog, so the next handler or
     * dismissDialog can close it. It is replaced on each new dialog and is not cleared on dismiss.
     */
    private var currentShownDialog: AlertDialog? = null

    private fun handleDndAccessDenied(failure: AlarmConditionFailure.DndAccessFailed) {
        // The old dialog is dismissed even when the check below then shows nothing, so a true
        // result from isAlarmsUnavailableDnd leaves no dialog of this helper on screen.
        currentShownDialog?.dismiss()
        if (!NotificationUtils.isAlarmsUnavailableDnd()) {
            currentShownDialog = ViewUtils.showAlertDialog(activity) { val builder = this
                builder.setTitle(activity.getString(R.string.alarms_unavailable_title))
                builder.setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
                builder.setMessage(activity.getString(R.string.alarms_unavailable_dnd_access))
                // With cancelable false, the back key and outside taps do not close the dialog, so
                // the user must choose a button; every handler below sets this.
                builder.setCancelable(false)
                // The dialog is closed before the launch. The request code rides along as an
                // extra, so the launcher's callback in TridentMainActivity can tell which request
                // came back; a cast to another Activity type would throw when the button is
                // tapped.
                builder.setPositiveButton(R.string.nav_phone_settings) { dialog, _ ->
                    dialog.dismiss()
                    (activity as TridentMainActivity).getDndAccessLauncher()
                        .launch(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).putExtra("EXTRA_REQUEST_CODE", failure.requestCode))
                }
                builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            }
        }
    }

    private fun handleBluetoothNotEnabled(failure: AlarmConditionFailure.BluetoothFailed) {
        currentShownDialog?.dismiss()
        // Only informs: the single OK button just closes the dialog, and the text comes from the
        // failure's own msg.
        currentShownDialog = ViewUtils.showAlertDialog(activity) { val builder = this
            builder.setTitle(activity.getString(R.string.enable_bluetooth_title))
            builder.setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            builder.setCancelable(false)
            // The TextView gets the bundled font but is not passed to the builder here.
            val titleText = TextView(builder.context)
            titleText.typeface =
                Typeface.createFromAsset(builder.context.assets, "fonts/SourceSansPro-Regular.ttf")
            builder.setMessage(failure.msg)
            builder.setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
        }
    }

    private fun handleNearByDevicesNotEnabled(failure: AlarmConditionFailure.NearByDevicesFailed) {
        currentShownDialog?.dismiss()
        currentShownDialog = ViewUtils.showAlertDialog(activity) { val builder = this
            builder.setTitle(R.string.allow_nearby_device_title)
            builder.setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            builder.setCancelable(false)
            val titleText = TextView(builder.context)
            titleText.typeface =
                Typeface.createFromAsset(builder.context.assets, "fonts/SourceSansPro-Regular.ttf")
            builder.setMessage(failure.msg)
            // Unlike the other action buttons, this one asks for the permission first and only
            // then dismisses the dialog; the request goes through PermissionUtils with the
            // activity cast to TridentMainActivity.
            builder.setPositiveButton(R.string.next) { dialog, _ ->
                PermissionUtils.requestNearbyDevicesPermission(activity as TridentMainActivity)
                dialog.dismiss()
            }
            val cancelText = builder.context.getString(R.string.cancel)
            builder.setNegativeButton(cancelText) { dialog, _ -> dialog.dismiss() }
        }
    }

    private fun handleNotificationsOff(failure: AlarmConditionFailure.NotificationsOff) {
        currentShownDialog?.dismiss()
        // Offers Cancel, or Settings to open the app's notification settings. The same pair of
        // buttons appears in handleNotificationChannelFailed.
        currentShownDialog = ViewUtils.showAlertDialog(activity) { val builder = this
            builder.setTitle(activity.getString(R.string.alarms_unavailable_title))
            builder.setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            builder.setMessage(failure.msg)
            builder.setCancelable(false)
            builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            val ok = activity.getString(R.string.settingsMenuTitle)
            builder.setPositiveButton(ok) { dialog, _ ->
                dialog.dismiss()
                // Runs after the dismiss, so the dialog is already gone when settings come to the
                // front.
                NotificationUtils.openAppNotificationSettings()
            }
        }
    }

    private fun handleSystemSoundMuted(failure: AlarmConditionFailure.SystemSoundMuted) {
        currentShownDialog?.dismiss()
        // Only informs, with the failure message and an OK button that just closes the dialog.
        currentShownDialog = ViewUtils.showAlertDialog(activity) { val builder = this
            builder.setTitle(activity.getString(R.string.alarms_unavailable_title_off))
            builder.setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            builder.setMessage(failure.msg)
            builder.setCancelable(false)
            builder.setPositiveButton(activity.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        }
    }

    private fun handleNotificationChannelFailed(failure: AlarmConditionFailure.NotificationChannelFailed) {
        currentShownDialog?.dismiss()
        // Same buttons as the notifications-off dialog, but the title is passed as a resource id,
        // not as a resolved string.
        currentShownDialog = ViewUtils.showAlertDialog(activity) { val builder = this
            builder.setTitle(R.string.alarms_unavailable_title)
            builder.setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            builder.setMessage(failure.msg)
            builder.setCancelable(false)
            builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            builder.setPositiveButton(R.string.settingsMenuTitle) { dialog, _ ->
                dialog.dismiss()
                NotificationUtils.openAppNotificationSettings()
            }
        }
    }

    private fun handleBatteryOptimizationFailed(failure: AlarmConditionFailure.BatteryOptimizationFailed) {
        currentShownDialog?.dismiss()
        // Has no Cancel button, so the only way out of this non-cancelable dialog is Next, which
        // always opens the system battery-optimization screen.
        currentShownDialog = ViewUtils.showAlertDialog(activity) { val builder = this
            builder.setTitle(activity.getString(R.string.battery_optimization_on))
            builder.setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            builder.setMessage(failure.msg)
            builder.setCancelable(false)
            val s = activity.getString(R.string.next)
            builder.setPositiveButton(s) { dialog, _ ->
                dialog.dismiss()
                val intent = PermissionUtils.createBatteryOptimizationIntent()
                // startActivityForResult is deprecated on Fragment. Calling it on the fragment,
                // not the activity, sends the result to the fragment with failure.requestCode, so
                // that code must match what the fragment checks.
                @Suppress("DEPRECATION")
                fragment.startActivityForResult(intent, failure.requestCode)
            }
        }
    }

    private fun handleSeriousNotificationDndFailed(failure: AlarmConditionFailure.SeriousNotificationDndFailed) {
        currentShownDialog?.dismiss()
        // Used when serious alerts are blocked by Do Not Disturb. The fix is made on one
        // notification channel, not at app level.
        currentShownDialog = ViewUtils.showAlertDialog(activity) { val builder = this
            builder.setTitle(activity.getString(R.string.alarms_unavailable_serious_low))
            builder.setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            builder.setMessage(failure.msg)
            builder.setCancelable(false)
            val s = activity.getString(R.string.cancel)
            builder.setNegativeButton(s) { dialog, _ -> dialog.dismiss() }
            val ok = activity.getString(R.string.settings)
            builder.setPositiveButton(ok) { dialog, _ ->
                dialog.dismiss()
                // Opens the settings of the channel named by failure.channelId, so the user lands
                // on that channel's own switches and not the app's whole notification page.
                NotificationUtils.openChannelSettings(
                    activity,
                    failure.channelId
                )
            }
        }
    }

    private fun handleSensorActiveFailed(failure: AlarmConditionFailure.SensorActiveFailed) {
        currentShownDialog?.dismiss()
        // Information-only dialog for an inactive sensor, closed by its single OK button.
        currentShownDialog = ViewUtils.showAlertDialog(activity) { val builder = this
            builder.setCancelable(false)
            builder.setTitle(activity.getString(R.string.alarms_unavailable_title))
            builder.setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            builder.setMessage(failure.msg)
            builder.setCancelable(false)
            builder.setPositiveButton(activity.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        }
    }

    private fun handleSensorSignalFailed(failure: AlarmConditionFailure.SensorSignalFailed) {
        currentShownDialog?.dismiss()
        // Information-only dialog for lost sensor signal, with the same layout as the
        // sensor-active one but its own title.
        currentShownDialog = ViewUtils.showAlertDialog(activity) { val builder = this
            builder.setTitle(activity.getString(R.string.signal_loss_title))
            builder.setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
            builder.setMessage(failure.msg)
            builder.setCancelable(false)
            builder.setPositiveButton(activity.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        }
    }

    /**
     * Single public entry for failures. For example, a BatteryOptimizationFailed with request code
     * 7 closes any current dialog and shows the Next dialog, and tapping Next starts the settings
     * screen with code 7.
     */
    fun handleAlarmUnavailableFailure(alarmConditionFailure: AlarmConditionFailure) {
        // Each subtype maps to exactly one handler. Success shows nothing and only closes the
        // stored dialog, so a condition that clears while its dialog is up removes it.
        when (alarmConditionFailure) {
            is AlarmConditionFailure.DndAccessFailed -> handleDndAccessDenied(alarmConditionFailure)
            is AlarmConditionFailure.BluetoothFailed -> handleBluetoothNotEnabled(alarmConditionFailure)
            is AlarmConditionFailure.NotificationsOff -> handleNotificationsOff(alarmConditionFailure)
            is AlarmConditionFailure.SystemSoundMuted -> handleSystemSoundMuted(alarmConditionFailure)
            is AlarmConditionFailure.NotificationChannelFailed -> handleNotificationChannelFailed(alarmConditionFailure)
            is AlarmConditionFailure.BatteryOptimizationFailed -> handleBatteryOptimizationFailed(alarmConditionFailure)
            is AlarmConditionFailure.SeriousNotificationDndFailed -> handleSeriousNotificationDndFailed(alarmConditionFailure)
            is AlarmConditionFailure.SensorActiveFailed -> handleSensorActiveFailed(alarmConditionFailure)
            is AlarmConditionFailure.SensorSignalFailed -> handleSensorSignalFailed(alarmConditionFailure)
            is AlarmConditionFailure.NearByDevicesFailed -> handleNearByDevicesNotEnabled(
                alarmConditionFailure
            )

            is AlarmConditionFailure.Success -> currentShownDialog?.dismiss()
        }
    }

    /**
     * Lets a caller close the current dialog without passing a failure. The stored reference is
     * kept, so a later handler call simply dismisses it again.
     */
    fun dismissDialog() {
        currentShownDialog?.dismiss()
    }

}
