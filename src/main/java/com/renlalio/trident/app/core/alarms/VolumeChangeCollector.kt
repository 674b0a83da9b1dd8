/*
 * Passes each audio change to a RegisterVolumeChangeCollector; collecting a shared flow suspends
 * until cancelled.
 */
package com.renlalio.trident.app.core.alarms

import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collect

suspend fun TridentMainViewModel.collectVolumeChanges() {
    return audioChangeFlow
        .asSharedFlow()
        .collect(RegisterVolumeChangeCollector(this))
}
