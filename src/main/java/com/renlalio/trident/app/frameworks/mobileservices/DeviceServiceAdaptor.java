package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * Interface to support device specific service activation.
 */
public interface DeviceServiceAdaptor {
    /**
     * Activate a device for the specified type-id
     *
     * @param typeId      typeid of the device
     * @param customParam Device specific activation parameter.
     * @return Device activation response.
     */
    public MSActivationResponse activateDevice(int typeId, Object customParam);
}
