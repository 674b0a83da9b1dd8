/*
 * Contract for reading and writing the app's current status and sensor state as paired getters and
 * setters. The sensor members include a full SensorState object alongside its separate error and
 * state values, plus life state, pairing and feature flags, int values such as the BLE disconnect
 * count, remaining wear and warmup, and an identifier. Nothing here ties the full object to its
 * separate parts, so an implementation decides whether setting one updates the others.
 */
package com.renlalio.trident.app.core.state;

import com.renlalio.trident.app.core.sensor.SensorState;
import com.renlalio.trident.app.core.state.application.ApplicationStatus;

import app.glucose3.SensorLifeState;

public interface CorePreferences {

    public ApplicationStatus getAppState() ;

    public void setAppState(ApplicationStatus status) ;

    public SensorState getFullSensorState();

    public void setFullSensorState(SensorState fullSensorState) ;

    public SensorState.SensorError getSensorError();

    public void setSensorError(SensorState.SensorError error) ;

    public SensorState.SensorStateValue getSensorState();

    public void setSensorState(SensorState.SensorStateValue state) ;

    public SensorLifeState getSensorLifeState() ;

    public void setSensorLifeState(SensorLifeState sensorLifeState) ;

    public int getEsaCheck() ;

    public void setEsaCheck(int esaCheck) ;

    public int getBleDisconnectCount() ;

    public void setBleDisconnectCount(int bleDisconnectCount) ;
    public boolean isNaiEnabled() ;

    public void setNaiEnabled(boolean state) ;

    public boolean isSensorPaired() ;

    public void setSensorPaired(boolean state) ;
    public int getRemainingWear() ;

    public void setRemainingWear(int remainingWear) ;

    public int getRemainingWarmup() ;

    public void setRemainingWarmup(int remainingWarmup) ;

    public String getSensorId() ;

    public void setSensorId(String id);
}
