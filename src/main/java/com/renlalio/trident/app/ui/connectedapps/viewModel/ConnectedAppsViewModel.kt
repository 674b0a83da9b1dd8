package com.renlalio.trident.app.ui.connectedapps.viewModel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.core.appConfig.SystemConfiguration
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraApiUtil
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.connectedapps.data.PasswordValidationHandler
import com.renlalio.trident.app.ui.libreview.data.AccountProfilePayload
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.MinorAccountHandler
import com.renlalio.trident.app.ui.libreview.data.PasswordRecoverHandler
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.norrenix.StartUpManager

class ConnectedAppsViewModel : ViewModel() {
    // －－ INTERNAL VALUES AND CLASSES －－－－－－－－－－－－－－－－－－－－－

    sealed class ConnectedAppsUiState {
        /** Idle state when navigated to this screen. */
        object Idle: ConnectedAppsUiState()

        /** User has access to the section and can proceed. */
        object Proceed: ConnectedAppsUiState()

        /** Share URL ready to be opened with the given headers. */
        class Redirect(val url: String, var headers: Map<String, String>): ConnectedAppsUiState()

        /**
         * Fallback error
         *
         * @property errorMsg Error message
         */
        class Error(val errorMsg: String): ConnectedAppsUiState()
    }

    /**
     * Both password recovery and parent password validation write to this one event, so whichever
     * flow emits last sets the visible state.
     */
    sealed class ParentPasswordUiState {
        /** Idle state waiting for action from user. */
        object Idle: ParentPasswordUiState()

        /** Password entered is being validated. */
        object Validating: ParentPasswordUiState()

        /** Password successfully validated. */
        object Success: ParentPasswordUiState()

        /** A message to show the user, e.g. a validation error. */
        class Error(val msg: String): ParentPasswordUiState()

        /** Loading an operation. */
        object Loading: ParentPasswordUiState()
    }

    sealed class MinorCheckState {
        /**
         * Set from MinorAccountHandler's Known result.
         */
        class Result(val isMinor: Boolean): MinorCheckState()

        /** Loading state when processing minor status. */
        object Loading: MinorCheckState()

        /** Generic failure state when validating if a user is a minor. */
        class Failure(val errorMessage: String): MinorCheckState()
    }


    // －－ MEMBERS，AND CONSTRUCTOR－－－－－－－－－－－－－－－－－－－－－－－－

    private val serviceDirectory: ServiceDirectory
    /**
     * Lazy is needed because property initializers and init blocks run in declaration order, so an
     * eager initializer here would read serviceDirectory before the init block assigns it.
     */
    private val minorAccountHandler: MinorAccountHandler by lazy {
        MinorAccountHandler(serviceDirectory)
    }
    private val passwordValidationHandler: PasswordValidationHandler
    private val passwordRecoverHandler: PasswordRecoverHandler
    private val libreAccountManager: LibreAccountManager

    /**
     * These backing events stay private and are exposed only as LiveData, so callers cannot set
     * values.
     */
    private val connectedAppsUiLiveEvent: LiveEvent<ConnectedAppsUiState>
    private val parentPasswordUiLiveEvent: LiveEvent<ParentPasswordUiState>
    private val isMinorUiLiveEvent: LiveEvent<MinorCheckState>


    init {
        serviceDirectory = ServiceDirectory.INSTANCE
        libreAccountManager = LibreAccountManager
        passwordValidationHandler = PasswordValidationHandler(serviceDirectory)
        passwordRecoverHandler = PasswordRecoverHandler(serviceDirectory)
        connectedAppsUiLiveEvent = LiveEvent()
        parentPasswordUiLiveEvent = LiveEvent()
        isMinorUiLiveEvent = LiveEvent()
    }


    // －－ PUBLIC API　－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－

