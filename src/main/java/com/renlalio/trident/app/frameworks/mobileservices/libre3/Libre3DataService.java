/*
 * Holds a process-wide map from serial number to the ILibre3Sensor of a running flow.
 * Libre3StateMachine registers its sensor when it is built and removes it when it stops, so other
 * code can reach a sensor by serial number without its state machine.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The Libre 3 sensors connected now, by serial number.
 */
public class Libre3DataService {

    private static final Libre3DataService instance = new Libre3DataService();

    /**
     * A synchronized map, so each put, remove and get is atomic. A second sensor under the same
     * serial number replaces the first.
     */
    private final Map<String, ILibre3Sensor> connectedSensors = Collections.synchronizedMap(new HashMap<>());

    public static Libre3DataService getInstance() {
        return instance;
    }

    public void addConnectedSensor(ILibre3Sensor sensor, String serialNumber) {
        connectedSensors.put(serialNumber, sensor);
    }

    void removeConnectedSensor(String serialNumber) {
        connectedSensors.remove(serialNumber);
    }

    /**
     * The first life count of the connected sensor with this serial number; -1 when none is
     * connected.
     */
    public int getCount(int deviceType, String serialNumber) {
        ILibre3Sensor sensor = connectedSensors.get(serialNumber);
        return sensor == null ? -1 : sensor.getStartingLifeCount();
    }
}
