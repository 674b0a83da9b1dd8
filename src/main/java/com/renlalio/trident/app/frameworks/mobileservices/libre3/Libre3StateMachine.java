/*
 * Runs the flow for one sensor. The constructor picks libre3VirtualSensor or libre3BLESensor by
 * device type, makes it the flow's device context and registers it in Libre3DataService. stop ends
 * the session, disconnects and then removes that registration. Every event passes through
 * handleEvent, which tags it with this device and counts a reading's signal strength in
 * libre3SensorDriver. handleEvent then gives the event to the ServiceAdaptor's callback, and only
 * after that lets the flow act on it. start sends the first start of a sensor without a direct
 * connection through the scan activity.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;
import com.renlalio.trident.app.frameworks.mobileservices.MSDeviceTypes;
import com.renlalio.trident.app.frameworks.mobileservices.MSEvent;
import com.renlalio.trident.app.frameworks.mobileservices.ServiceAdaptor;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3RealtimeReadingEvent;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent;
import com.renlalio.trident.app.frameworks.stateflowcontroller.StateMachineDefinition;

/**
 * The flow of one Libre 3 sensor. The sensor is the device's side (libre3BLESensor for a sensor,
 * libre3VirtualSensor for a virtual one): the activities call it, and every event it raises goes
 * to the app (the ServiceAdaptor's callback) and then through the flow.
 */
public class Libre3StateMachine extends ActivityFlowController {

    /**
     * Matches the simple class name of libre3ActivityScanSensor.
     */
    private static final String ACTIVITY_SCAN_SENSOR = "libre3ActivityScanSensor";

    private final MSDevice device;
    private final libre3SensorInitParam initParam;
    private final ILibre3Sensor sensor;

    public Libre3StateMachine(StateMachineDefinition definition, MSDevice device, libre3SensorInitParam initParam) {
        super(definition);
        this.device = device;
        this.initParam = initParam;
        if (device.getDeviceType() == MSDeviceTypes.DEVICE_TYPE_LIBRE3_VIRTUAL) {
            sensor = new libre3VirtualSensor(this, device, device.getAddress(), initParam);
        } else {
            sensor = new libre3BLESensor(this, device, device.getAddress(), initParam);
        }
        setDeviceContext(sensor);
        // Registered before any start, so the sensor is in Libre3DataService even if the flow
        // never starts. MSDeviceManager's failed-start path calls stop, which removes it.
        Libre3DataService.getInstance().addConnectedSensor(sensor, initParam.serialNumber);
    }

    public ILibre3Sensor getSensor() {
        return sensor;
    }

    public libre3SensorInitParam getInitParam() {
        return initParam;
    }

    @Override
    public void handleEvent(FlowEvent appEvent) {
        // An event that carries no device is given this one, so the callback and the flow both see
        // which device raised it.
        if (appEvent.getDevice() == null) {
            appEvent.setDevice(device);
        }
        if (appEvent instanceof MSLibre3RealtimeReadingEvent) {
            libre3SensorDriver.addRssi(((MSLibre3RealtimeReadingEvent) appEvent).getRssi());
        }
        ServiceAdaptor.getInstance().getAdaptorCallback().onEvent(appEvent);
        super.handleEvent(appEvent);
    }

    /**
     * Without a start activity, a sensor not connected to directly (useBLDirectConnect) is found
     * by scanning first; once found, later starts connect to it directly.
     */
    @Override
    public boolean start(String startActivity) {
        // This changes initParam, which the caller also holds. After the first such start,
        // useBLDirectConnect stays true, so a later start(null), such as the one resumeDevices
        // sends, passes null on to ActivityFlowController.start instead of scanning.
        if (startActivity == null && !initParam.useBLDirectConnect) {
            initParam.useBLDirectConnect = true;
            startActivity = ACTIVITY_SCAN_SENSOR;
        }
        return super.start(startActivity);
    }

    @Override
    public boolean stop() {
        // The method returns the flow's own result. Ending the session, disconnecting and
        // deregistering happen whatever that result is.
        boolean stopped = super.stop();
        sensor.endSession();
        sensor.disconnect();
        Libre3DataService.getInstance().removeConnectedSensor(initParam.serialNumber);
        return stopped;
    }
}
