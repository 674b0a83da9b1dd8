/*
 * Drives account sign-in end to end against the server that UsesStandinServer provides. A new
 * account is created through the sign-up view models and then signed out. A login with the wrong
 * password must produce an error event and leave the user signed out. A login with the right
 * password must reach the signed-in state. Between steps, the account manager's logged-in flag is
 * the shared state the test checks.
 */
package com.renlalio.trident.app.ui.libreview

import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.awaitValue
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfigSetup
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountLoginViewModel
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountLoginViewModel.LoginEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AccountSignInTest : UsesStandinServer() {
    @Test
    fun signUpThenLogInReachesTheSignedInStateAndAWrongPasswordIsRefused() {
        // The start loads the configuration from the labeling server, which names the account server (the
        // load ends in WorkManager, which tests don't start).
        runCatching { runBlocking { AppConfigSetup.loadConfig(RuntimeEnvironment.getApplication(), false) } }

        signUp("ada@example.org", "Secret-123")

        // Sign-up leaves the account signed in, so signing out first makes the later isLoggedIn
        // checks depend on the login view model alone.
        LibreAccountManager.signOut()
        assertFalse(LibreAccountManager.isLoggedIn())
        val login = LibreAccountLoginViewModel()
        // One view model serves both attempts, and each wait gives awaitValue a predicate for the
        // event it expects, so the earlier refusal is not taken as the second answer.
        login.btnLoginClick(LoginForm("ada@example.org", "not-the-password", false, false))
        val refused = awaitValue(login.getLoginEvents()) { it is LoginEvent.LoginErrorEvent }
        assertTrue(refused is LoginEvent.LoginErrorEvent)
        assertFalse(LibreAccountManager.isLoggedIn())

        login.btnLoginClick(LoginForm("ada@example.org", "Secret-123", false, false))
        assertEquals(LoginEvent.SignedInState, awaitValue(login.getLoginEvents()) { it == LoginEvent.SignedInState })
        assertTrue(LibreAccountManager.isLoggedIn())
    }
}
