/*
 * Pauses briefly, then asks DataRetentionManager to delete expired records for six entity event
 * types, one call after another in the fixed order below.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.database.managers.DataRetentionManager
import com.renlalio.trident.app.database.managers.DataRetentionManager.EntityEventType
import com.renlalio.trident.app.startup.Bootstrapper
import kotlinx.coroutines.delay

public suspend fun TridentMainViewModel.deleteHistoricDbJob() {
    // Wait longer before deleting expired records while a sensor is active.
    val postGracePeriod = if (Bootstrapper.isSensorActive()) 10L else 2L
    // delay takes milliseconds, so the pause is 10 ms when Bootstrapper reports an active sensor
    // and 2 ms otherwise.
    delay(postGracePeriod)
    DataRetentionManager.deleteExpiredRecords(EntityEventType.GlucoseReadingEntityEvent)
    DataRetentionManager.deleteExpiredRecords(EntityEventType.NotesEntityEvent)
    DataRetentionManager.deleteExpiredRecords(EntityEventType.AppEntityEvent)
    DataRetentionManager.deleteExpiredRecords(EntityEventType.SensorEntityEvent)
    DataRetentionManager.deleteExpiredRecords(EntityEventType.AlarmDetailsEntityEvent)
    DataRetentionManager.deleteExpiredRecords(EntityEventType.ErrorEntityEvent)
}
