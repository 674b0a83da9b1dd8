/*
 * Pushes a UI event into the view model's menu-state shared flow, suspending for as long as emit
 * does.
 */
package com.renlalio.trident.app.core.alarms

import com.renlalio.trident.app.ui.common.UiEvent

internal suspend fun TridentMainViewModel.emitMenuState(menuState: UiEvent) = _menuStateSharedFlow.emit(menuState)
