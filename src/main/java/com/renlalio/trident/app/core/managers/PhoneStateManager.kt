/*
 * Exposes the single PhoneState object and forwards service state updates to it.
 */
package com.renlalio.trident.app.core.managers

import com.renlalio.trident.app.core.state.phone.PhoneState

object PhoneStateManager {
    var phoneState: PhoneState = PhoneState
        private set

    fun setPhoneState(phoneService: PhoneState.PhoneService, phoneServiceState: PhoneState.PhoneServiceState) {
        phoneState.setPhoneState(phoneService, phoneServiceState)
    }
}
