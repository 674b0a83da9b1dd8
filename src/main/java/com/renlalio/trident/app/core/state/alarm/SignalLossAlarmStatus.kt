/*
 * Holds signal-loss alarm state, with defaults of notifyType 1, alarmId 5 and notifyTimes 0.
 */
package com.renlalio.trident.app.core.state.alarm

data class SignalLossAlarmStatus(var notifyType: Int = 1, val alarmId: Int = 5, var notifyTimes: Int = 0)
