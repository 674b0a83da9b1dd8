package com.renlalio.trident.app.frameworks.mobileservices;

import android.bluetooth.BluetoothDevice;

/**
 * Interface for scanner callback
 */

public interface IMSScannerCallback {

    /**
     * Callback when device is found
     *
     * @param device   BLE device
     * @param rssiIndB Signal strength
     */
    void onDeviceFound(BluetoothDevice device, int rssiIndB);

    /**
     * Find timeout callback
     */
    void onScanTimeout();

    /**
     * Scan error callback
     *
     * @param errorCode Error code specific to platform
     */
    void onScanError(int errorCode);

}
