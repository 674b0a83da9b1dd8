/*
 * Facade over the mobile-services layer. initialize stores the context and callback, creates an
 * MSDeviceManager and publishes the instance through getInstance. Most calls then forward to that
 * manager: connecting, stopping, suspending and resuming devices, sending events and looking up
 * devices. Activation, deactivation and the life-count lookup are routed by device type or
 * serial-number prefix to the Libre3 singleton services, and other types get null, false or -1.
 */
package com.renlalio.trident.app.frameworks.mobileservices;

import android.content.Context;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.Libre3DataService;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.MSL3IncludedActivationParameters;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.MSLibre3NfcActivationService;

public class ServiceAdaptor implements DeviceServiceAdaptor {
    private Context appContext;
    private iServiceAdaptorCallback adaptorCallback;

    public static boolean DEBUG_ENABLED = false;

    /**
     * Set in initialize, not in the constructor, so getInstance returns null until some instance
     * has been initialized; any later instance that initializes replaces it.
     */
    private static ServiceAdaptor _this;
    public static ServiceAdaptor getInstance() {
        return _this;
    }

    private MSDeviceManager deviceManager;

    private boolean isInitialized;

    public ServiceAdaptor() {
        isInitialized = false;
    }

    public boolean initialize(Context appContext,
                              iServiceAdaptorCallback callback) {
        // Repeat calls do nothing, keep the first context and callback, and still report success.
        if (isInitialized) {
            return true;
        }

        this.adaptorCallback = callback;
        this.appContext = appContext;
        _this = this;

        // Every manager-backed method dereferences this field, so calling any of them before
        // initialize throws a NullPointerException.
        deviceManager = new MSDeviceManager();

        isInitialized = true;
        return true;
    }

    public boolean preloadDefinition(int deviceType, String definitionResourceName) {
        return deviceManager.definitionService.preloadDefinition(deviceType, definitionResourceName);
    }

    public boolean sendEvent(MSEvent event, Object destination) {
        return deviceManager.sendEvent(event, destination);
    }

    public MSDevice initiateConnect(int deviceType, String serialNumber, String definitionFile,
                                    Object callback) {
        // Delegates to the full overload with a null password.
        return initiateConnect(deviceType, serialNumber, definitionFile, callback, null);
    }

    public MSDevice initiateConnect(int deviceType, String serialNumber, String definitionFile,
                                    Object callback, String password) {
        return deviceManager.initiateConnect(deviceType, serialNumber, definitionFile, callback, password);
    }


    public void stopDevice(MSDevice msDevice) {
        deviceManager.stopDevice(msDevice);
    }

    public iServiceAdaptorCallback getAdaptorCallback() {
        return adaptorCallback;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void suspend() {
        deviceManager.suspendDevices();
    }

    public void resume() {
        deviceManager.resumeDevices();
    }

    @Override
    public MSActivationResponse activateDevice(int deviceType, Object deviceActivationParameters) {
        // Only MS_DEVICE_LIBRE3 is handled; any other type yields null, so callers must null-check
        // the response.
        if (deviceType == MSConstants.MS_DEVICE_LIBRE3) {
            return MSLibre3NfcActivationService.getInstance().activateDevice(deviceType, deviceActivationParameters);
        }

        return null;
    }

    public MSActivationResponse activateDeviceWithTimeAcceleration(int deviceType, Object deviceActivationParameters, Double seconds) {
        if (deviceType == MSConstants.MS_DEVICE_LIBRE3) {
            // The parameters must be an MSL3IncludedActivationParameters or the cast throws
            // ClassCastException. The acceleration is written into the caller's own object before
            // the normal activation path runs.
            MSL3IncludedActivationParameters params = (MSL3IncludedActivationParameters)deviceActivationParameters;
            params.timeAccelerationSeconds = seconds;
            return MSLibre3NfcActivationService.getInstance().activateDevice(deviceType, deviceActivationParameters);
        }

        return null;
    }

    public boolean deActivateDevice(MSDevice msDevice) {
        // Devices of other types are not deactivated and return false; a null device throws.
        if (msDevice.getDeviceType() == MSConstants.MS_DEVICE_LIBRE3) {
            return MSLibre3NfcActivationService.getInstance().deActivateDevice(msDevice);
        }
        return false;
    }

    public int getStartingLifeCount(String serialNumber) {
        if (serialNumber == null) {
            // -1 stands for an unknown count, both for a null serial and for an unrecognised
            // prefix below.
            return -1;
        }

        // Only the serial is lower-cased before the prefix check, so it can match only if
        // MSConstants.SERIAL_NUMBER_PREFIX_LIBRE3 is itself lower case.
        if (serialNumber.toLowerCase().startsWith(MSConstants.SERIAL_NUMBER_PREFIX_LIBRE3)) {
            return Libre3DataService.getInstance().getCount(MSConstants.MS_DEVICE_LIBRE3, serialNumber);
        }
        return -1;
    }

    public MSDevice getDeviceHandle(String serialNumber) {
        return deviceManager.getDeviceHandle(serialNumber);
    }

}
