/*
 * Walks through sign-up, sign-in, password reset, country confirmation, account deletion and
 * sign-out on the main activity. The app's account state is checked through LibreAccountManager
 * and ProfileSessionStore, and the server's through StandinServer. start resets the signed-in
 * state and start-up stage, builds the activity and fills the shared activity and nav fields, so
 * every test calls it first, either directly or through openAccountOptions. registerAccount and
 * openAccountOptions build on signUp to leave an account on the server, either signed out again or
 * signed in with the account options open. The tests then tap buttons, type into fields and wait
 * on destinations or on the message of the dialog that is showing.
 */
package com.renlalio.trident.app.ui.libreview

import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.norrenix.StartUpManager
import com.freestylelibre3.app.de.R
import com.google.android.material.navigation.NavigationView
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.StandinServer
import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.appConfigLoaded
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.ui.libreview.view.signup.CreateNewAccountFragment
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.until
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.view
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog

/** The account screens from the main activity, against the local server stand-in. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AccountScreensTest : UsesStandinServer() {
    /**
     * Set by start and shared by the helpers; because they are lateinit, reading them before start
     * throws.
     */
    private lateinit var activity: TridentMainActivity
    private lateinit var nav: NavController

    private fun start() {
        // A fresh start: no account signed in and no start-up stage kept from an earlier test.
        if (LibreAccountManager.isLoggedIn()) LibreAccountManager.signOut()
        StartUpManager.INSTANCE.resetStartUpStage()
        AppHost.bindServices()
        activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        appConfigLoaded()
        nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        until("the welcome screen") { nav.currentDestination?.id == R.id.welcomeFragment }
    }

    /**
     * setText replaces whatever the field held, so passing an empty string clears it.
     */
    private fun type(id: Int, text: String) = activity.view<EditText>(id).setText(text)

    /**
     * Only an AlertDialog that is still showing counts, and a dismissed earlier dialog gives null,
     * so waits built on this see only the current dialog.
     */
    private fun shownDialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /**
     * Null when the dialog has no standard message view.
     */
    private fun message(dialog: Dialog): CharSequence? = dialog.findViewById<TextView>(android.R.id.message)?.text

    /** An account the server keeps, made as the sign-up screens make it. */
    private fun registerAccount(email: String, password: String) {
        // The account is created signed in and then signed out, so the server keeps it while the
        // test goes on with the app signed out.
        signUp(email, password)
        LibreAccountManager.signOut()
    }

    /** A new account signed in, on the account options that the settings hub of the drawer opens. */
    private fun openAccountOptions(email: String, password: String) {
        start()
        signUp(email, password)
        // The agreements flow, which this test skips, records their acceptance.
        LibreAccountManager.setUserAcceptedAgreements(true)
        Settings.Global.putInt(activity.contentResolver, Settings.Global.AUTO_TIME, 1)
        // The drawer's settings item leads to the settings hub, whose account-options row opens
        // the screen the deletion and sign-out tests start from.
        activity.view<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.settings_graph, 0)
        until("the settings hub") { nav.currentDestination?.id == R.id.settingsFragment }
        activity.view<View>(R.id.txtSettingAccountOptions).performClick()
        until("the account options") { nav.currentDestination?.id == R.id.accountOptionsFragment }
    }

    private fun openLoginFromWelcome() {
        activity.view<View>(R.id.btnAppTourSignIn).performClick()
        until("the sign-in screen") { nav.currentDestination?.id == R.id.loginFragment }
    }

    @Test
    fun newAdultSignsUpOnTheCreateAccountScreens() {
        start()
        AppNavigation.navigateToAccountGraph(nav, "CREATE_NEW_ACCOUNT_FRAGMENT")
        until("the create account screen") { nav.currentDestination?.id == R.id.createNewAccountFragment }
        type(R.id.edtFirstName, "Grace")
        type(R.id.edtLastName, "Hopper")
        // The shown screen is the primary fragment of the navigation host's child manager.
        val screen = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as CreateNewAccountFragment
        // The date picker hands the chosen birth date back to the screen (months count from 0).
        screen.onDateSet(DatePickerDialog.newInstance(screen), 1985, 4, 20)
        // Month 4 counts from 0, so the date set above is 20 May 1985, and setting it must enable
        // Next.
        assertTrue(activity.view<View>(R.id.btnDOBNext).isEnabled)
        activity.view<View>(R.id.btnDOBNext).performClick()
        until("the adult registration screen") { nav.currentDestination?.id == R.id.adultRegistrationFragment }

        type(R.id.edtRegistrationEmail, "grace@example.org")
        type(R.id.edtRegistrationPassword, "Compiler-1952")
        // The confirmation differs from the password by one digit, which brings up the mismatch
        // error.
        type(R.id.edtRegistrationConfirm, "Compiler-1953")
        activity.view<RadioButton>(R.id.no).isChecked = true
        activity.view<View>(R.id.btnCreateAccount).performClick()
        // The error is checked right after idling with no wait, and sign-in must still be off.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.passwordMismatchErrorMessage), activity.view<EditText>(R.id.edtRegistrationConfirm).error)
        assertFalse(LibreAccountManager.isLoggedIn())

        type(R.id.edtRegistrationConfirm, "Compiler-1952")
        activity.view<View>(R.id.btnCreateAccount).performClick()
        // Being signed in with the new email shows that the account was made and its session was
        // stored.
        until("the new account signed in") { LibreAccountManager.isLoggedIn() && LibreAccountManager.getUserEmail() == "grace@example.org" }
    }

    @Test
    fun signInRefusesAnEmptyEmailAndAWrongPasswordThenSignsIn() {
        start()
        registerAccount("augusta@example.org", "Analytical-1843")
        openLoginFromWelcome()

        type(R.id.edtEmail, "augusta@example.org")
        type(R.id.edtPassword, "Analytical-1843")
        // The email is cleared after both fields are filled, so the empty email is tested alone
        // while a valid password is present.
        type(R.id.edtEmail, "")
        activity.view<View>(R.id.btnLoginSignIn).performClick()
        // The error is read at once, with no wait for the server.
        assertEquals(activity.getString(R.string.invalidEmailAddressErrorMessage), activity.view<EditText>(R.id.edtEmail).error)

        type(R.id.edtEmail, "augusta@example.org")
        type(R.id.edtPassword, "Not-the-password-1")
        activity.view<View>(R.id.btnLoginSignIn).performClick()
        // The wrong password is refused with a dialog, and its message only has to be non-empty.
        until("the server's refusal") { shownDialog() != null }
        val refusal = shownDialog()!!
        assertTrue(message(refusal).toString().isNotEmpty())
        assertFalse(LibreAccountManager.isLoggedIn())
        // The refusal is dismissed before the next attempt, so shownDialog no longer finds it.
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        type(R.id.edtPassword, "Analytical-1843")
        activity.view<View>(R.id.btnLoginSignIn).performClick()
        until("signed in") { LibreAccountManager.isLoggedIn() }
        assertEquals("augusta@example.org", LibreAccountManager.getUserEmail())
        // A new phone's first sign-in goes on to the terms of use.
        until("the terms of use") { nav.currentDestination?.id == R.id.termsOfUseAcceptanceFragment }
    }

    @Test
    fun forgottenPasswordSendsTheResetForAKnownEmail() {
        start()
        registerAccount("ida@example.org", "Difference-1822")
        openLoginFromWelcome()
        activity.view<View>(R.id.btnForgotPassword).performClick()
        val ask = shownDialog()!!
        ask.findViewById<EditText>(R.id.edtForgotPasswordEmail)!!.setText("ida@example.org")
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait compares the message of whichever dialog is showing, so it passes only once the
        // reset confirmation has replaced the email prompt.
        until("the reset sent") { shownDialog()?.let { message(it) } == activity.getString(R.string.passwordResetSent) }
    }

    @Test
    fun getStartedConfirmsTheCountryAndGoesOnToTheTermsOfUse() {
        start()
        activity.view<View>(R.id.btnGetStartedNow).performClick()
        until("the country screen") { nav.currentDestination?.id == R.id.confirmCountryFragment }
        // The country name fills in after the screen opens, so it is waited for before the
        // comparison.
        until("the country shown") { activity.view<EditText>(R.id.edtCountryName).text.isNotEmpty() }
        assertEquals(UnitSettings.userName, activity.view<EditText>(R.id.edtCountryName).text.toString())
        activity.view<View>(R.id.btnConfirmCountry).performClick()
        until("the terms of use") { nav.currentDestination?.id == R.id.termsOfUseAcceptanceFragment }
    }

    @Test
    fun accountDeletionAsksThenTakesThePasswordAndDeletesTheAccountHereAndOnTheServer() {
        openAccountOptions("joan@example.org", "Bletchley-Park-1941")
        activity.view<View>(R.id.txtDeleteAccount).performClick()
        until("the deletion question") { nav.currentDestination?.id == R.id.deleteAccountFragment }
        activity.view<View>(R.id.btnDeleteAccountYes).performClick()
        until("the password screen") { nav.currentDestination?.id == R.id.deleteAccountPasswordFragment }
        // While the password field is still empty, Delete is disabled.
        assertFalse(activity.view<View>(R.id.btnDeleteAccount).isEnabled)

        type(R.id.edtDeleteAccountPassword, "Bletchley-Park-1941")
        activity.view<View>(R.id.btnDeleteAccount).performClick()
        until("the deletion confirmed") { shownDialog()?.let { message(it) } == activity.getString(R.string.deleteAccountSuccess) }
        // The deletion is checked on both sides: the server no longer has the account, and the app
        // keeps no profile and no token.
        assertNull(StandinServer.account("joan@example.org"))
        assertNull(LibreAccountManager.getUserProfile())
        assertTrue(ProfileSessionStore.getUserToken().isNullOrEmpty())
        // Confirming the success dialog takes the app back to the welcome screen.
        shownDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("the welcome screen") { nav.currentDestination?.id == R.id.welcomeFragment }
    }

    @Test
    fun signOutFromTheAccountOptionsEndsTheSessionAndLeavesTheAppWithoutAccount() {
        openAccountOptions("alan@example.org", "Turing-Machine-1936")
        // signUp in openAccountOptions left exactly one signed-in session on the server.
        assertEquals(1, StandinServer.account("alan@example.org")!!["signedInSessions"].asInt)
        assertTrue(activity.view<View>(R.id.txtSignOut).isShown)
        activity.view<View>(R.id.txtSignOut).performClick()
        until("the sign-out screen") { nav.currentDestination?.id == R.id.signOutFragment }
        activity.view<View>(R.id.btnSignOut).performClick()
        until("the signed-out notice") { shownDialog()?.let { message(it) } == activity.getString(R.string.signOutWarningSubText) }
        // Sign-out ends that session on the server, bringing the count back to 0.
        assertEquals(0, StandinServer.account("alan@example.org")!!["signedInSessions"].asInt)
        // Sign-out is offered where signing in is optional: the app goes on without an account.
        assertEquals("accountless", LibreAccountManager.getUserAccountMode())
        assertTrue(ProfileSessionStore.getUserToken().isNullOrEmpty())
        shownDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until("the welcome screen") { nav.currentDestination?.id == R.id.welcomeFragment }
    }
}
