/*
 * Defines the activities a Libre3StateMachine runs. When the flow enters an activity, the activity
 * makes at most one call on the machine's ILibre3Sensor. The events the sensor raises then move
 * the flow to the next activity named by the definition. The base class casts the controller to
 * the Libre3StateMachine and passes its sensor to step, and step's Boolean becomes begin's result.
 * handle lets the base StateActivity judge an event first and only then looks up the transition.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3

import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowController
import com.renlalio.trident.app.frameworks.stateflowcontroller.ActivityFlowDefinition
import com.renlalio.trident.app.frameworks.stateflowcontroller.FlowEvent
import com.renlalio.trident.app.frameworks.stateflowcontroller.StateActivity

/**
 * The activities of the Libre 3 flow (Libre3AppFlows). An activity's step runs on the sensor when
 * it begins; an event its definition maps moves the flow on.
 */
abstract class libre3Activity(definition: ActivityFlowDefinition) : StateActivity(definition) {

    /**
     * The controller must be a Libre3StateMachine; any other controller makes the cast throw
     * ClassCastException. machine.sensor reads getSensor(), the sensor picked in the machine's
     * constructor.
     */
    override fun begin(controller: ActivityFlowController, timeout: Long): Boolean {
        val machine = controller as Libre3StateMachine
        return step(machine, machine.sensor)
    }

    /**
     * The activity's step; an activity that waits for its events has none.
     */
    open fun step(machine: Libre3StateMachine, sensor: ILibre3Sensor): Boolean = true

    /**
     * Uses &&, so move runs only when the base handle accepts the event; otherwise no transition
     * is looked up and handle returns false.
     */
    override fun handle(controller: ActivityFlowController, fEvent: FlowEvent): Boolean =
        super.handle(controller, fEvent) && move(controller, fEvent)

    /**
     * switchOnEvent picks the next activity for this event; libre3ActivityError uses switchOnError
     * instead.
     */
    open fun move(controller: ActivityFlowController, fEvent: FlowEvent): Boolean =
        switchOnEvent(controller, fEvent)
}

class libre3ActivityScanSensor(d: ActivityFlowDefinition) : libre3Activity(d) {
    /**
     * The start activity that Libre3StateMachine.start picks when the sensor has to be found by
     * scanning first.
     */
    override fun step(machine: Libre3StateMachine, sensor: ILibre3Sensor) = sensor.scanForSensor()
}

/**
 * A first connection after activation is no reconnection.
 */
class libre3ActivityConnect(d: ActivityFlowDefinition) : libre3Activity(d) {
    /**
     * MSLibre3NfcActivationService sets firstConnect to true right after activation, so that first
     * connect passes false. A machine built with firstConnect false passes true.
     */
    override fun step(machine: Libre3StateMachine, sensor: ILibre3Sensor) =
        sensor.connect(!machine.initParam.firstConnect)
}

class libre3ActivityEnableSecurityNotifications(d: ActivityFlowDefinition) : libre3Activity(d) {
    override fun step(machine: Libre3StateMachine, sensor: ILibre3Sensor) = sensor.enableSecurityNotifications()
}

class libre3ActivityEnableNotification(d: ActivityFlowDefinition) : libre3Activity(d) {
    override fun step(machine: Libre3StateMachine, sensor: ILibre3Sensor) = sensor.enableNotification()
}

/**
 * The sensor answers whether it needs authentication, or (with the kAuth of an earlier session)
 * only authorization.
 */
class libre3ActivityCheckAuthentication(d: ActivityFlowDefinition) : libre3Activity(d) {
    override fun step(machine: Libre3StateMachine, sensor: ILibre3Sensor): Boolean {
        // The flag is true when a kAuth from an earlier session is held. begin reports true here
        // whatever checkAuthorization returns.
        sensor.checkAuthorization(machine.initParam.exportedkAuth != null)
        return true
    }
}

// The secured handshake: its steps send the sensor protocol's security commands and data, which
// are not in the tree; these activities move on the events the flow names.
class libre3ActivityStartAuthentication(d: ActivityFlowDefinition) : libre3Activity(d)
/**
 * Like the other activities in this block, it has no step, so begin returns true at once and only
 * an event mapped by its definition moves it on. Each class is listed in libre3SensorDriver's
 * ACTIVITIES, which loadFromDefinition receives together with the flow.
 */
class libre3ActivityLoadCertificate(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivitySendCertificate(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivitySendCertificateLoadDone(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityWaitCertificateAcceptance(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityGetCertificate(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityWaitCertificateReady(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityReadCertificate(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityValidateCertificate(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivitySendEphemeral(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivitySendEphemeralDone(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityPatchEphemeralWait(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityReadPatchEphemeral(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityFinalizeAuthentication(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityStartAuthorization(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityWaitChallengeLoad(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityReadR1(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivitySendChallengeResponse(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivitySendChallengeLoadDone(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityWaitPatchChallengeLoadDone(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityReadPatchChallengeResponse(d: ActivityFlowDefinition) : libre3Activity(d)
class libre3ActivityFinalizeAuthorization(d: ActivityFlowDefinition) : libre3Activity(d)

/**
 * Readings come in while the flow stays here.
 */
class libre3ActivityGetRealtimeReadings(d: ActivityFlowDefinition) : libre3Activity(d)

/**
 * The flow's error handler: it sees every event first and moves the flow on those it maps.
 */
class libre3ActivityError(d: ActivityFlowDefinition) : libre3Activity(d) {
    // switchOnError replaces switchOnEvent, so this activity's transitions come from the error
    // side of the definition. The base StateActivity still judges each event first in handle.
    override fun move(controller: ActivityFlowController, fEvent: FlowEvent) = switchOnError(controller, fEvent)
}

class libre3ActivityDisconnect(d: ActivityFlowDefinition) : libre3Activity(d) {
    /**
     * Libre3StateMachine.stop also calls disconnect after endSession, whatever activity the flow
     * is in.
     */
    override fun step(machine: Libre3StateMachine, sensor: ILibre3Sensor) = sensor.disconnect()
}

class libre3ActivityCloseDevice(d: ActivityFlowDefinition) : libre3Activity(d) {
    override fun step(machine: Libre3StateMachine, sensor: ILibre3Sensor) = sensor.closeDevice()
}

class libre3ActivityGetEventLog(d: ActivityFlowDefinition) : libre3Activity(d) {
    override fun step(machine: Libre3StateMachine, sensor: ILibre3Sensor) = sensor.getEventLog()
}
