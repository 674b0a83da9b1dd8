/*
 * Routes a value by its type to SensorEventHandler: fast data events and historical reading events
 * each go to their own handler, and any other value, including null, is ignored.
 */
package com.renlalio.trident.app.database

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3FastDataEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent

private suspend fun cgmRecordFlowCoroutine(it: Any?) {
    when (it) {
        is MSLibre3FastDataEvent -> {
            SensorEventHandler.onFastDataEvent(it)
        }
        is MSLibre3HistoricalReadingEvent -> {
            // An empty historical batch is still forwarded.
            SensorEventHandler.onHistoricalEvent(it)
        }
    }
}
