/*
 * Passes each UI event collected from a flow straight to the activity's handleUiState.
 */
package com.renlalio.trident.app.activities

import com.renlalio.trident.app.ui.common.UiEvent
import kotlinx.coroutines.flow.FlowCollector

class UiStateCollector(private val activity: TridentMainActivity) : FlowCollector<UiEvent> {
    override suspend fun emit(value: UiEvent) {
        activity.handleUiState(value)
    }
}
