/*
 * Event holding a sensor state; toString is rebuilt per call and reflects the current sensorState,
 * while debugDescription keeps the inherited class name.
 */
package com.renlalio.trident.app.core.AppCoreEvents

import com.renlalio.trident.app.core.sensor.SensorState

class ACSensorStateChangeEvent(var sensorState: SensorState) : ACEvent() {


    override fun toString(): String {
        return "\n \t Name: ${(ACSensorStateChangeEvent::class.java).simpleName} \n \tType: ${(ACSensorStateChangeEvent::class.java).simpleName} \n \tSensor State: $sensorState" +

                "\n"
    }

    companion object {
        val Event = "ACSensorStateChangeEvent"
    }
}
