// Stand-in for the Libre 3 sensor's Bluetooth side (the sensor is a device, not in the tree): the
// app's own virtual sensor (libre3VirtualSensor) over the device file named after the sensor's
// address (see libre3NfcSensor), so the readings come from that file. A sensor connected to
// directly, without a scan first, reads its file on connecting.
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;

public class libre3BLESensor extends libre3VirtualSensor {

    private boolean scanned;

    public libre3BLESensor(Libre3StateMachine stateMachine, MSDevice msDevice, String address, Object initData) {
        super(stateMachine, msDevice, address, initData);
    }

    @Override
    public boolean scanForSensor() {
        scanned = super.scanForSensor();
        return scanned;
    }

    @Override
    public boolean connect(boolean reconnect) {
        if (!scanned && !scanForSensor()) {
            return false;
        }
        return super.connect(reconnect);
    }
}
