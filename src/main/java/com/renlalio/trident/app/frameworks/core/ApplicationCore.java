package com.renlalio.trident.app.frameworks.core;

import com.renlalio.trident.app.core.sensor.SensorState;

import java.util.List;

/**
 * Read access to the sensor state, recent sensors, supported generations and receiver id.
 */
public interface ApplicationCore {
    /**
     * Gets the Sensor State.
     *
     * @return SensorState
     */
    SensorState getSensorState();

    /**
     * Gets the last connect attempted sensors.
     */
    List<String> getLastUsedSensors();

    /**
     * Method is used to return the list of supported sensor generations.
     *
     * @return List of supported sensor generations.
     */
    List<Integer> getSupportedPuckGenerations();

    /**
     * Returns the sensor receiver id.
     */
    String getReceiverID();
}
