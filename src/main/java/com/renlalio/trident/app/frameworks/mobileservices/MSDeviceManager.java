/*
 * Keeps one state machine per device address and routes work to it. initiateConnect finds the
 * driver for the type and gets the flow definition through the cached DefinitionService. It then
 * stops any device at the same address, records the new machine and starts it. sendEvent hands an
 * event to the machine found by the device's address, and stopDevice removes and stops that
 * machine. The maps change only under the manager's lock, while start, stop and event handling run
 * outside it. suspendDevices and resumeDevices act on a snapshot of all machines, and a resume
 * does nothing unless a suspend came first.
 */
package com.renlalio.trident.app.frameworks.mobileservices;

import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3SensorDriver;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.StateMachineDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The devices the ServiceAdaptor connects to: each has a state machine made by its type's driver
 * from a flow definition, and is found again by its address.
 */
class MSDeviceManager {

    /**
     * The flow definitions, loaded once per device type and name.
     */
    final DefinitionService definitionService = new DefinitionService();

    private final Map<String, MSDevice> devices = new HashMap<>();
    private final Map<String, ActivityFlowController> stateMachines = new HashMap<>();
    private boolean suspended;

    class DefinitionService {
        private final Map<String, StateMachineDefinition> definitions = new HashMap<>();

        boolean preloadDefinition(int deviceType, String definitionResourceName) {
            return getDefinition(deviceType, definitionResourceName) != null;
        }

        /**
         * Caches under a key made of type and name: type 7 with "flow" gives "7/flow".
         * DEVICE_TYPE_LIBRE3_SENSOR and DEVICE_TYPE_LIBRE3_VIRTUAL therefore keep separate entries
         * even though they share one driver. A null result is not stored, so a flow that fails to
         * load is tried again on the next call. A type without a driver always gets null.
         */
        synchronized StateMachineDefinition getDefinition(int deviceType, String definitionResourceName) {
            String key = deviceType + "/" + definitionResourceName;
            StateMachineDefinition definition = definitions.get(key);
            IMSDriver driver = getDriver(deviceType);
            if (definition == null && driver != null) {
                definition = driver.getStateMachineDefinition(ServiceAdaptor.getInstance().getAppContext(), definitionResourceName);
                if (definition != null) {
                    definitions.put(key, definition);
                }
            }
            return definition;
        }
    }

    /**
     * Both Libre 3 types, the sensor and the virtual one, have the Libre 3 driver.
     */
    private static IMSDriver getDriver(int deviceType) {
        if (deviceType == MSDeviceTypes.DEVICE_TYPE_LIBRE3_SENSOR || deviceType == MSDeviceTypes.DEVICE_TYPE_LIBRE3_VIRTUAL) {
            return libre3SensorDriver.getInstance();
        }
        return null;
    }

    /**
     * Returns false when the destination is not an MSDevice or no machine is known at its address;
     * otherwise returns the machine's own answer.
     */
    boolean sendEvent(MSEvent event, Object destination) {
        if (!(destination instanceof MSDevice)) {
            return false;
        }
        ActivityFlowController stateMachine;
        synchronized (this) {
            stateMachine = stateMachines.get(((MSDevice) destination).getAddress());
        }
        return stateMachine != null && stateMachine.handleAppEvent(event, destination);
    }

    /**
     * Starts the device's state machine; the device's parameters (callback) go to its driver. A
     * device already known under the address is stopped first. Returns null when the type has no
     * driver or the flow does not start.
     */
    MSDevice initiateConnect(int deviceType, String address, String definitionFile, Object callback, String password) {
        IMSDriver driver = getDriver(deviceType);
        StateMachineDefinition definition = definitionService.getDefinition(deviceType, definitionFile);
        if (driver == null || definition == null) {
            return null;
        }

        // The old flow must stop before the new machine is made. Libre3StateMachine's constructor
        // adds its sensor to Libre3DataService by serial number and its stop removes that serial
        // number. With the same serial number, the reverse order would drop the new sensor.
        stopDevice(getDeviceHandle(address));

        MSDevice device = new MSDevice(deviceType, address);
        ActivityFlowController stateMachine = driver.createStateMachine(address, definition, device, callback);
        // Recorded before start, so sendEvent and getDeviceHandle can find the device while it
        // starts. A failed start is undone by the stopDevice call below, which also calls the
        // machine's stop.
        synchronized (this) {
            devices.put(address, device);
            stateMachines.put(address, stateMachine);
        }
        if (!stateMachine.start(null)) {
            stopDevice(device);
            return null;
        }
        return device;
    }

    void stopDevice(MSDevice msDevice) {
        if (msDevice == null) {
            return;
        }
        // The entries leave the maps under the lock, but stop runs outside it. Stopping a device
        // that is not in the maps does nothing.
        ActivityFlowController stateMachine;
        synchronized (this) {
            devices.remove(msDevice.getAddress());
            stateMachine = stateMachines.remove(msDevice.getAddress());
        }
        if (stateMachine != null) {
            stateMachine.stop();
        }
    }

    void suspendDevices() {
        suspended = true;
        // Loops over a copy, so machines added or stopped meanwhile do not disturb the loop.
        for (ActivityFlowController stateMachine : stateMachines()) {
            stateMachine.suspend();
        }
    }

    /**
     * After a suspend, each state machine starts again from its first activity.
     */
    void resumeDevices() {
        if (!suspended) {
            return;
        }
        suspended = false;
        for (ActivityFlowController stateMachine : stateMachines()) {
            stateMachine.start(null);
        }
    }

    synchronized MSDevice getDeviceHandle(String address) {
        return devices.get(address);
    }

    /**
     * A copy taken under the lock, so callers can loop over it without holding the lock.
     */
    private synchronized List<ActivityFlowController> stateMachines() {
        return new ArrayList<>(stateMachines.values());
    }
}
