/*
 * Forwards every status from the repository's server response flow to
 * sensorTransitionServerStatus, in arrival order, and logs upstream failures through the
 * repository.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.repository.ServerBaseRepository
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal suspend fun TridentMainViewModel.trackServerStatusFlow() {
    return ServerBaseRepository.serverResponseChannel
        .catch { e ->
            { "ServerBaseRepository trackServerStatus ERROR " + e.message }
            ServerBaseRepository.logError(e as Exception)
        }
        .collect { status ->
            { "TridentMainViewModel trackServerStatus serverResponseChannel received status $status" }

            sensorTransitionServerStatus(status)
        }
}
