/*
 * Fills an alert dialog builder with the authentication-failure message and a sign-in button whose
 * handler signs the user out. The handler resets several stored preference flags, clears the
 * session holder and tells the activity's manager about the logout. It then resets the account
 * manager's receiver id, mode and token, and finally navigates to the graph root. The instance is
 * applied as a builder configuration lambda bound to one activity.
 */
package com.renlalio.trident.app.activities

import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavOptions
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R
import session.SessionHolder

internal class AuthenticationFailureDialog(private val activity: TridentMainActivity) : (AlertDialog.Builder) -> Unit {
    override fun invoke(showDialog: AlertDialog.Builder) {
        showDialog.setMessage(activity.getString(R.string.authenticationFailure))
        val context = showDialog.context
        showDialog.setPositiveButton(context.getString(R.string.signIn)) { dialogInterface, i ->
            dialogInterface.dismiss()
            val libreAccountManager = Bootstrapper.libreAccountManager
            AppUtils.PreferenceStore().getPreferences().edit()
                .putBoolean("rwe_status", false)
                .putString("analyticsFlowType", "oldUser")
                .putBoolean("INITIAL_ACCOUNT_CREATED_IS_MINOR", false)
                .apply()
            SessionHolder.set(null)
            activity.tridentMainActivityManager.wasLoggedOut()
            libreAccountManager.updateReceiverId(false)
            libreAccountManager.setUserAccountMode("")
            val sp = Bootstrapper.sharedPreferences
            // A null account id stores an empty string, and commit writes synchronously before the user token
            // is cleared below.
            sp.edit().putString("LAST_USER_LOGIN_ACCOUNT_ID", libreAccountManager.accountId ?: "").commit()
            libreAccountManager.setUserToken(null)
            // Popping up to the graph itself, inclusive, removes every destination from the back
            // stack, so Back cannot return to signed-in screens.
            val options = NavOptions.Builder().setPopUpTo(R.id.nav_graph, inclusive = true).build()
            activity.defaultNavigator.navigateToAction(R.id.nav_graph, null, options)
        }
    }
}
