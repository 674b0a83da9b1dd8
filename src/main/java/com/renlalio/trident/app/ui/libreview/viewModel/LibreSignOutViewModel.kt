/*
 * Signs the user out by collecting SignOutHandler's flow and relaying each state it emits to
 * observers of signOutEvent. Whether the handler reports success or error, the same local reset
 * runs first. That reset moves the navigation stages, sets the account mode, clears the tour cache
 * and HIPAA acceptance, saves the account id and drops the user token. Observers therefore see a
 * locally signed-out app in both cases.
 */
package com.renlalio.trident.app.ui.libreview.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.SignOutHandler

import app.norrenix.StartUpManager
import app.tour.TourStageStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LibreSignOutViewModel : ViewModel() {
    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE
    private val signOutHandler by lazy { SignOutHandler(serviceDirectory) }
    val signOutEvent = LiveEvent<SignOutState>()
    private val libreAccountManager = LibreAccountManager
    private val startUpManager = StartUpManager.INSTANCE

    private val tridentMainActivityManager = TridentMainActivityManager
    /**
     * This is called from both the Error and Success branches, on the main thread where onEach
     * runs.
     */
    private fun signOutLocally() {
        tridentMainActivityManager.setTridentMainActivityStage(TridentMainActivityManager.TridentMainActivityStage.NavigateHome)

        startUpManager.startUpStage = StartUpManager.StartUpStage.NavigateSensorResults
        libreAccountManager.updateReceiverId(false)

        // When sign-in is optional, the user drops into accountless mode with its onboarding steps
        // marked complete; otherwise the mode records a signed-out account user.
        if (libreAccountManager.isSignInOptional) {
            libreAccountManager.setUserAccountMode("accountless")
            libreAccountManager.setAccountlessUserCompletedUnitsOfMeasure(true)
            libreAccountManager.setAccountlessUserCompletedGlucoseReading(true)
            libreAccountManager.setAccountlessUserCompletedAlarmsTutorial(true)
        } else {
            libreAccountManager.setUserAccountMode("accountUser_SignedOut")
        }

        TourStageStore.INSTANCE.setAlarmsTourManagerStageCache(null)

        Bootstrapper.agreementsManager.storeHipaaAccepted(false)

        // Must run before the user token is cleared on the next statement, or the saved value is lost.
        // commit() writes synchronously on the calling thread, here the main dispatcher.
        Bootstrapper.sharedPreferences.edit().putString("LAST_USER_LOGIN_ACCOUNT_ID", libreAccountManager.accountId?: "").commit()

        libreAccountManager.setUserToken(null)

    }

    /**
     * This lets the view know in advance which of the two branches in signOutLocally will apply.
     */
    fun isSignInOptional():Boolean {
       return libreAccountManager.isSignInOptional
    }
    fun signOutRequest() {
        // flowOn moves only the upstream handler work to IO. onEach runs in viewModelScope on the
        // main dispatcher, so value is set directly rather than posted. Each call starts a new
        // collection.
        signOutHandler.signOut()
            .flowOn(Dispatchers.IO)
            .onEach {
                when(it) {
                    SignOutHandler.SignOutState.Loading -> {
                        signOutEvent.value = SignOutState.Loading
                    }
                    is SignOutHandler.SignOutState.Error -> {
                       // A failed sign-out still clears local state, so the user ends up signed
                       // out locally either way.
                       signOutLocally()
                        signOutEvent.value = SignOutState.Error
                    }

                    is SignOutHandler.SignOutState.Success -> {
                        signOutLocally()
                        signOutEvent.value = SignOutState.Success
                    }

                }
            }
            .launchIn(viewModelScope)
    }

    sealed class SignOutState {
        object Loading: SignOutState()
        object Error: SignOutState()

        object Success: SignOutState()
    }
}
