package com.renlalio.trident.app.ui.agreements

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.norrenix.StartUpManager
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.AppHost
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.UsesStandinServer
import com.renlalio.trident.app.appConfigLoaded
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager.AgreementsStage
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel.PrivacyNoticeEvent
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel.TermsOfUseEvent
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.until
import featuregate.Libre3FeatureGate.AgreementsUpdateStep
import featuregate.Libre3FeatureGate
import com.renlalio.trident.app.view
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AgreementsFlowTest : UsesStandinServer() {
    private lateinit var activity: TridentMainActivity
    private lateinit var nav: NavController

    private fun press(id: Int) {
        until("the button ${activity.resources.getResourceEntryName(id)}") { activity.findViewById<View>(id)?.isEnabled == true }
        activity.view<View>(id).performClick()
    }

    private fun reach(destination: Int) = until(activity.resources.getResourceEntryName(destination)) { nav.currentDestination?.id == destination }

    /** A new user from the welcome screen through the country (after [onCountry]) to the terms of use. */
    private fun startToTermsOfUse(onCountry: () -> Unit = {}): ActivityController<TridentMainActivity> {
        // A phone has room for the documents; Robolectric's file system reports none free.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().filesDir, 1_000_000, 500_000, 500_000)
        // A fresh start: no session or start-up stage kept in memory from an earlier test.
        LibreAccountManager.setUserAccountMode(null)
        StartUpManager.INSTANCE.resetStartUpStage()
        AppHost.bindServices()
        val controller = Robolectric.buildActivity(TridentMainActivity::class.java).setup()
        activity = controller.get()
        appConfigLoaded()
        nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        reach(R.id.welcomeFragment)
        press(R.id.btnGetStartedNow)
        reach(R.id.confirmCountryFragment)
        onCountry()
        press(R.id.btnConfirmCountry)
        return controller
    }

    /** On to the privacy notice. */
    private fun startToPrivacyNotice() {
        startToTermsOfUse()
        acceptTermsOfUse()
    }

    private fun acceptTermsOfUse() {
        reach(R.id.termsOfUseAcceptanceFragment)
        // The box below the document shows only at its end; Accept without it asks in a dialog.
        press(R.id.btnAccept)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<CheckBox>(R.id.checkBox)!!.isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        reach(R.id.privacyNoticeAcceptanceFragment)
    }

    /** A new user through the notices to the create-an-account screen, whose Skip and the dialog's Continue lead to the phone warnings. */
    private fun skipAccount() {
        startToPrivacyNotice()
        press(R.id.btnAccept)
        reach(R.id.createAnAccountFragment)
        press(R.id.skipCreateAnAccountTextView)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        reach(R.id.phoneWarningsAcceptanceFragment)
    }

    @Test
    fun skippingTheAccountGoesOnWithoutOneToTheUnitTour() {
        skipAccount()
        press(R.id.btnPhoneWarningsNext)
        until("the unit tour") { nav.currentDestination?.parent?.id == R.id.unit_of_measure_graph }
        assertEquals("accountless", LibreAccountManager.getUserAccountMode())
    }

    @Test
    fun creatingAnAccountAfterAWithdrawnSkipLeadsToAccountCreation() {
        skipAccount()
        // Back from the phone warnings withdraws the skip.
        activity.onBackPressedDispatcher.onBackPressed()
        reach(R.id.createAnAccountFragment)
        press(R.id.btnCreateAnAccount)
        reach(R.id.researchAcceptanceFragment)
        press(R.id.btnOptIn)
        reach(R.id.phoneWarningsAcceptanceFragment)
        press(R.id.btnPhoneWarningsNext)
        reach(R.id.createNewAccountFragment)
    }

    @Test
    fun decliningThePrivacyNoticeReturnsToTheTermsOfUseAndAcceptingGoesOn() {
        startToPrivacyNotice()
        assertEquals(View.GONE, activity.view<View>(R.id.bottomAcceptanceBoxContainer).visibility)
        press(R.id.btnDecline)
        val declined = System.currentTimeMillis()
        reach(R.id.termsOfUseAcceptanceFragment)
        assertTrue(System.currentTimeMillis() - declined < 5000)
        acceptTermsOfUse()
        press(R.id.btnAccept)
        reach(R.id.createAnAccountFragment)
    }

    @Test
    fun theUpdatedTermsNoticeIsRecreatedWithItsScreen() {
        // The terms of use changed since the user agreed: their screen tells so in a dialog, which the fragment
        // manager makes again when the activity is recreated.
        try {
            val controller = startToTermsOfUse {
                Libre3FeatureGate.setEvent(AgreementsUpdateStep.NavigateTermsOfUseNotice)
                AgreementsManager.termsOfUseAgreementUpdate = true
            }
            fun notice() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
                .childFragmentManager.primaryNavigationFragment?.childFragmentManager?.findFragmentByTag("TERMS_OF_USE_DIALOG_TAG") as? DialogFragment
            reach(R.id.termsOfUseAcceptanceFragment)
            // The phone's web view tells when the document has loaded; Robolectric's loads nothing.
            until("the document requested") { shadowOf(activity.view<WebView>(R.id.webview)).lastLoadedUrl != null }
            activity.view<WebView>(R.id.webview).let { shadowOf(it).webViewClient.onPageFinished(it, shadowOf(it).lastLoadedUrl) }
            until("the updated terms' notice") { notice()?.dialog?.isShowing == true }
            activity = controller.recreate().get()
            until("the notice again") { notice()?.dialog?.isShowing == true }
            (notice()!!.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            until("the notice closed") { notice() == null }
        } finally {
            Libre3FeatureGate.setEvent(AgreementsUpdateStep.Idle)
            AgreementsManager.termsOfUseAgreementUpdate = false
        }
    }

    @Test
    fun newUserAcceptingInOrderGoesFromTermsToPrivacyToCreateAnAccount() {
        val viewModel = AgreementsViewModel()
        viewModel.acceptTermsOfUse()
        assertEquals(TermsOfUseEvent.TermsOfUsePrivacyRequired, viewModel.termsOfUseEvent.value)
        assertEquals(AgreementsStage.NavigatePrivacyNotice, AgreementsManager.getAgreementsStage())
        assertEquals(true, LibreAccountManager.termsOfUseNoticeAccepted)

        viewModel.acceptPrivacyNotice()
        assertEquals(PrivacyNoticeEvent.PrivacyNoticeCreateAccount, viewModel.privacyNoticeEvent.value)
        assertEquals(AgreementsStage.NavigateCreateAnAccount, AgreementsManager.getAgreementsStage())
        assertEquals(true, AgreementsManager.getHasAcceptedPrivacyNotice())
    }

    @Test
    fun decliningTheTermsRecordsNoAcceptanceAndDoesNotMoveOn() {
        val viewModel = AgreementsViewModel()
        LibreAccountManager.setTermsOfUseNoticeAccepted(null)
        AgreementsManager.setAgreementsStage(AgreementsStage.NavigateTermsOfUseNotice)
        viewModel.declineTermsOfUse()
        val deadline = System.currentTimeMillis() + 5000
        while (viewModel.termsOfUseEvent.value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(TermsOfUseEvent.TermsOfUseCountryConfirmation, viewModel.termsOfUseEvent.value)
        assertEquals(StartUpManager.StartUpStage.NavigateAccount, StartUpManager.INSTANCE.startUpStage)
        assertNotEquals(true, LibreAccountManager.termsOfUseNoticeAccepted)
        assertNotEquals(AgreementsStage.NavigatePrivacyNotice, AgreementsManager.getAgreementsStage())
    }
}
