/*
 * Holds glucose and signal-loss alarm states in memory, both starting from zero states. The
 * glucose state is replaced whole on each notify event, while the signal-loss object is made once
 * and mutated in place, counting notifications and resetting on some codes.
 */
package com.renlalio.trident.app.core.managers

import com.renlalio.trident.app.core.state.alarm.GlucoseAlarmStatus
import com.renlalio.trident.app.core.state.alarm.SignalLossAlarmStatus
import com.renlalio.trident.app.frameworks.alarms.events.AMAlarmNotifyEvent
import java.util.Date

object AlarmStatusManager {
    var glucoseAlarmStatus: GlucoseAlarmStatus
        private set
    val signalLossAlarmStatus: SignalLossAlarmStatus

    private fun zeroGlucoseStatus(): GlucoseAlarmStatus {
        return GlucoseAlarmStatus(0, 0, 0.0, 0, Date())
    }

    private fun zeroSignalLossAlarmStatus(): SignalLossAlarmStatus {
        return SignalLossAlarmStatus(3, notifyTimes = 0)
    }

    fun setCurrentGlucoseAlarmState(event: AMAlarmNotifyEvent) {
        glucoseAlarmStatus = GlucoseAlarmStatus(
            event.notifyType,
            event.alarmId,
            event.currentReading,
            event.trend,
            event.notifyDate
        )
    }

    /**
     * Codes 1, 2 and 4 store the code and add one to notifyTimes; 3 and 5 reset to type 3 with
     * zero notifications; any other code changes nothing. For example, codes 1, 4, 3 in turn leave
     * notifyTimes at 1, 2, then 0.
     */
    fun setSignalLossAlarmStatus(alarmStatus: Int) {
        when (alarmStatus) {
            1, 2 -> {
                signalLossAlarmStatus.notifyType = alarmStatus
                signalLossAlarmStatus.notifyTimes = signalLossAlarmStatus.notifyTimes + 1
            }

            4 -> {
                signalLossAlarmStatus.notifyType = alarmStatus
                signalLossAlarmStatus.notifyTimes = signalLossAlarmStatus.notifyTimes + 1
            }

            5, 3 -> zeroSignalLossAlarmStatus().let {
                signalLossAlarmStatus.notifyType = it.notifyType
                signalLossAlarmStatus.notifyTimes = it.notifyTimes
            }
        }
    }

    init {
        glucoseAlarmStatus = zeroGlucoseStatus()
        signalLossAlarmStatus = zeroSignalLossAlarmStatus()
    }
}
