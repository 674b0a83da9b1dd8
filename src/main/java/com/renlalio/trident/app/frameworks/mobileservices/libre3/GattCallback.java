/*
 * Forwards Android GATT events for one connection to the libre3BLESensor it was built with, and
 * keeps no state of its own. Notifications are routed by characteristic UUID to the sensor's
 * process methods. The two security characteristics are first gathered across packets through
 * handleSecureChunk and getAccumulatedData. A new connection clears the sensor's buffers, then
 * either starts service discovery (unsecured) or goes straight to onConnectionReady (secured);
 * successful discovery also ends in onConnectionReady. An RSSI read releases the events the sensor
 * has queued in its rssi completion list.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.renlalio.trident.app.frameworks.eventbus.EventBus;
import com.renlalio.trident.app.frameworks.mobileservices.MSLog;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3CertificateReadEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ChallengeDataReadEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3ConnectedEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3Event;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3SecuredConnectedEvent;

class GattCallback extends BluetoothGattCallback {

    /**
     * Every flag, buffer and queue this callback touches lives on this sensor.
     */
    final libre3BLESensor sensor;

    /**
     * C'tor
     * @param sensor libre3BLESensor instance to be used by the callback.
     */
    GattCallback(libre3BLESensor sensor) { this.sensor = sensor; }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        super.onCharacteristicChanged(gatt, characteristic);

        // Dispatch the changed characteristic to its handler
        if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_GLUCOSE_DATA))
        {
            sensor.processGlucoseData(characteristic);
        }
        else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_PATCH_STATUS))
        {
            sensor.processPatchStatus(characteristic);
        }
        else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_HISTORIC_DATA))
        {
            sensor.processHistoricData(characteristic);
        }
        else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_PATCH_CONTROL))
        {
            sensor.processPatchControl(characteristic);
        }
        else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_SEC_CHAR_CERT_DATA))
        {
            // Once all data packets have been accumulated, report the complete data
            if (sensor.handleSecureChunk(characteristic) <= 0)
            {
                sensor.sendLibre3Event(new MSLibre3CertificateReadEvent(sensor.getAccumulatedData()));
            }
        }
        else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_SEC_CHAR_CHALLENGE_DATA))
        {
            // Once all data packets have been accumulated, report the complete data
            if (sensor.handleSecureChunk(characteristic) <= 0)
            {
                sensor.sendLibre3Event(new MSLibre3ChallengeDataReadEvent(sensor.getAccumulatedData()));
            }
        }
        else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_SEC_CHAR_COMMAND_RESPONSE))
        {
            sensor.processCommandResponse(characteristic);
        }
        else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_EVENT_LOG))
        {
            sensor.processEventLog(characteristic);
        }
        else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_FACTORY_DATA))
        {
            sensor.processFactoryData(characteristic);
        }
        else if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_CLINICAL_DATA))
        {
            sensor.processClinicalData(characteristic);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        // Only patch status is handled on the read path. It uses the same parser as the
        // notification path, so polled and notified status are processed alike; the read status is
        // not checked before parsing.
        if (characteristic.getUuid().equals(MSLibre3Constants.LIBRE3_CHAR_PATCH_STATUS))
        {
            sensor.processPatchStatus(characteristic);
        }

        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        super.onCharacteristicWrite(gatt, characteristic, status);
        // The sensor gets both the characteristic and the status and decides what a failed write
        // means.
        sensor.onCharacteristicWritten(characteristic, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        super.onConnectionStateChange(gatt, status, newState);

        // Called when the Bluetooth connection changes

        MSLog.g(sensor.getTag(),
                "BLE: newState " + newState + ", status " + status);

        // Other states, such as connecting or disconnecting, are only logged above.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // once we're connected, we want to discover services

            sensor.setConnecting(false);
            // Buffers are cleared before the connected flag is set, so chunks from an earlier link
            // cannot mix into new transfers.
            sensor.resetBuffers();
            sensor.setConnected(true);
            // A secured session skips discovery. An unsecured one waits for onServicesDiscovered,
            // and if there is no GATT nothing further happens here, so onConnectionReady is not
            // reached from this path.
            if (!sensor.isSecured()) {
                if (sensor.hasGatt()) {
                    sensor.getGatt().discoverServices();
                } else
                {
                    // no GATT available, nothing to discover
                }
            } else sensor.onConnectionReady();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

            MSLog.g(sensor.getTag(), "ERROR: disconnected with status : " + status);

            // Every disconnect goes to the sensor, whatever the status, including a success
            // status.
            sensor.onDisconnected(status);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);

        // The sensor receives the characteristic that owns the descriptor, so it can tell which
        // characteristic the write was for.
        sensor.onDescriptorWritten(descriptor.getCharacteristic(), status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        super.onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        super.onReadRemoteRssi(gatt, rssi, status);

        if (status != BluetoothGatt.GATT_SUCCESS)
        {
            // Did not manage to get the RSSI :(
            MSLog.g(sensor.getTag(),
                    "Error reading RSSI, error " + status);
            // A failed read reports 0. Queued events also treat 0 as "not set", so in this case
            // they keep 0.
            rssi = 0;
        }

        // The sensor's own rssi is only updated when it asked for a reading.
        if (sensor.isRssiPending()) {
            sensor.updateRssi(rssi);
        }

        // The empty check runs before taking the lock, so an empty queue costs nothing beyond a
        // log line.
        if ( sensor.getRssiCompletionEventList().isEmpty() ) {
            MSLog.g(sensor.getTag(),
                    "BLE: onReadRemoteRssi rssiCompletionEventList.isEmpty. return.");
            return;
        }

        MSLog.g(sensor.getTag(),
                "BLE: onReadRemoteRssi rssiCompletionEventList size " + sensor.getRssiCompletionEventList().size());

        // The list itself is the lock. Any code that adds to it while this loop runs must
        // synchronize on the same object.
        synchronized (sensor.getRssiCompletionEventList()) {

            MSLog.g(sensor.getTag(),
                    "BLE: onReadRemoteRssi rssiCompletionEventList.size " + sensor.getRssiCompletionEventList().size());

            // Events are sent in queue order. A getRssi() of 0 means the value is unset, so an
            // rssi already stored in an event is kept.
            for (MSLibre3Event rssiCompletionEvent : sensor.getRssiCompletionEventList()) {
                // The instanceof checks run in this order, so a type matching more than one takes
                // the first branch that matches.
                if (rssiCompletionEvent instanceof MSLibre3SecuredConnectedEvent) {
                    if (((MSLibre3SecuredConnectedEvent) rssiCompletionEvent).getRssi() == 0)
                        ((MSLibre3SecuredConnectedEvent) rssiCompletionEvent).setRssi(rssi);
                    MSLog.g(sensor.getTag(), "BLE: onReadRemoteRssi send MSLibre3SecuredConnectedEvent");
                    sensor.sendLibre3Event(rssiCompletionEvent);
                }
                else if (rssiCompletionEvent instanceof MSLibre3ConnectedEvent) {
                    if (((MSLibre3ConnectedEvent) rssiCompletionEvent).getRssi() == 0)
                        ((MSLibre3ConnectedEvent) rssiCompletionEvent).setRssi(rssi);
                    MSLog.g(sensor.getTag(), "BLE: onReadRemoteRssi send MSLibre3ConnectedEvent");
                    sensor.sendLibre3Event(rssiCompletionEvent);
                }
                else if (rssiCompletionEvent instanceof MSLibre3RealtimeReadingEvent) {

                    if (((MSLibre3RealtimeReadingEvent) rssiCompletionEvent).getRssi() == 0)
                        ((MSLibre3RealtimeReadingEvent) rssiCompletionEvent).setRssi(rssi);

                    // A skipped reading is not delivered as a reading. A skip event built from it
                    // by createSkipEvent goes straight to the global EventBus instead of through
                    // sendLibre3Event.
                    if (((MSLibre3RealtimeReadingEvent) rssiCompletionEvent).getSkipped()) {

                        MSLog.g(sensor.getTag(),
                                "BLE: onReadRemoteRssi send MSLibre3SkipEvent lc " + ((MSLibre3RealtimeReadingEvent) rssiCompletionEvent).getLifeCount());
                        EventBus.getInstance().sendEvent(sensor.createSkipEvent( (MSLibre3RealtimeReadingEvent) rssiCompletionEvent));
                    } else
                    {
                            MSLog.g(sensor.getTag(),
                                    "BLE: onReadRemoteRssi send MSLibre3RealtimeReadingEvent lc " + ((MSLibre3RealtimeReadingEvent) rssiCompletionEvent).getLifeCount());

                            sensor.sendLibre3Event(rssiCompletionEvent);
                    }
                }
                else {
                    // Any other queued event type is sent unchanged, without an rssi.
                    MSLog.g(sensor.getTag(),
                            "BLE: onReadRemoteRssi event " + rssiCompletionEvent.getName() + " sendLibre3Event(rssiCompletionEvent)");
                    sensor.sendLibre3Event(rssiCompletionEvent);
                }

                // A pause is taken after each event while the lock is still held, which spaces the
                // deliveries apart.
                sensor.pause(10);
            }
        }
        // The queue is emptied after delivery so the next RSSI read does not send these events
        // again.
        sensor.getRssiCompletionEventList().clear();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        super.onServicesDiscovered(gatt, status);

        // Only a successful discovery makes the connection ready. A failure is logged, and the
        // link stays up without onConnectionReady.
        if (status == BluetoothGatt.GATT_SUCCESS) {

            sensor.onConnectionReady();
        } else {
            MSLog.g(sensor.getTag(),
                    "BLE: Services discovery error: " + status);

            MSLog.g(sensor.getTag(), "ERROR: Service discovery error " + status);
        }
    }
}
