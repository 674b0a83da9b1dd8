/*
 * Configures a non-cancelable alert saying alarms are unavailable and asking the user to enable
 * notifications. Cancel only dismisses. The settings button dismisses, then opens the settings for
 * the missed notification's channel, or app-wide notification settings when that channel id is
 * null.
 */
package com.renlalio.trident.app.activities

import androidx.appcompat.app.AlertDialog
import com.renlalio.trident.app.core.alarms.MissedNotificationInfo
import com.renlalio.trident.app.util.NotificationUtils
import com.freestylelibre3.app.de.R

internal class MissedNotificationDialog(private val missedNotification: MissedNotificationInfo, private val activity: TridentMainActivity) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setTitle(R.string.alarms_unavailable_title)
        // Back or an outside tap cannot dismiss the dialog, so only the two buttons close it.
        builder.setCancelable(false)
        builder.setMessage(R.string.enable_notifications_msg)
        builder.setIcon(R.drawable.ic_svg_icon_alarm_unavailable)
        builder.setNegativeButton(R.string.cancel_UPPERCASE) { dialogInterface, i ->
            dialogInterface.dismiss()
        }
        builder.setPositiveButton(R.string.nav_phone_settings) { dialogInterface, i ->
            dialogInterface.dismiss()
            missedNotification.channelId?.let {
                    NotificationUtils.openChannelSettings(activity, it)
                } ?: run {
                NotificationUtils.openAppNotificationSettings()
            }
        }
    }
}
