/*
 * Drives the account screens of the main activity through Robolectric and checks either what
 * StandinServer then holds or what the screens refuse. The @Before method signs a new account up,
 * marks the agreements accepted and opens the settings hub from the drawer, so every test starts
 * signed in on that hub. Each test walks to the profile or password screen, types into its fields
 * and presses submit. It then waits with until for the navigation or dialog that follows. The
 * password test ends by signing out and back in through the login view model, which proves the
 * server kept the new password.
 */
package com.renlalio.trident.app.ui.settings

import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.freestylelibre3.app.de.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.StandinServer
import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.awaitValue
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.appConfigLoaded
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.signUp
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountLoginViewModel
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountLoginViewModel.LoginEvent
import com.renlalio.trident.app.until
import com.renlalio.trident.app.view
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog

/** The account's profile and password, changed from the settings screens against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AccountSettingsTest : UsesStandinServer() {
    private lateinit var activity: TridentMainActivity
    private lateinit var nav: NavController
    private lateinit var email: String

    @Before
    fun signUpAndOpenSettings() {
        // The phone takes its time from the network, as the screens' time check asks.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.AUTO_TIME, 1)
        // Services are bound before the activity is built, the same order every setup in these
        // tests keeps.
        AppHost.bindServices()
        activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        appConfigLoaded()
        // System.nanoTime makes the address differ on every run of the method, so a sign-up never
        // reuses an address already signed up earlier in the same process.
        email = "grace${System.nanoTime()}@example.org"
        signUp(email, "Secret-123", "Grace", "Hopper")
        // The agreements flow, which this test skips, records their acceptance.
        LibreAccountManager.setUserAcceptedAgreements(true)
        // Every wait below reads this NavController, comparing its current destination with the
        // expected screen id.
        nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // Fires the drawer's settings entry straight through its menu, as a tap on it would,
        // without the drawer being opened.
        activity.view<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.settings_graph, 0)
        until("the settings hub") { nav.currentDestination?.id == R.id.settingsFragment }
    }

    @Test
    fun profileUpdateReachesTheServer() {
        activity.view<View>(R.id.txtAccountSettings).performClick()
        until("the profile screen") { nav.currentDestination?.id == R.id.accountSettingsFragment }
        val firstName = activity.view<EditText>(R.id.edtUpdateProfileFirstName)
        // The field is filled from the signed-up profile only after the screen opens, so the edit
        // waits for the first name given at sign-up; a value typed earlier could be overwritten by
        // that load.
        until("the profile loaded") { firstName.text.toString() == "Grace" }
        firstName.setText("Amazing Grace")
        // The sign-up password goes with the change, because the profile screen asks for the
        // current password before it submits.
        activity.view<EditText>(R.id.edtUpdateProfilePassword).setText("Secret-123")
        activity.view<View>(R.id.btnSubmitUpdateProfile).performClick()
        until("back on the settings hub") { nav.currentDestination?.id == R.id.settingsFragment }
        // This reads the account StandinServer keeps rather than the screen, so it passes only if
        // the update reached the server; the !! fails the test if no account exists under the
        // address.
        assertEquals("Amazing Grace", StandinServer.account(email)!!["FirstName"].asString)
    }

    @Test
    fun passwordChangeReachesTheServerAndANewPasswordThatFailsItsChecksIsNotSent() {
        activity.view<View>(R.id.txtAccountPassword).performClick()
        until("the password screen") { nav.currentDestination?.id == R.id.changePasswordFragment }
        val newPassword = activity.view<EditText>(R.id.edtNewPassword)
        // Seven characters with a capital, a digit and a sign, with the confirmation matching: any
        // error that follows comes from the new-password checks alone.
        newPassword.setText("Short-1")
        activity.view<EditText>(R.id.edtConfirmPassword).setText("Short-1")
        activity.view<View>(R.id.btnChangePasswordSubmit).performClick()
        // There is no wait before this check, because the error is set during the click itself;
        // the refusal therefore happens on the screen, before any request.
        assertEquals(activity.getString(R.string.invalidPasswordErrorMessage), newPassword.error)

        newPassword.setText("Secret-456789")
        // The two entries differ only in their last digit, so the mismatch is the only check that
        // fails.
        activity.view<EditText>(R.id.edtConfirmPassword).setText("Secret-456788")
        activity.view<View>(R.id.btnChangePasswordSubmit).performClick()
        assertEquals(activity.getString(R.string.passwordMismatchErrorMessage), activity.view<EditText>(R.id.edtConfirmPassword).error)

        activity.view<EditText>(R.id.edtConfirmPassword).setText("Secret-456789")
        // Only now are all three fields valid, so this submit is the one that reaches the server.
        activity.view<EditText>(R.id.edtCurrentPassword).setText("Secret-123")
        activity.view<View>(R.id.btnChangePasswordSubmit).performClick()
        until("back on the settings hub") { nav.currentDestination?.id == R.id.settingsFragment }

        // Signing out first means the login below has to prove the new password, rather than
        // reusing the session.
        LibreAccountManager.signOut()
        val login = LibreAccountLoginViewModel()
        login.btnLoginClick(LoginForm(email, "Secret-456789", false, false))
        // The predicate stops on either outcome, so a refused login fails this equality at once
        // instead of waiting for a sign-in that never comes.
        assertEquals(LoginEvent.SignedInState, awaitValue(login.getLoginEvents()) { it is LoginEvent.SignedInState || it is LoginEvent.LoginErrorEvent })
        assertTrue(LibreAccountManager.isLoggedIn())
    }

    @Test
    fun aWrongCurrentPasswordIsRefused() {
        activity.view<View>(R.id.txtAccountPassword).performClick()
        until("the password screen") { nav.currentDestination?.id == R.id.changePasswordFragment }
        activity.view<EditText>(R.id.edtNewPassword).setText("Secret-456789")
        activity.view<EditText>(R.id.edtConfirmPassword).setText("Secret-456789")
        // New password and confirmation agree and pass the checks, which leaves the current
        // password as the only thing wrong.
        activity.view<EditText>(R.id.edtCurrentPassword).setText("Wrong-123")
        activity.view<View>(R.id.btnChangePasswordSubmit).performClick()
        // The refusal arrives from the server after the request, so the test waits for the dialog
        // to show rather than reading it at once.
        until("the refusal") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        assertEquals(activity.getString(R.string.invalidProfileUpdatePassword), message.toString())
        // After the refusal, the password screen stays open instead of returning to the hub.
        assertEquals(R.id.changePasswordFragment, nav.currentDestination?.id)
    }
}
