/*
 * Has the same fields and shape as GlucoseAlarmServiceOnHandleWorkJob: the service, a
 * NotificationData, a shared AlarmConfig reference, a request code and an optional
 * terminationAlarm. Its create, invoke and invokeSuspend are external, so their bodies are native,
 * and the companion calls Loader when it initializes.
 */
package com.renlalio.trident.app.services

import com.renlalio.trident.app.core.appConfig.AlarmConfig
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import app.branorex.Loader

internal class GlucoseAlarmServiceOnHandleWorkJob2(
    private val service: GlucoseAlarmService,
    private val notificationData: GlucoseAlarmService.NotificationData,
    private val alarmConfig: Ref.ObjectRef<AlarmConfig>,
    private val resultCode: Int,
    private val terminationAlarm: Int?,
    private val completion: Continuation<*>?
) : Function2<CoroutineScope, Continuation<in Unit>, Any?> {

    external fun create(value: Any?, completion: Continuation<*>): Continuation<Unit>

    external override fun invoke(scope: CoroutineScope, continuation: Continuation<in Unit>): Any?

    external fun invokeSuspend(result: Any?): Any?

    companion object {
        init {
            Loader.l(-276257426)
        }
    }
}
