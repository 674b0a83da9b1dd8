/*
 * Holds the values of one glucose alarm notification: type, id, reading, trend and time.
 */
package com.renlalio.trident.app.core.state.alarm

import java.util.Date

class GlucoseAlarmStatus(val notifyType: Int, val alarmId: Int, val currentReading: Double, val trend: Int, val notifyDate: Date) {

}
