/*
 * Tests the partner-app exchange and the connected apps screen, from a main activity with or
 * without a signed-in account. startSignedIn creates and signs in an account through
 * LibreAccountSignupViewModel. partnerRequest plays the partner app: it broadcasts a request to
 * MessageReceiver, finds the reply broadcast to the partner package, and reads the answer from
 * MessagingContentProvider as that package. The partner is made known by installing its package
 * with a signature and registering the same signature in RecipientRegistry. The answer is Base64
 * text that decrypts, with the request's IV, to JSON holding the account's email and token.
 */
package com.renlalio.trident.app.ui.connectedapps

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.EditText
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
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.Libre3SKBCryptoLib
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.ui.libreview.data.form.AdultRegistrationForm
import com.renlalio.trident.app.ui.libreview.data.form.NameAndBirthdateForm
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountSignupViewModel
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountSignupViewModel.AdultRegistrationEvent
import com.renlalio.trident.app.until
import com.renlalio.trident.app.view
import com.torvodor.librect.provider.MessagingContentProvider
import com.torvodor.librect.receiver.MessageReceiver
import messaging.RecipientRecord
import messaging.RecipientRegistry
import org.joda.time.LocalDate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog

/** A partner app's credential request to the message receiver, answered through the provider. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
// An account signed in stays in the process's store: the test without one runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ConnectedAppsTest : UsesStandinServer() {
    companion object {
        /**
         * The same package name serves as the request's sender, the installed package, the
         * registry entry and the reply's target.
         */
        private const val PARTNER = "org.example.partner"
    }

    private lateinit var activity: TridentMainActivity
    private lateinit var nav: NavController

    /** The main activity with a signed-in account born on [birthDate]. */
    private fun startSignedIn(email: String, password: String, birthDate: LocalDate) {
        // Signs out any account left by an earlier test, so the sign-up below starts from no
        // session.
        if (LibreAccountManager.isLoggedIn()) LibreAccountManager.signOut()
        StartUpManager.INSTANCE.resetStartUpStage()
        AppHost.bindServices()
        activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        appConfigLoaded()
        nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val signup = LibreAccountSignupViewModel()
        // The name and birth date are submitted first, then the adult form. The birth date is the
        // value the tests vary.
        signup.onNameAndBirthdateSubmit(NameAndBirthdateForm("Ada", "Lovelace", birthDate, false, null))
        signup.btnCreateAdultAccountClick(AdultRegistrationForm(email, password, false))
        until("the account signed in") {
            signup.adultRegistrationEvents.value?.peekContent() == AdultRegistrationEvent.AdultRegistrationSuccessEvent
        }
        assertTrue(LibreAccountManager.isLoggedIn())
    }

    /** What the partner app reads from the provider after asking the receiver, as the partner. */
    private fun partnerRequest(iv: ByteArray): String {
        val app = RuntimeEnvironment.getApplication()
        // Clears earlier broadcasts, so single() below finds only the reply to this request.
        shadowOf(app).clearBroadcastIntents()
        // Addressed straight to MessageReceiver, with the partner's name, the IV and request id
        // r1.
        app.sendBroadcast(Intent().setComponent(ComponentName(app, MessageReceiver::class.java))
            .putExtra("sender_name", PARTNER).putExtra("IV", iv).putExtra("request_id", "r1"))
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one broadcast must go to the partner's package, and its request id must echo r1.
        val reply = shadowOf(app).broadcastIntents.single { it.component?.packageName == PARTNER }
        assertEquals("r1", reply.getStringExtra("request_id"))
        // The reply's data URI names both the provider authority to set up and the row to query.
        val provider = Robolectric.setupContentProvider(MessagingContentProvider::class.java, reply.data!!.authority)
        // Makes the provider see the partner's package as the caller.
        shadowOf(provider).setCallingPackage(PARTNER)
        provider.query(reply.data!!, null, null, null, null)!!.use {
            it.moveToFirst()
            // The answer is the first column of the first row.
            return it.getString(0)
        }
    }

    @Test
    fun aPartnersRequestIsAnsweredWithTheSignedInAccountAndWithNothingWhenSignedOut() {
        startSignedIn("partner-user@example.org", "Partner-Pass-1", LocalDate(1980, 1, 2))
        // Signature bytes 1, 2, 3, 4 go into the installed package's signing info and,
        // Base64-encoded without line breaks, into the registry record, so the two match.
        val signature = Signature(byteArrayOf(1, 2, 3, 4))
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = PARTNER
            signingInfo = SigningInfo()
            shadowOf(signingInfo).setSignatures(arrayOf(signature))
        })
        RecipientRegistry.register(RecipientRecord(PARTNER, Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP), "", "$PARTNER.Receiver"))

        // A 16-byte IV holding the values 0 to 15. The same bytes decrypt the answer below.
        val iv = ByteArray(16) { it.toByte() }
        val answer = partnerRequest(iv)
        // The answer is Base64-decoded, decrypted with the IV, and then parsed as JSON.
        val json = JSONObject(String(Libre3SKBCryptoLib().northstarDecrypt(iv, Base64.decode(answer, Base64.DEFAULT))))
        assertEquals("partner-user@example.org", json.getString("email"))
        assertEquals(LibreAccountManager.accountLoginInfo?.userToken, json.getString("token"))

        // Signed out as the sign-out screen does it.
        LibreAccountManager.signOut()
        // The session store's token is cleared as well; after both are cleared, the provider
        // answers with an empty string.
        ProfileSessionStore.setUserToken(null)
        assertEquals("", partnerRequest(iv))
    }

    /**
     * Runs first in name order, since N precedes P in aNewUser and aPartners, so no test has
     * signed in before it.
     */
    @Test
    fun aNewUserWithoutAnAccountOpensConnectedAppsFromTheDrawerWithNoBirthDateToCheck() {
        AppHost.bindServices()
        activity = Robolectric.buildActivity(TridentMainActivity::class.java).setup().get()
        appConfigLoaded()
        nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // Opens the screen as a drawer tap would, through the menu's action.
        activity.view<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.connectedAppsFragment, 0)
        until("the connected apps screen") { nav.currentDestination?.id == R.id.connectedAppsFragment }
        // Runs the queued tasks after arriving and checks the destination again: with no account,
        // nothing leads away to a password check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.connectedAppsFragment, nav.currentDestination?.id)
    }

    @Test
    fun theRightParentPasswordOpensTheConnectedAppsPageAndAWrongOneIsRefused() {
        // A minor's account: connected apps ask for the parent's password, the account's own.
        startSignedIn("young-user@example.org", "Parent-Pass-12", LocalDate.now().minusYears(10))
        activity.view<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.connectedAppsFragment, 0)
        until("the parent password screen") { nav.currentDestination?.id == R.id.parentPasswordFragment }

        activity.view<EditText>(R.id.password).setText("Wrong-Pass-12")
        activity.view<View>(R.id.submitBtn).performClick()
        // The refusal shows as a dialog, and the destination stays on the password screen.
        until("the refusal") { ShadowDialog.getShownDialogs().any { it.isShowing } }
        assertEquals(R.id.parentPasswordFragment, nav.currentDestination?.id)
        // Dismisses the refusal before the second attempt.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }

        activity.view<EditText>(R.id.password).setText("Parent-Pass-12")
        activity.view<View>(R.id.submitBtn).performClick()
        // Waits for both the destination and a loaded URL, since the page loads after the screen
        // opens.
        until("the connected apps page") {
            nav.currentDestination?.id == R.id.connectedAppsFragment &&
                activity.findViewById<WebView>(R.id.abbottWebView)?.let { shadowOf(it).lastLoadedUrl } != null
        }
        // The page is the share/ path under StandinServer.baseUrl.
        assertEquals(StandinServer.baseUrl + "share/", shadowOf(activity.view<WebView>(R.id.abbottWebView)).lastLoadedUrl)
    }
}
