/*
 * Loads the latest reading for the current sensor, or returns null when no sensor is current.
 */
package com.renlalio.trident.app.ui.home.view

import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.repository.SensorBaseRepository

internal class CurrentReadingLoader {
    suspend fun load(): GlucoseReadingEntity? = SensorBaseRepository.getCurrentSensor()?.let {
        GlucoseDataManager.getLatestReadingForSensor(it)
    }
}
