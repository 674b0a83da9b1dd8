/*
 * Supplies what MSDeviceManager needs for both sensor types. It builds a StateMachineDefinition
 * from the named flow in Libre3AppFlows, loaded together with the activity and event classes
 * listed here. It makes a Libre3StateMachine for each device from the libre3SensorInitParam passed
 * as its sync object, and it takes no app events. It also keeps one running sum of reading signal
 * strengths across all sensors. Libre3StateMachine.handleEvent adds each reading's value, and
 * runAvgRssiErrorCheck reports the average and clears the sum.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.renlalio.trident.app.frameworks.mobileservices.IMSDriver;
import com.renlalio.trident.app.frameworks.mobileservices.MSDevice;
import com.renlalio.trident.app.frameworks.mobileservices.MSEvent;
import com.renlalio.trident.app.frameworks.mobileservices.MSLog;
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.*;
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController;
import com.renlalio.trident.app.frameworks.stateflowcontroller.StateMachineDefinition;

import java.util.Arrays;
import java.util.List;

/**
 * The Libre 3 driver: it loads the sensor's flow (Libre3AppFlows) and makes the state machine
 * (Libre3StateMachine) for each sensor, and it keeps the signal strength of the readings the
 * sensor sent.
 */
public class libre3SensorDriver implements IMSDriver {

    private static final String TAG = libre3SensorDriver.class.getName();

    /**
     * The single shared instance; MSDeviceManager.getDriver returns it for both sensor types.
     */
    private static final libre3SensorDriver instance = new libre3SensorDriver();

    /**
     * The activities and the events the Libre 3 flow names.
     */
    private static final List<Class<?>> ACTIVITIES = Arrays.asList(
            libre3ActivityScanSensor.class, libre3ActivityConnect.class,
            libre3ActivityEnableSecurityNotifications.class, libre3ActivityEnableNotification.class,
            libre3ActivityCheckAuthentication.class, libre3ActivityStartAuthentication.class,
            libre3ActivityLoadCertificate.class, libre3ActivitySendCertificate.class,
            libre3ActivitySendCertificateLoadDone.class, libre3ActivityWaitCertificateAcceptance.class,
            libre3ActivityGetCertificate.class, libre3ActivityWaitCertificateReady.class,
            libre3ActivityReadCertificate.class, libre3ActivityValidateCertificate.class,
            libre3ActivitySendEphemeral.class, libre3ActivitySendEphemeralDone.class,
            libre3ActivityPatchEphemeralWait.class, libre3ActivityReadPatchEphemeral.class,
            libre3ActivityFinalizeAuthentication.class, libre3ActivityStartAuthorization.class,
            libre3ActivityWaitChallengeLoad.class, libre3ActivityReadR1.class,
            libre3ActivitySendChallengeResponse.class, libre3ActivitySendChallengeLoadDone.class,
            libre3ActivityWaitPatchChallengeLoadDone.class, libre3ActivityReadPatchChallengeResponse.class,
            libre3ActivityFinalizeAuthorization.class, libre3ActivityGetRealtimeReadings.class,
            libre3ActivityError.class, libre3ActivityDisconnect.class, libre3ActivityCloseDevice.class,
            libre3ActivityGetEventLog.class);

