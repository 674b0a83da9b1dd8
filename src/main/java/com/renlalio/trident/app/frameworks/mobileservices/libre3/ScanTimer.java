package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import java.util.Date;

/**
 * Handles the BLE scanner timeout.
 */

class ScanTimer implements Runnable {

    private final libre3Scanner scanner;
    private final Date mStartDate;

    /**
     * C'tor
     * @param scanner scanner whose scan is timed
     * @param timerStartDate startDate of the scan
     */
    public ScanTimer(libre3Scanner scanner, Date timerStartDate) {
        this.scanner = scanner;
        this.mStartDate = timerStartDate;
    }

    /**
     * If the scan already ended through a found device or an error, this does nothing, so no
     * timeout follows a result.
     */
    @Override
    public void run() {
        if (!scanner.isScanning())
            return;

        // The scan is stopped before notifying, so the timeout handler sees scanning already
        // finished.
        scanner.stopScan();

        if (scanner.getScannerCallback() != null) {

            scanner.getScannerCallback().onScanTimeout();
        } else {
            // no callback registered, nothing to notify
        }
    }
}
