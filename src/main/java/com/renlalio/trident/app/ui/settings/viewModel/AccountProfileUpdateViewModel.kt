/*
 * Drives the account profile screen: it loads the profile, checks whether a date of birth belongs
 * to a minor, re-authenticates the user and submits profile changes. Each public action starts a
 * flow from a lazily created handler, collects it in viewModelScope and turns each emitted state
 * into a screen state posted to one of two LiveEvents. Profile loading, the minor check and the
 * update all post into the same profile stream, so observers tell results apart by ProfileState
 * subtype, while authentication reports on its own stream. All collections are cancelled with
 * viewModelScope when the ViewModel is cleared.
 */
package com.renlalio.trident.app.ui.settings.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.numera.NumeraWebApi
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.libreview.data.AuthenticateUpdateProfileHandler
import com.renlalio.trident.app.ui.libreview.data.AuthenticateUpdateProfileHandler.AuthenticationState
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.MinorAccountHandler
import com.renlalio.trident.app.ui.libreview.data.MinorAccountHandler.MinorCheckResult
import com.renlalio.trident.app.ui.libreview.data.ProfileFetchingHandler
import com.renlalio.trident.app.ui.libreview.data.ProfileFetchingHandler.ProfileState as ProfileFetchState
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.ui.libreview.data.UserProfile
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import com.renlalio.trident.app.ui.libreview.data.form.ProfileUpdateForm
import com.renlalio.trident.app.ui.settings.data.ProfileUpdateHandler
import com.renlalio.trident.app.ui.settings.data.ProfileUpdateHandler.UpdateResult as UpdateProfileState
import com.renlalio.trident.app.util.AppUtils
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class AccountProfileUpdateViewModel : ViewModel() {
    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE
    /**
     * The handlers are created lazily, so none is built until the first call that needs it. The
     * three built here all share the single ServiceDirectory instance.
     */
    private val authenticateHandler: AuthenticateUpdateProfileHandler by lazy {
        Bootstrapper.provideAuthenticateHandler()
    }

    private val profileFetchingHandler: ProfileFetchingHandler by lazy {
        ProfileFetchingHandler(serviceDirectory)
    }

    private val profileUpdateHandler: ProfileUpdateHandler by lazy {
        ProfileUpdateHandler(serviceDirectory)
    }
    private val minorAccountHandler: MinorAccountHandler by lazy {
        MinorAccountHandler(serviceDirectory)
    }

    /**
     * onFragmentStart, checkIfUserIsMinor and updateProfile all write into this one stream.
     */
    private val profileLiveEvent = LiveEvent<ProfileState>()
    private val authenticateLiveEvent = LiveEvent<AuthenticateResult>()

    /**
     * Returns an empty string rather than null when no email is stored.
     */
    fun getAccountEmail(): String {
        return ProfileSessionStore.getEmail().orEmpty()
    }

    fun getAuthenticateState(): LiveData<AuthenticateResult> = authenticateLiveEvent

    fun getProfileState(): LiveData<ProfileState> = profileLiveEvent

    /**
     * flowOn moves the handler's upstream work to the IO dispatcher, while onEach runs in
     * viewModelScope's context. Each call launches another collection, so calling it twice
     * collects two separate profile fetches.
     */
    fun onFragmentStart() {
        profileFetchingHandler.getProfile().flowOn(
            Dispatchers.IO
        ).onEach { profileFetchDataState ->
            when (profileFetchDataState) {
                ProfileFetchState.Loading -> profileLiveEvent.postValue(ProfileState.ProfileLoading)
                is ProfileFetchState.Error -> profileLiveEvent.postValue(ProfileState.ProfileError(profileFetchDataState.errorMessage, profileFetchDataState.errorCode))
                is ProfileFetchState.Success -> profileLiveEvent.postValue(ProfileState.ProfileLoaded(profileFetchDataState.profileInfo))
            }
        }.launchIn(viewModelScope)
    }

    /**
     * The dateOfBirth string goes unchanged both to the handler and into the result. For example,
     * a Known result with isMinor true posts ProfileMinorCheck(true, dateOfBirth).
     */
    fun checkIfUserIsMinor(dateOfBirth: String) {
        minorAccountHandler.checkIfMinor(dateOfBirth = dateOfBirth).flowOn(
            Dispatchers.IO
        ).onEach { minorCheckState ->
            when (minorCheckState) {
                MinorCheckResult.Loading -> profileLiveEvent.postValue(ProfileState.ProfileLoading)
                is MinorCheckResult.Error -> profileLiveEvent.postValue(ProfileState.ProfileError(minorCheckState.errorMessage, minorCheckState.errorCode))
                is MinorCheckResult.Known -> profileLiveEvent.postValue(ProfileState.ProfileMinorCheck(minorCheckState.isMinor, dateOfBirth))
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Unlike the other actions, this flow has no flowOn, so the handler's flow runs in
     * viewModelScope's context.
     */
    fun startAuthenticate(credentialForm: LoginForm) {
        authenticateHandler.authenticate(credentialForm, NumeraWebApi.NetworkAPICall.AUTHENTICATE_UPDATE_PROFILE)
            .catch {
                val errorMessage =
                    AppUtils.describeError(it)
                        ?: "Profile Update Authentication Unknown Error"
                authenticateLiveEvent.postValue(AuthenticateResult.AuthenticateError(errorMessage))
            }.onEach { state ->

            when (state) {
                AuthenticationState.InProgressState -> {
                    authenticateLiveEvent.postValue(AuthenticateResult.AuthenticateLoading)
                }

                // An invalid-device outcome is reported as AuthenticateSuccess, which is a
                // distinct result from AuthenticateComplete.
                AuthenticationState.InvalidDeviceState -> {
                    authenticateLiveEvent.postValue(AuthenticateResult.AuthenticateSuccess)
                }

                is AuthenticationState.ErrorState -> {
                    authenticateLiveEvent.postValue(AuthenticateResult.AuthenticateError(state.errorMessage))
                }

                AuthenticationState.SuccessState -> {
                    // The authentication result is processed by the account manager before
                    // AuthenticateComplete is posted.
                    LibreAccountManager.processAuthenticationResult()
                    authenticateLiveEvent.postValue(AuthenticateResult.AuthenticateComplete)
                }
            }
        }.launchIn(viewModelScope)
    }

    fun updateProfile(profileUpdateForm: ProfileUpdateForm) {
        profileUpdateHandler.updateProfileStep(profileUpdateForm = profileUpdateForm).flowOn(
            Dispatchers.IO
        ).onEach { updateProfileState ->
            when (updateProfileState) {
                // Idle is shown as loading, the same screen state used while fetching the profile.
                UpdateProfileState.Idle -> profileLiveEvent.postValue(ProfileState.ProfileLoading)
                is UpdateProfileState.Failure -> {
                    // For status code 16, the handler's message is replaced by a localized message
                    // from the string resources, and the code itself is still passed along. Any
                    // other code keeps the handler's own message.
                    if (updateProfileState.statusCode == 16) {
                        // Invalid Password Error Message Code
                        val errorMessage = serviceDirectory.application.getString(R.string.invalidProfileUpdatePassword)
                        profileLiveEvent.postValue(ProfileState.ProfileError(errorMessage, updateProfileState.statusCode))
                    } else {
                        profileLiveEvent.postValue(ProfileState.ProfileError(updateProfileState.errorMessage, updateProfileState.statusCode))
                    }
                }
                UpdateProfileState.Success -> profileLiveEvent.postValue(ProfileState.ProfileUpdated())
            }
        }.launchIn(viewModelScope)
    }

    /**
     * These are the screen states for the shared profile stream. errorCode in ProfileError and dob
     * in ProfileMinorCheck are private, so observers can read only the message and the isMinor
     * flag.
     */
    sealed class ProfileState {
        object ProfileLoading: ProfileState()
        class ProfileLoaded(val accountProfileInfo: UserProfile): ProfileState()
        class ProfileError(val errorMessage: String, private val errorCode: Int): ProfileState()
        class ProfileUpdated: ProfileState()
        class ProfileMinorCheck(val isMinor: Boolean, private val dob: String): ProfileState()
    }

    /**
     * These are the results for the authentication stream, and only AuthenticateError carries
     * data.
     */
    sealed class AuthenticateResult {
        object AuthenticateLoading : AuthenticateResult()
        object AuthenticateSuccess : AuthenticateResult()
        class AuthenticateError(val errorMessage: String) : AuthenticateResult()
        object AuthenticateComplete: AuthenticateResult()
    }
}
