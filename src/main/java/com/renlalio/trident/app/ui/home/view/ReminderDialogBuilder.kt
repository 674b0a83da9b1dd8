/*
 * Configures an AlertDialog.Builder for a reminder prompt with the given message. The positive
 * button dismisses the dialog and navigates to the add-reminder screen, passing the warning type
 * as an argument. The negative button records an analytics event and cancels the dialog. Because
 * the dialog is not cancelable, one of these two buttons is the only way to close it.
 */
package com.renlalio.trident.app.ui.home.view

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import androidx.appcompat.app.AlertDialog
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.home.viewmodel.WarningType
import com.renlalio.trident.app.util.AppNavigation
import com.freestylelibre3.app.de.R
import java.util.Locale

internal class ReminderDialogBuilder(
    private val strBuilder: SpannableStringBuilder,
    private val fragment: DashboardFragment,
    private val warningIconType: WarningType
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(showDialog: AlertDialog.Builder) {
        showDialog.setMessage(strBuilder)
        // Button labels are uppercased using the device's default locale.
        showDialog.setPositiveButton(fragment.getString(R.string.setReminder).uppercase(Locale.getDefault())) { di, i ->
            navigateToReminder(fragment, warningIconType, di, i)
        }
        showDialog.setNegativeButton(fragment.getString(R.string.cancel).uppercase(Locale.getDefault())) { di, i ->
            cancelReminderTimer(di, i)
        }
        // Back press and outside taps cannot close the dialog.
        showDialog.setCancelable(false)
    }

    private fun navigateToReminder(
        fragment: DashboardFragment,
        warningIconType: WarningType,
        dialog: DialogInterface,
        which: Int
    ) {
        // The dialog is dismissed before navigating so that it does not stay attached to the
        // leaving screen.
        dialog.dismiss()
        AppNavigation.navigateIfValid(
            HomeNavigationDirections.addReminderAction(),
            fragment.navController,
            Bundle().apply {
                // The destination receives the warning type's raw integer under this key.
                putInt("WARNING_ICON_TYPE", warningIconType.getRawValue())
            })
    }

    private fun cancelReminderTimer(dialog: DialogInterface, which: Int) {
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.TimerCreateCancel.key)
        // The dialog is cancelled rather than dismissed, so any cancel listener also fires.
        dialog.cancel()
    }
}
