/*
 * Reports the first scan result whose name equals the scanner's target name, then stops the scan
 * and passes the device and rssi to the scanner callback. The name comes either from the
 * advertised device name or, in manufacturer mode, from getManufacturerName applied to the
 * manufacturer-specific data.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

class ResultCallback extends ScanCallback {

    final libre3Scanner scanner;

    ResultCallback(libre3Scanner scanner) {
        super();
        this.scanner = scanner;
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);

        // do some error handling here
        if (scanner.getScannerCallback() != null) {
            // With no callback registered, the error is dropped.
            scanner.getScannerCallback().onScanError(errorCode);
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {

        super.onScanResult(callbackType, result);

        // Results that arrive after the scan has stopped are ignored.
        if (! scanner.isScanning()) {
            return;
        }
        BluetoothDevice device = result.getDevice();

        // Check whether we get the device by name or by manufacturer data
        String foundName = null;

        // Without a scan record there is no name or manufacturer data to match.
        if (result.getScanRecord() == null) {
            return;
        }

        if (!scanner.isMatchingByManufacturer()) {
            foundName = result.getScanRecord().getDeviceName();
            if (foundName == null) {
                return;
            }
            if (!foundName.equals(scanner.getTargetName())) {
                // Not what we were looking for...
                return;
            }
        } else {

            foundName =
                    scanner.getManufacturerName(
                            result.getScanRecord().getManufacturerSpecificData());

            // The comparison is exact and case-sensitive, and it calls equals on foundName, so
            // getManufacturerName must not return null.
            if (!foundName.equals(scanner.getTargetName())) {
                return;
            }
        }

        // The scan stops before reporting. Later matching results then fail the isScanning check
        // above, so the device is reported once.
        scanner.stopScan();
        if (scanner.getScannerCallback() != null) {
            scanner.getScannerCallback().onDeviceFound(device, result.getRssi());
        }
    }
}
