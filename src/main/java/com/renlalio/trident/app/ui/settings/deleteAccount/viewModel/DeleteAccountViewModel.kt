/*
 * Runs account deletion with a password and reports its progress to the UI. btnDeleteAccountClick
 * collects the handler's result flow in viewModelScope and maps each handler result to this
 * class's own DeleteAccountResult. Each result is posted to deleteAccountEvent as a new
 * SingleUseEvent. On success, the local account settings, agreement flags, account mode, user
 * token and alarms tour cache are all reset before Success is posted. The constructor's defaults
 * come from Bootstrapper, so the class can be built with no arguments or with other instances
 * passed in.
 */
package com.renlalio.trident.app.ui.settings.deleteAccount.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.libreview.data.DeleteAccountHandler
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.LibreViewSettings
import app.tour.TourStageStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DeleteAccountViewModel(
  private val libreAccountManager: LibreViewSettings = Bootstrapper.libreAccountManager,
  private val deleteAccountHandler: DeleteAccountHandler = Bootstrapper.deleteAccountHandler,
  private val agreementsManager: AgreementsManager = Bootstrapper.agreementsManager,
) : ViewModel() {

  // LiveData to hold delete-account result
  private val _deleteAccountEvent = MutableLiveData<SingleUseEvent<DeleteAccountResult>>()
  /**
   * Observers get a read-only LiveData, so only this class can post results.
   */
  val deleteAccountEvent: LiveData<SingleUseEvent<DeleteAccountResult>> get() = _deleteAccountEvent

  /**
   * Each call starts a new collection. It is cancelled when the ViewModel is cleared, and repeated
   * calls run side by side.
   */
  fun btnDeleteAccountClick(password: String) {
    // flowOn moves only the upstream handler work to IO. onEach runs on viewModelScope's main
    // dispatcher, which is why setValue, which must run on the main thread, is allowed here.
    deleteAccountHandler.deleteAccount(password).flowOn(Dispatchers.IO).onEach { result ->
      when (result) {
        is DeleteAccountHandler.DeleteAccountResult.Error -> {
          // The handler's error message and code are carried over unchanged into Failure for the
          // UI to show.
          _deleteAccountEvent.setValue(SingleUseEvent(DeleteAccountResult.Failure(result.errorMessage, result.errorCode)))
        }

        is DeleteAccountHandler.DeleteAccountResult.Loading -> {
          _deleteAccountEvent.setValue(SingleUseEvent(DeleteAccountResult.Loading))
        }

        is DeleteAccountHandler.DeleteAccountResult.Success -> {

          // Local account flags, agreement state, session and user token are all reset before Success
          // is posted, so an observer reacting to Success already sees the cleared state.
          libreAccountManager.updateReceiverId(false)
          // The stored email is cleared by setting it to an empty string, not to null.
          libreAccountManager.setUserEmailId("")
          libreAccountManager.setUserAcceptedAgreements(false)
          libreAccountManager.setSignInUserCompletedUnitsOfMeasure(false)
          libreAccountManager.setSignInUserCompletedGlucoseReading(false)
          libreAccountManager.setSignInUserCompletedAlarmsTutorial(false)
          libreAccountManager.setAccountlessUserCompletedUnitsOfMeasure(false)
          libreAccountManager.setAccountlessUserCompletedGlucoseReading(false)
          libreAccountManager.setAccountlessUserCompletedAlarmsTutorial(false)

          // Clearing the agreement info and all three update flags means no earlier agreement
          // state carries over to the next account.
          agreementsManager.privacyNoticeAgreementInfo = null
          agreementsManager.phoneWarningsUpdate = false
          agreementsManager.termsOfUseAgreementUpdate = false
          agreementsManager.privacyNoticeAgreementUpdate = false

          libreAccountManager.setUserAccountMode("")
          // The static last-mode reset also applies beyond this instance, because it is called on
          // the class rather than on the injected settings.
          LibreAccountManager.resetLastUserAccountMode()
          libreAccountManager.setUserToken(null)
          TourStageStore.INSTANCE.setAlarmsTourManagerStageCache(null)

          _deleteAccountEvent.setValue(SingleUseEvent(DeleteAccountResult.Success))
        }
      }
    }.launchIn(viewModelScope)
  }

  /**
   * The UI sees only these three outcomes, kept apart from the handler's own result type.
   */
  sealed class DeleteAccountResult {
    object Success : DeleteAccountResult()
    object Loading : DeleteAccountResult()
    class Failure(val errorMessage: String, val errorCode: Int) : DeleteAccountResult()
  }
}