    /**
     * Checks if the user is a minor by using their date-of-birth.
     * Emits a [MinorCheckState] state.
     *
     * @param dateOfBirth User's birthday.
     */
    fun checkIfUserIsMinor(dateOfBirth: String) {
        // flowOn only moves the upstream handler work to IO. onEach runs in viewModelScope's
        // dispatcher, so LiveData values are set on the main thread.
        minorAccountHandler.checkIfMinor(dateOfBirth)
            .flowOn(Dispatchers.IO)
            .onEach { state ->
                when (state) {
                    MinorAccountHandler.MinorCheckResult.Loading -> {
                        isMinorUiLiveEvent.value = MinorCheckState.Loading
                    }

                    is MinorAccountHandler.MinorCheckResult.Error -> {
                        isMinorUiLiveEvent.value =
                            MinorCheckState.Failure(state.errorMessage)
                    }

                    is MinorAccountHandler.MinorCheckResult.Known -> {
                        isMinorUiLiveEvent.value = MinorCheckState.Result(state.isMinor)
                    }

                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Emits [ConnectedAppsUiState.Proceed] if the user has access, otherwise
     * loads the share URL.
     *
     * @param hasAccess Whether user has access to this section.
     */
    fun onAccessChecked(hasAccess: Boolean) {
        if (hasAccess) {
            // No request is made when access is already granted.
            connectedAppsUiLiveEvent.value = ConnectedAppsUiState.Proceed
        } else {
            loadShareUrl()
        }
    }

    fun getLibreAccount(): AccountProfilePayload? {
        return libreAccountManager.accountLoginInfo
    }

    /**
     * Retrieves/provides the share URL to be used.
     * If the system configuration is missing then an error is emitted.
     */
    private fun loadShareUrl() {
        // The elvis branch runs only when systemConfiguration is null, because publishShareUrl
        // returns Unit rather than null.
        StartUpManager.INSTANCE.systemConfiguration
            ?.let { configuration -> publishShareUrl(configuration) }
            ?: run {
                connectedAppsUiLiveEvent.value =
                    ConnectedAppsUiState.Error("Error Loading Page: Empty Labeling data")
            }
    }

    /**
     * Emits a redirect to the share URL with the Numera API headers, or null
     * if there is no share URL.
     */
    private fun publishShareUrl(configuration: SystemConfiguration) {
        val headers = NumeraApiUtil.numeraApiHeaders
        // The run branch runs only when newYuShareUrl is null, since the let lambda ends in an
        // assignment and yields Unit. Observers must then handle a null value.
        configuration.newYuShareUrl?.let { url ->
            connectedAppsUiLiveEvent
                .value = ConnectedAppsUiState.Redirect(url, headers)
        } ?: run { connectedAppsUiLiveEvent.value = null }
    }

    /** Retrieves the current state for the ConnectedApps screen. */
    val connectedAppsUiState: LiveData<ConnectedAppsUiState>
        get() = connectedAppsUiLiveEvent

    /** Retrieves the current state regarding the minor state. */
    val minorCheckState: LiveData<MinorCheckState>
        get() = isMinorUiLiveEvent

    /** Requests a password recovery e-mail for the given address. */
    fun sendPasswordRecoveryEmail(recoverEmail: String) {
        // Each call starts a new collection in viewModelScope. Earlier collections keep running
        // until they complete or the ViewModel is cleared.
        passwordRecoverHandler.reset(recoverEmail)
            .flowOn(Dispatchers.IO)
            .onEach { response ->
                when (response) {
                    PasswordRecoverHandler.ResetResult.Pending -> {
                        parentPasswordUiLiveEvent.value =
                            ParentPasswordUiState.Loading
                    }

                    is PasswordRecoverHandler.ResetResult.Error -> {
                        parentPasswordUiLiveEvent.value =
                            ParentPasswordUiState.Error(response.errorMessage)
                        val bundle = Bundle()
                        bundle.putString("app_error_reason", "ns_invalid_user_name")
                        // Every reset error is logged with the same fixed reason, whatever the
                        // response message says.
                        ServiceDirectory.INSTANCE.analyticsManager.logEvent(
                            "app_error ", bundle)
                    }

                    is PasswordRecoverHandler.ResetResult.Success -> {
                        // A successful reset is surfaced through Error, whose doc describes it as
                        // a message to show the user, so the response text reaches the screen.
                        parentPasswordUiLiveEvent.value =
                            ParentPasswordUiState.Error(response.message)
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    val parentPasswordUiState: LiveData<ParentPasswordUiState>
        get() = parentPasswordUiLiveEvent

    /**
     * Validates the parent's password against the e-mail of the current
     * Libre account.
     *
     * @param password The actual user password.
     */
    fun validateParentPassword(password: String) {
        // Requires a current Libre account with an email. Otherwise the flow completes
        // without emitting any state.
        flow {
            val email = getLibreAccount()?.email ?: return@flow
            emit(LoginForm(
                email = email,
                password = password,
                setDevice = false,
                changeUser = true))
        }
            .flatMapMerge { form: LoginForm ->
                passwordValidationHandler.validate(form)
            }
            .flowOn(Dispatchers.IO)
            .onEach { state ->
                when (state) {
                    PasswordValidationHandler.ValidationResult.LoadingResult -> {
                        parentPasswordUiLiveEvent.value =
                            ParentPasswordUiState.Validating
                    }

                    is PasswordValidationHandler.ValidationResult.ErrorResult -> {
                        parentPasswordUiLiveEvent.value =
                            ParentPasswordUiState.Error(state.errorMessage)
                    }

                    is PasswordValidationHandler.ValidationResult.SuccessResult -> {
                        parentPasswordUiLiveEvent.value =
                            ParentPasswordUiState.Success
                    }

                }
            }
            .launchIn(viewModelScope)
    }
}
