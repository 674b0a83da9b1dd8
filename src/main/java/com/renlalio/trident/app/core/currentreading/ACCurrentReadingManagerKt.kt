/*
 * Builds glucose snapshots, either from the current sensor's newest stored reading or as a zero
 * placeholder.
 */
@file:JvmName("ACCurrentReadingManagerKt")

package com.renlalio.trident.app.core.currentreading

import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.repository.SensorBaseRepository
import app.glucose2.GlucoseSnapshot
import app.glucose2.GlycemicAlarmStatus
import app.glucose3.TrendArrow

fun latestReading(): GlucoseSnapshot? {
    val sensor = SensorBaseRepository.getCurrentSensor()
    // Null when no sensor is current or it has no reading stored.
    val reading = sensor?.let { GlucoseDataManager.getLatestReadingForSensor(it) }
    return if (reading != null) GlucoseSnapshot(reading) else null
}

fun zeroReading(): GlucoseSnapshot {
    // Stamped with the current time; the !! throws if the clock gives null.
    return GlucoseSnapshot(
        "", 0.0, 0.0, 0, 0, 0, 0,
        AppClock.getCurrentTime()!!, TrendArrow.NOT_DETERMINED, false,
        GlycemicAlarmStatus.ALARM_NOT_DETERMINED, 0, 0, 0
    )
}
