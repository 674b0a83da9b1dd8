package com.renlalio.trident.app.util;

/**
 * Thrown if there is not enough space left locally on the device to store content.
 */
public final class DeviceStorageFullException extends RuntimeException {
    public DeviceStorageFullException() {
    }
}
