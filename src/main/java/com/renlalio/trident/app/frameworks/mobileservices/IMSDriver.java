package com.renlalio.trident.app.frameworks.mobileservices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.StateMachineDefinition;

/**
 * Interface for device state machines.
 * Implement this interface if device has state machine to support state -
 * operation - event based behaviour.
 */
public interface IMSDriver {
    /**
     * Creates a state machine for a Bluetooth device
     * @param bleDevice Bluetooth device
     * @param definition State machine defination
     * @param device MSDevice
     * @param sync Synchronization object
     * @return State machine controller
     */
    public ActivityFlowController createStateMachine(BluetoothDevice bleDevice, StateMachineDefinition definition, MSDevice device, Object sync);

    /**
     * Creates a state machine for a device address
     * @param adress Device address
     * @param definition State machine defination
     * @param device MSDevice
     * @param sync Synchronization object
     * @return State machine controller
     */
    public ActivityFlowController createStateMachine(String adress, StateMachineDefinition definition, final MSDevice device, Object sync);

    /**
     * Get state machine defination for the specified filename.
     * @param context Application context
     * @param filename File to be opened.
     * @return State machine defination
     */
    public StateMachineDefinition getStateMachineDefinition(Context context, String filename);

    /**
     * Handles events from mobile applications.
     *
     * @param event Any event from application
     * @return true if event is handled successfully, false otherwise
     */
    boolean handleAppEvent(MSEvent event);
}
