// Stand-in for the Libre 3 sensor's NFC side (the sensor is a device, not in the tree): it reads
// the sensor from a device file instead of the NFC tag. The file is the app's virtual-device file
// (libre3VirtualDeviceData: activation record, control record, readings), in the assets or the
// app's external Documents folder, named after the tag's id in hex. Activating it sets this
// receiver as the sensor's reader; the file's name is the sensor's Bluetooth address, so
// libre3BLESensor reads the same file.
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.nfc.tech.NfcV;

import com.renlalio.trident.app.frameworks.core.HexDump;
import com.renlalio.trident.app.frameworks.mobileservices.MSDeviceTypes;
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent;

public class libre3NfcSensor {

    private final NfcV tag;
    private Libre3NfcStats stats;

    public libre3NfcSensor(NfcV tag) {
        this.tag = tag;
    }

    /**
     * The sensor's activation record; null when the file is missing or not valid.
     */
    public MSLibre3DeviceActivatedEvent activate(int receiverId) {
        long start = System.currentTimeMillis();
        String name = HexDump.getHexString(tag.getTag().getId());
        libre3VirtualDeviceData data = libre3VirtualDeviceData.getInstance(name, ServiceAdaptor.getInstance().getAppContext());
        boolean read = data.getActivationInfo();
        stats = new Libre3NfcStats(!read, false, read ? 1 : 0, 0, read ? 0 : 1, System.currentTimeMillis() - start);
        if (!read) {
            return null;
        }
        MSLibre3DeviceActivatedEvent record = data.getActivationRecord();
        return new MSLibre3DeviceActivatedEvent(MSDeviceTypes.DEVICE_TYPE_LIBRE3_SENSOR, record.getSerialNumber(), name,
                record.getProductType(), record.getLocalization(), record.getGeneration(), record.getFwVersion(),
                record.getActivationDateUTC(), record.getWearDuration(), record.getWarmupDuration(), record.getStatus(),
                Integer.toUnsignedLong(receiverId), record.getTimerAcceleration(), record.getBlePin(),
                record.getSecurityVersion(), false);
    }

    public Libre3NfcStats getStats() {
        return stats;
    }
}
