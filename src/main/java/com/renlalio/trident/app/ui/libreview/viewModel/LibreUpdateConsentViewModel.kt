/*
 * Sends a consent update of the given type through UpdateConsentHandler and maps each state its
 * flow emits onto this view model's own ConsentState, exposed read-only as consentEvents. The
 * handler's flow runs upstream on the IO dispatcher, while mapping and publishing run in
 * viewModelScope. Error carries the handler's message across, and Success carries its integer
 * result.
 */
package com.renlalio.trident.app.ui.libreview.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.libreview.data.UpdateConsentHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class LibreUpdateConsentViewModel : ViewModel() {
    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE
    private val consentHandler by lazy { UpdateConsentHandler(serviceDirectory) }
    private val isConsentEvent = LiveEvent<ConsentState>()
    val consentEvents: LiveData<ConsentState>
        get() = isConsentEvent

    /**
     * Each call launches a separate collection in viewModelScope, so concurrent calls can
     * interleave their states on the same LiveEvent. All of them are cancelled when the view model
     * is cleared.
     */
    fun updateConsentRequest(consentType: String) {
        consentHandler.consent(consentType)
            .flowOn(Dispatchers.IO)
            .onEach {
                when(it) {
                    UpdateConsentHandler.ConsentState.Loading -> {
                        isConsentEvent.value = ConsentState.Loading
                    }
                    is UpdateConsentHandler.ConsentState.Error -> {
                        isConsentEvent.value = ConsentState.Error(it.errorMessage)
                    }

                    is UpdateConsentHandler.ConsentState.Success -> {
                        isConsentEvent.value = ConsentState.Success(it.consentSuccess)
                    }

                }
            }
            .launchIn(viewModelScope)
    }

    sealed class ConsentState {
        object Loading: ConsentState()
        class Error(val errorMessage:String): ConsentState()
        /**
         * consentSuccess is private, so observers can recognise Success only by its type, not read
         * the value.
         */
        class Success(private val consentSuccess:Int): ConsentState()
    }
}
