package com.renlalio.trident.app.database

import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3FastDataEvent
import com.renlalio.trident.app.frameworks.mobileservices.libre3.events.MSLibre3HistoricalReadingEvent

private suspend fun cgmRecordFlowCoroutine(it: Any?) {
    // Only these two event types are forwarded. Anything else, including null, is dropped.
    when (it) {
        is MSLibre3FastDataEvent -> {
            // message is built but not logged
            "MSLibre3FastDataEvent received: lifeCount ${it.lifeCount}"
            SensorEventHandler.onFastDataEvent(it)
        }
        is MSLibre3HistoricalReadingEvent -> {
            // message is built but not logged
            "MSLibre3HistoricalReadingEvent received: lifeCount:${it.data.firstOrNull()?.lifeCount}, ${it.data.size}"
            // An empty historical batch is still forwarded, and the message then shows a null
            // lifeCount.
            SensorEventHandler.onHistoricalEvent(it)
        }
    }
}