    /**
     * Passed with ACTIVITIES to loadFromDefinition each time a flow loads. Arrays.asList gives a
     * fixed-size list, so nothing can be added to it at run time.
     */
    private static final List<Class<?>> EVENTS = Arrays.asList(
            MSLibre3DeviceFoundEvent.class, MSLibre3ScanError.class, MSLibre3SecuredConnectedEvent.class,
            MSLibre3ConnectedEvent.class, MSLibre3SecurityNotificationsEnabledEvent.class,
            MSLibre3NotificationEnabledEvent.class, MSLibre3RealtimeReadingEvent.class,
            MSLibre3RetryConnectEvent.class, MSLibre3AuthenticationRequiredEvent.class,
            MSLibre3AuthorizationRequiredEvent.class, MSLibre3CommandSentEvent.class,
            MSLibre3CertificateSentEvent.class, MSLibre3CertificateAcceptedEvent.class,
            MSLibre3CertificateReadyEvent.class, MSLibre3CertificateReadEvent.class,
            MSLibre3EphemeralReadyEvent.class, MSLibre3ECDHCompleteEvent.class,
            MSLibre3ChallengeLoadDoneEvent.class, MSLibre3ChallengeDataReadEvent.class,
            MSLibre3ChallengeDataSentEvent.class, MSLibre3HistoricalReadingEvent.class,
            MSLibre3HistoricalReadingEndEvent.class, MSLibre3FastDataEvent.class,
            MSLibre3SecurityErrorEvent.class, MSLibre3FactoryDataEvent.class,
            MSLibre3EventLogEvent.class, MSLibre3EventLogEndEvent.class);

    /**
     * Static, so the sum spans every sensor and both device types until runAvgRssiErrorCheck
     * clears it. Only synchronized static methods touch these fields, and those methods lock the
     * class.
     */
    private static long rssiTotal;
    private static int rssiCount;

    public static libre3SensorDriver getInstance() {
        return instance;
    }

    @Override
    public ActivityFlowController createStateMachine(BluetoothDevice bleDevice, StateMachineDefinition definition, MSDevice device, Object sync) {
        // Uses only the Bluetooth device's address and otherwise works like the String overload.
        return createStateMachine(bleDevice.getAddress(), definition, device, sync);
    }

    /**
     * sync holds the sensor's libre3SensorInitParam.
     */
    @Override
    public ActivityFlowController createStateMachine(String adress, StateMachineDefinition definition, final MSDevice device, Object sync) {
        // sync must be a libre3SensorInitParam or null; any other type throws ClassCastException.
        // The machine takes the address from device.
        return new Libre3StateMachine(definition, device, (libre3SensorInitParam) sync);
    }

    /**
     * Null when the flow is unknown or does not load.
     */
    @Override
    public StateMachineDefinition getStateMachineDefinition(Context context, String filename) {
        // A new definition is built on every call. MSDeviceManager's DefinitionService keeps the
        // first one that loads, so a loaded flow is built once per type and name.
        String flow = Libre3AppFlows.getFlowDefinition(filename);
        StateMachineDefinition definition = new StateMachineDefinition(context);
        // An unknown name gives a null flow, and || then skips loadFromDefinition. That case is
        // logged and returns null just like a flow that fails to load.
        if (flow == null || !definition.loadFromDefinition(flow, ACTIVITIES, EVENTS, "Libre3Sensor")) {
            MSLog.e(TAG, "Flow definition " + filename + " not loaded");
            return null;
        }
        return definition;
    }

    /**
     * The app sends the Libre 3 sensor no events of its own.
     */
    @Override
    public boolean handleAppEvent(MSEvent event) {
        return false;
    }

    /**
     * Counts the signal strength of a reading; 0 means none was read.
     */
    static synchronized void addRssi(int rssi) {
        // A reading with rssi 0 changes neither the sum nor the count, so it does not pull the
        // average toward 0.
        if (rssi != 0) {
            rssiTotal += rssi;
            rssiCount++;
        }
    }

    /**
     * Logs the average signal strength of the readings since the last check and starts counting
     * anew. The limit the average is checked against is not in the tree, so it is only logged.
     */
    public static synchronized void runAvgRssiErrorCheck() {
        // Integer division truncates toward zero: readings of -70 and -75 give -145 / 2 = -72.
        // With no readings nothing is logged, but the reset still runs.
        if (rssiCount > 0) {
            MSLog.g(TAG, "Average RSSI " + (rssiTotal / rssiCount) + " over " + rssiCount + " readings");
        }
        rssiTotal = 0;
        rssiCount = 0;
    }
}
