/*
 * Event holding a phone state; debug text is built once at construction, so later phoneState
 * changes never appear in it.
 */
package com.renlalio.trident.app.core.AppCoreEvents

import com.renlalio.trident.app.core.state.phone.PhoneState

class ACPhoneStateChangeEvent(var phoneState: PhoneState) : ACEvent() {

    override var debugDescription: String =
        "\n \t Name: ${(ACPhoneStateChangeEvent::class.java).simpleName} \n \tType: ${(ACPhoneStateChangeEvent::class.java).simpleName} \n \tPhoneState: $phoneState" +
                "\n"
}
