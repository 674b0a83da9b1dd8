package com.renlalio.trident.app.ui.agreements

import android.os.Looper
import app.norrenix.StartUpManager
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager.AgreementsStage
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel.PrivacyNoticeEvent
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel.TermsOfUseEvent
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TridentMainApplication::class)
class AgreementsFlowTest {

    @Test
    fun newUserAcceptingInOrderGoesFromTermsToPrivacyToCreateAnAccount() {
        val viewModel = AgreementsViewModel()
        viewModel.acceptTermsOfUse()
        assertEquals(TermsOfUseEvent.TermsOfUsePrivacyRequired, viewModel.termsOfUseEvent.value)
        assertEquals(AgreementsStage.NavigatePrivacyNotice, AgreementsManager.getAgreementsStage())
        assertEquals(true, LibreAccountManager.urgentAlertLevel)

        viewModel.acceptPrivacyNotice()
        assertEquals(PrivacyNoticeEvent.PrivacyNoticeCreateAccount, viewModel.privacyNoticeEvent.value)
        assertEquals(AgreementsStage.NavigateCreateAnAccount, AgreementsManager.getAgreementsStage())
        assertEquals(true, AgreementsManager.getHasAcceptedPrivacyNotice())
    }

    @Test
    fun decliningTheTermsRecordsNoAcceptanceAndDoesNotMoveOn() {
        val viewModel = AgreementsViewModel()
        LibreAccountManager.setPreferredTimeFormat(null)
        AgreementsManager.setAgreementsStage(AgreementsStage.NavigateTermsOfUseNotice)
        viewModel.declineTermsOfUse()
        val deadline = System.currentTimeMillis() + 5000
        while (viewModel.termsOfUseEvent.value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(TermsOfUseEvent.TermsOfUseCountryConfirmation, viewModel.termsOfUseEvent.value)
        assertEquals(StartUpManager.StartUpStage.NavigateAccount, StartUpManager.INSTANCE.startUpStage)
        assertNotEquals(true, LibreAccountManager.urgentAlertLevel)
        assertNotEquals(AgreementsStage.NavigatePrivacyNotice, AgreementsManager.getAgreementsStage())
    }
}
