/*
 * Runs a password update through PasswordUpdateHandler and republishes each result it emits as a
 * one-shot ChangePasswordEvent. The handler's flow is collected in viewModelScope, so collection
 * stops when the ViewModel is cleared. Every result is posted to a LiveEvent, and screens see it
 * only through the read-only changePasswordLiveData.
 */
package com.renlalio.trident.app.ui.settings.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.libreview.data.PasswordUpdateHandler
import com.renlalio.trident.app.ui.libreview.data.PasswordUpdateHandler.PasswordUpdateResult
import com.renlalio.trident.app.ui.libreview.data.form.PasswordUpdateForm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class ChangePasswordViewModel : ViewModel() {

    private val serviceDirectory = ServiceDirectory.INSTANCE
    /**
     * Created on the first updatePassword call and reused by later calls on the same ViewModel.
     */
    private val passwordUpdateHandler by lazy { PasswordUpdateHandler(serviceDirectory) }
    /**
     * Written with postValue, so results can be posted from any thread; it is exposed only as
     * LiveData below, so observers cannot post to it.
     */
    private val changePasswordLiveEvent = LiveEvent<ChangePasswordEvent>()

    val changePasswordLiveData: LiveData<ChangePasswordEvent>
            get() = changePasswordLiveEvent

    /**
     * Each call starts its own collection, so two quick calls run side by side and both post their
     * events.
     */
    fun updatePassword(passwordUpdateForm: PasswordUpdateForm) {
        // flowOn applies only upstream: the handler's work runs on IO, while onEach runs on
        // viewModelScope's dispatcher.
        passwordUpdateHandler.updatePassword(passwordUpdateForm)
            .flowOn(Dispatchers.IO)
            .onEach { result ->
                when (result) {
                    PasswordUpdateResult.Loading -> {
                        changePasswordLiveEvent.postValue(ChangePasswordEvent.Success)
                    }
                    is PasswordUpdateResult.ErrorResult -> {
                        changePasswordLiveEvent.postValue(ChangePasswordEvent.Error(result.errorMessage, result.errorCode))
                    }
                    is PasswordUpdateResult.PasswordChanged -> {
                        changePasswordLiveEvent.postValue(ChangePasswordEvent.Done())
                    }
                    // This result posts nothing, so observers get no event for it.
                    PasswordUpdateResult.AuthenticationSucceeded -> {}
                }


            }
            .launchIn(viewModelScope)
    }

    sealed class ChangePasswordEvent {
        object Success : ChangePasswordEvent()
        class Error(val errorMessage: String, private val errorCode: Int) : ChangePasswordEvent()
        class Done : ChangePasswordEvent()
    }

}
