package com.renlalio.trident.app.startup

import android.content.SharedPreferences
import com.renlalio.trident.app.security.LicenseCheck
import com.renlalio.trident.app.security.LicenseVerifierFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class SplashViewModel constructor(
    private val coroutineScope: CoroutineScope,
    private val preferences: SharedPreferences,
    bootstrapper: Bootstrapper
) {
    private val licenseVerificationAdapter =
        LicenseVerifierFactory.createVerifier(object : LicenseCheck.VerificationCallback {

            override fun onResponse(response: LicenseCheck.VerificationResponse) {
                coroutineScope.launch {
                    verifyLicenseResult.emit(response)
                }
            }
        })

    private val verifyLicenseResult = MutableSharedFlow<LicenseCheck.VerificationResponse>(replay = 1)

    private val bootstrapJob: Job = bootstrapper.getBootstrapJob()
    private val _systemState = MutableStateFlow<SystemState>(SystemState.IdleState)
    val systemState: Flow<SystemState>
        get() = _systemState

    fun startUpSystem() {
        coroutineScope.launch {
            _systemState.emit(SystemState.IdleState)
            when {
                preferences.getBoolean(S_C_L, true) -> runLicenseCheck()
                else -> skipLicenseCheck()
            }
        }
    }

    private suspend fun runLicenseCheck() {
        val isLicenceVerified = licenseVerificationAdapter.verify()
        when {
            !isLicenceVerified -> _systemState.emit(SystemState.State(false, false))
            else -> awaitBootstrapThenEmitResult()
        }
    }

    private suspend fun skipLicenseCheck() {
        verifyLicenseResult.emit(LicenseCheck.VerificationResponse(0, 0, ""))
        awaitBootstrapThenEmitResult()
    }

    private suspend fun awaitBootstrapThenEmitResult() {
        bootstrapJob.join()      // start-up is only complete once the bootstrap job has finished
        verifyLicenseResult.first().also { lv ->
            val state = SystemState.State(true, lv.success && lv.verified)
            if (state.isLicenseVerified) {
                preferences.edit().putBoolean(S_C_L, false).commit()
            }
            _systemState.emit(state)
        }
    }

    companion object {

        private const val S_C_L = "s_c_l"
    }

    sealed class SystemState {

        data class State(
            private val dependencyGraphInitialized: Boolean,
            private val licenseVerified: Boolean
        ) : SystemState() {

            val isLicenseValid: Boolean
                get() = licenseVerified
            val isLicenseVerified: Boolean
                get() = licenseVerified
        }

        object IdleState : SystemState()
    }
}
