/*
 * Forwards each Boolean from a flow into the view model's sensor-terminated LiveData, wrapped as a
 * single-use event.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.ui.common.SingleUseEvent
import kotlinx.coroutines.flow.FlowCollector

class TridentMainViewModelJobCollector(
    private val viewModel: TridentMainViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Values that arrive while nothing observes are dropped, not kept for later observers.
        if (viewModel._sensorTerminatedLiveData.hasActiveObservers()) {
            // Assigning value is LiveData's setValue, so collection must run on the main thread.
            viewModel._sensorTerminatedLiveData.value = SingleUseEvent(value)
        }
    }
}
