/*
 * Ignores the emitted Boolean and, for each one, asks the view model to check whether alarms are
 * unavailable, posting only if the result changed since the last check.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.core.alarms.model.PostNotificationRule
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking

class RegisterVolumeChangeCollector(
    private val viewModel: TridentMainViewModel,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        val postAlarmUnavailableNotification = viewModel.checkAlarmUnavailable(
            PostNotificationRule.PostIfChangeFromLastCheck
        )
        // runBlocking holds the collecting thread until the check's job ends, so checks started by
        // this collector do not overlap.
        runBlocking { postAlarmUnavailableNotification.join() }
    }
}
