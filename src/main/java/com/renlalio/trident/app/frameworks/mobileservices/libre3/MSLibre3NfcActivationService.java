/*
 * Turns an NFC scan into an activated sensor with a running flow. libre3NfcSensor activates the
 * patch, and the result is checked against the caller's parameters. On success, a connection
 * starts through ServiceAdaptor.initiateConnect with a libre3SensorInitParam built from the
 * activation. Every answer, failed or not, is an MSLibre3ActivationResponse that carries the NFC
 * statistics. A new sensor is announced to the app through the adaptor callback before its flow
 * starts.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.frameworks.core.AppClock;
import com.renlalio.trident.app.frameworks.mobileservices.MSActivationResponse;
import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;
import com.renlalio.trident.app.frameworks.mobileservices.MSDeviceTypes;
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3DeviceActivatedEvent;

/**
 * Activates a Libre 3 sensor scanned over NFC and starts its Bluetooth flow. The NFC side of the
 * sensor (libre3NfcSensor) reads the patch and activates it; this service checks the result for
 * the app. The error codes are those NewSensorScanViewModel shows: 1 not compatible, 2 terminated,
 * 3 transmission error, 5 not yours, 7 expired.
 */
public class MSLibre3NfcActivationService {

    private static final MSLibre3NfcActivationService instance = new MSLibre3NfcActivationService();

    public static MSLibre3NfcActivationService getInstance() {
        return instance;
    }

    /**
     * A sensor scanned again while it is the app's active sensor is joined: no new activation
     * event, and its flow is started only if none runs.
     */
    public MSActivationResponse activateDevice(int deviceType, Object deviceActivationParameters) {
        // The parameters must be a libre3ActivateParam or a subclass; anything else throws
        // ClassCastException. The acceleration is set before the tag is read.
        libre3ActivateParam param = (libre3ActivateParam) deviceActivationParameters;
        if (param instanceof MSL3IncludedActivationParameters
                && ((MSL3IncludedActivationParameters) param).timeAccelerationSeconds != null) {
            AppClock.setAcceleration(((MSL3IncludedActivationParameters) param).timeAccelerationSeconds);
        }

        libre3NfcSensor nfcSensor = new libre3NfcSensor(param.nfcTag);
        MSLibre3DeviceActivatedEvent activation = nfcSensor.activate(param.receiverId);
        Libre3NfcStats nfcStats = nfcSensor.getStats();
        // A failed NFC activation is reported as code 3.
        if (activation == null) {
            return new MSLibre3ActivationResponse(false, 3, null, nfcStats);
        }

        String serialNumber = activation.getSerialNumber();
        boolean joined = serialNumber.equals(param.activeSensorSerial);
        // Whole minutes since activation, truncated: an activation 90,000 ms ago gives 1. The
        // value is compared as is with getWearDuration. With 14,400 there, minute 14,400 still
        // passes and minute 14,401 gives code 7.
        long minutesActive = (AppClock.currentTimeMillis() - activation.getActivationDateUTC().getTime()) / 60000L;
        int error = 0;
        // The first failing check decides the code, in this order: generation 1, reader 5, expiry
        // 7, used serial 2. A null or empty generation list accepts every generation. The app's
        // active sensor (joined) is never refused as already used.
        if (param.supportedPuckGenerations != null && !param.supportedPuckGenerations.isEmpty()
                && !param.supportedPuckGenerations.contains(activation.getGeneration())) {
            error = 1;
        } else if (activation.getReaderID() != Integer.toUnsignedLong(param.receiverId)) {
            error = 5;
        } else if (minutesActive > activation.getWearDuration()) {
            error = 7;
        } else if (!joined && param.usedSerialNumbers != null && param.usedSerialNumbers.contains(serialNumber)) {
            error = 2;
        }
        if (error != 0) {
            return new MSLibre3ActivationResponse(false, error, null, nfcStats);
        }

        ServiceAdaptor serviceAdaptor = ServiceAdaptor.getInstance();
        MSDevice device = serviceAdaptor.getDeviceHandle(activation.getDeviceUID());
        // Joining the active sensor while its flow runs skips both the event and the connect.
        // Joining it without a flow only starts one, and a new sensor gets both.
        if (!joined || device == null) {
            if (!joined) {
                serviceAdaptor.getAdaptorCallback().onEvent(activation);
            }
            libre3SensorInitParam initParam = new libre3SensorInitParam();
            initParam.serialNumber = serialNumber;
            initParam.wearDuration = activation.getWearDuration();
            initParam.securityVersion = activation.getSecurityVersion();
            initParam.activationTime = activation.getActivationDateUTC();
            initParam.blePIN = activation.getBlePin();
            initParam.firstConnect = true;
            device = serviceAdaptor.initiateConnect(MSDeviceTypes.DEVICE_TYPE_LIBRE3_SENSOR, activation.getDeviceUID(),
                    Libre3AppFlows.LIBRE3_APP_FLOW, initParam);
            // A flow that fails to start counts as code 3, even though a new sensor's activation
            // event has already gone to the app.
            if (device == null) {
                return new MSLibre3ActivationResponse(false, 3, null, nfcStats);
            }
        }
        return new MSLibre3ActivationResponse(device, activation.getStatus(), activation.getWarmupDuration(),
                activation.getWearDuration(), activation.getActivationDateUTC(), joined, nfcStats);
    }

    /**
     * Stops the sensor's flow.
     */
    public boolean deActivateDevice(MSDevice msDevice) {
        ServiceAdaptor.getInstance().stopDevice(msDevice);
        return true;
    }
}
