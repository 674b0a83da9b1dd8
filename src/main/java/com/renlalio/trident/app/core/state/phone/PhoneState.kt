/*
 * Keeps in-memory enable and disable states for two phone services, BLE and DND, and both start as
 * DISABLE. Reads go through getPhoneServiceState and writes through setPhoneState, and each one
 * chooses the state field by the service passed in.
 */
package com.renlalio.trident.app.core.state.phone

object PhoneState {

    enum class PhoneService (val rawValue: Int) {
        BLE (0),
        DND (1),
    }

    enum class PhoneServiceState {
        ENABLE,
        DISABLE
    }
    private var _phoneService = PhoneService.BLE
    private var _phoneBleServiceState = PhoneServiceState.DISABLE
    private var _phoneDndServiceState = PhoneServiceState.DISABLE

    fun getPhoneServiceState(phoneService: PhoneService): PhoneServiceState {
        return when (phoneService) {
            PhoneService.BLE -> _phoneBleServiceState
            else -> _phoneDndServiceState
        }
    }

    /**
     * Records the service as the last one set, then stores the new state for it. Any value other
     * than BLE updates the DND state.
     */
    fun setPhoneState(phoneService: PhoneService, phoneServiceState: PhoneServiceState) {
        _phoneService = phoneService
        when (_phoneService) {
            PhoneService.BLE -> _phoneBleServiceState = phoneServiceState
            else -> _phoneDndServiceState = phoneServiceState

        }
    }
}
