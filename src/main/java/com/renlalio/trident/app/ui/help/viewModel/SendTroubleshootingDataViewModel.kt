/*
 * Keeps three separate LiveData streams, one each for the event-log screen, the opt-in screen and
 * the send screen. The event list is cached: requestEventLogData reads it and loadEventLog
 * publishes it, so the log stays empty until both have run in that order. The troubleshooting
 * click posts OptInRequired. The opt-in screen then steps between the privacy notice and the data
 * form. The send form checks both codes with isValid before sendTroubleshootingData queues the
 * upload and posts the return to the event log.
 */
package com.renlalio.trident.app.ui.help.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.glucose2.EventLogEntry
import com.renlalio.trident.app.database.managers.AppEventManager
import com.renlalio.trident.app.services.sendTroubleshootingDataService.SendTroubleshootingDataService
import model.TroubleshootingDataRequest

/**
 * The event log and the sending of troubleshooting data: the log lists the stored app and sensor events; sending
 * goes through the opt-in screen, then queues the upload under the support case the user gives.
 */
class SendTroubleshootingDataViewModel(application: Application) : AndroidViewModel(application) {
    sealed class ViewState {
        class EventsLoaded(val events: List<EventLogEntry>) : ViewState()
        object OptInRequired : ViewState()
        class UploadResponse(val response: String) : ViewState()
    }

    sealed class TroubleshootingOptInUiState {
        object ShowPrivacyNotice : TroubleshootingOptInUiState()
        object ShowTroubleshootingData : TroubleshootingOptInUiState()
    }

    sealed class TroubleshootingDataUiState {
        class ShowErrorState(val message: String) : TroubleshootingDataUiState()
        object NavigateBackState : TroubleshootingDataUiState()
        object NavigateToEventLogState : TroubleshootingDataUiState()
    }

    private val _eventLogUiState = MutableLiveData<ViewState>()
    val eventLogUiState: LiveData<ViewState> get() = _eventLogUiState
    /**
     * Null means no choice yet; LiveData hands a new observer its last value, so clearing it keeps
     * an earlier choice from being replayed.
     */
    private val optInUiState = MutableLiveData<TroubleshootingOptInUiState?>()
    private val _uiState = MutableLiveData<TroubleshootingDataUiState?>()
    /**
     * Without this name the property's getter would be getUiState() on the JVM, clashing with the
     * getUiState() function below that returns the opt-in state.
     */
    @get:JvmName("getTroubleshootingDataUiState")
    val uiState: LiveData<TroubleshootingDataUiState?> get() = _uiState
    private var events: List<EventLogEntry> = emptyList()

    /** Reads the event log from the database again. */
    fun requestEventLogData() {
        // Only the cache changes here; observers see the new list after loadEventLog.
        events = AppEventManager.eventLogEntries
    }

    fun loadEventLog() {
        _eventLogUiState.value = ViewState.EventsLoaded(events)
    }

    fun onTroubleshootingDataClick() {
        _eventLogUiState.value = ViewState.OptInRequired
    }

    fun getUiState(): LiveData<TroubleshootingOptInUiState?> = optInUiState

    fun loadUiState() {
        optInUiState.value = null
    }

    fun onAcceptClicked() {
        optInUiState.value = TroubleshootingOptInUiState.ShowTroubleshootingData
    }

    fun onPrivacyNoticeClicked() {
        optInUiState.value = TroubleshootingOptInUiState.ShowPrivacyNotice
    }

    /** The case number and the access code are eight characters each. */
    fun isValid(caseNumber: String, accessCode: String) = caseNumber.length == CODE_LENGTH && accessCode.length == CODE_LENGTH

    /** The send screen opens afresh: a state left from an earlier send is not handled again. */
    fun start() {
        _uiState.value = null
    }

    fun showError(message: String) {
        _uiState.value = TroubleshootingDataUiState.ShowErrorState(message)
    }

    fun sendTroubleshootingData(request: TroubleshootingDataRequest) {
        SendTroubleshootingDataService.uploadData(getApplication(), request.accessCode, request.caseNumber, this)
        // Posted as soon as uploadData returns, without waiting for any upload result.
        _uiState.value = TroubleshootingDataUiState.NavigateToEventLogState
    }

    private companion object {
        /**
         * An 8-character case number with a 7-character access code makes isValid false.
         */
        const val CODE_LENGTH = 8
    }
}
