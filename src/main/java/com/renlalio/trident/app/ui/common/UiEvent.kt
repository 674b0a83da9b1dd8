/*
 * Defines a closed set of UI events, so a when over UiEvent can cover every case; most are
 * stateless singletons, and three carry a value.
 */
package com.renlalio.trident.app.ui.common

import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure

sealed class UiEvent {
    object Started : UiEvent()
    object Stopped : UiEvent()
    object Paused : UiEvent()
    object Resumed : UiEvent()
    object Retry : UiEvent()
    object Cancelled : UiEvent()
    object Confirmed : UiEvent()
    object Dismissed : UiEvent()
    data class AlarmPermissionStatus(val event: AlarmConditionFailure) : UiEvent()
    /**
     * This is a plain class, not a data class, so two instances with the same menuId are not
     * equal.
     */
    class MenuSelected(val menuId: Int) : UiEvent()
    data class UpdateOrderSensor(val url: String) : UiEvent()
    object Reset : UiEvent()
    object Closed : UiEvent()
    object Accountless : UiEvent()
    object LoggedIn : UiEvent()
    object LoggedOut : UiEvent()
    object OrderSensorUrlUnavailable : UiEvent()
}
