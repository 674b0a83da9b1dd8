package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * Event for unpairing a device.
 */
public class MSUnPairDeviceEvent extends MSEvent {
}
