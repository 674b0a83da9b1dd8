/*
 * On the IO dispatcher, runs database maintenance with the argument 5000 first, then notifies
 * DataRetentionManager of a glucose reading entity event.
 */
package com.renlalio.trident.app.database

import com.renlalio.trident.app.database.managers.DataRetentionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun Libre3RealtimeJobCoroutine() = withContext(Dispatchers.IO) {
    DatabaseManager.runMaintenance(5000L)
    DataRetentionManager.notifyEntityEvent(DataRetentionManager.EntityEventType.GlucoseReadingEntityEvent)
}
