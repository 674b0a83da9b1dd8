/*
 * Extends libre3ActivateParam with an optional time acceleration for the activation.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.nfc.tech.NfcV;

/**
 * Libre 3 activation parameters that include a time acceleration
 * (ServiceAdaptor.activateDeviceWithTimeAcceleration sets it).
 */
public class MSL3IncludedActivationParameters extends libre3ActivateParam {

    /**
     * Null leaves the clock as it is. Any other value, 0 included, goes to
     * AppClock.setAcceleration in MSLibre3NfcActivationService.activateDevice.
     */
    public Double timeAccelerationSeconds;

    public MSL3IncludedActivationParameters(NfcV tag, int receiverId, String address, int marketLevel) {
        super(tag, receiverId, address, marketLevel);
    }
}
