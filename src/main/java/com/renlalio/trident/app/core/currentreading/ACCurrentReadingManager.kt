/*
 * Caches one glucose snapshot: currentReading reloads it from stored data whenever the cache is
 * empty or no longer recent, while new readings and no-measurement alarm events overwrite it
 * directly.
 */
package com.renlalio.trident.app.core.currentreading

import com.renlalio.trident.app.frameworks.alarms.events.AMEvent
import com.renlalio.trident.app.frameworks.alarms.events.AMNoMeasurementEvent
import glucose.EntityGlucoseReading
import app.glucose2.GlucoseSnapshot
import app.glucose2.isRecent

object ACCurrentReadingManager {
    private var reading: GlucoseSnapshot? = null

    private fun loadCurrentReading(): GlucoseSnapshot? {
        val currentReading = latestReading()
        if (currentReading != null && currentReading.isRecent) {
            reading = currentReading
            return reading
        }
        // No stored reading or a stale one: cache a zero placeholder rather than null.
        setZeroReading()
        return reading
    }

    private fun setZeroReading() {
        reading = zeroReading()
    }

    val currentReading: GlucoseSnapshot?
        get() {
            val reading = this.reading
            if (reading == null || !reading.isRecent) {
                loadCurrentReading()
            }
            return this.reading
        }

    fun setCurrentReading(event: EntityGlucoseReading) {
        reading = GlucoseSnapshot(event)
    }

    /**
     * Any other alarm event leaves the cached snapshot unchanged.
     */
    fun setCurrentReading(event: AMEvent) {
        if (event is AMNoMeasurementEvent) {
            setZeroReading()
        }
    }
}
