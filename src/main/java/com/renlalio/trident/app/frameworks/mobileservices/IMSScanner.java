package com.renlalio.trident.app.frameworks.mobileservices;

/**
 * Interface for scanning devices.
 * Devices found while scanning are reported through the callback.
 */
public interface IMSScanner {
    /**
     * Free all scanner resources. After this call, startScan() should not be called.
     */
    public void free();

    /**
     * Scan with filter
     *
     * @param scanTimeOutInMillis scan period in millis
     * @param startScanCallbacks iMSScanerCallback
     * @param serialNumber scan for specific serialNumber, if empty scans for all devices
     * @return true/false
     */
    public boolean startScan(int scanTimeOutInMillis, IMSScannerCallback startScanCallbacks, String serialNumber);


    /**
     * Scan without filter
     *
     * @param scanTimeOutInMillis scan period in millis
     * @param callback scanner callback
     * @return true/false
     */
    public boolean startScan(int scanTimeOutInMillis, IMSScannerCallback callback);

    /**
     * To stop scanning of devices.
     */
    public void stopScan();

}
