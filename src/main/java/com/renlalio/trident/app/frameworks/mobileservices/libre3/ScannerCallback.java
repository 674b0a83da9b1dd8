/*
 * Turns scanner outcomes into sensor state. Found, error and timeout each clear the sensor's
 * scanning flag. Only a found device with a GATT available is stored on the sensor and posted to
 * its event handler as a device-found event carrying the current time, address, name and rssi.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.bluetooth.BluetoothDevice;

import com.renlalio.trident.app.frameworks.mobileservices.IMSScannerCallback;
import com.renlalio.trident.app.frameworks.mobileservices.MSLog;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceFoundEvent;

import java.time.Instant;
import java.util.Date;

class ScannerCallback implements IMSScannerCallback {

    final libre3BLESensor sensor;

    ScannerCallback(libre3BLESensor sensor) {
        this.sensor = sensor;
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, int rssi) {
        sensor.setScanning(false);
        // Without a GATT the scanning flag is still cleared, but the device is neither stored nor
        // reported.
        if (sensor.hasGatt()) {
            MSLog.g(sensor.getTag(),
                    "BLE: Discovered BLE device " + device.getName());
            sensor.setFoundDevice(device);
            // The event carries the device read back from getFoundDevice, which is the one stored
            // on the line above.
            sensor.getEventHandler().handleEvent(new MSLibre3DeviceFoundEvent(Date.from(Instant.now()), device.getAddress(), device.getName(), rssi).setDevice(sensor.getFoundDevice()));
        }
        else {
            // no GATT available, the found device is not handled
        }
    }

    @Override
    public void onScanError(int error) {
        MSLog.g(sensor.getTag(), "BLE: Scan error: " + error);
        sensor.setScanning(false);
    }

    @Override
    public void onScanTimeout() {
        MSLog.g(sensor.getTag(),
                "BLE: Scan timeout (something went wrong!)");
        sensor.setScanning(false);
    }
}
