/*
 * Forwards every single-use activity event collected from a flow to the activity's handleEvent,
 * still wrapped, so unwrapping is left to handleEvent.
 */
package com.renlalio.trident.app.activities

import com.renlalio.trident.app.core.alarms.TridentMainViewModel
import com.renlalio.trident.app.ui.common.SingleUseEvent
import kotlinx.coroutines.flow.FlowCollector

class EventCollector(private val activity: TridentMainActivity) : FlowCollector<SingleUseEvent<TridentMainViewModel.TridentMainActivityEvent>> {
    override suspend fun emit(value: SingleUseEvent<TridentMainViewModel.TridentMainActivityEvent>) {
        activity.handleEvent(value)
    }
}
