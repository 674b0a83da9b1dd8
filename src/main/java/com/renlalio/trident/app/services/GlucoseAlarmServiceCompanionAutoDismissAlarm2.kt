/*
 * Function object that the lazy autoDismissAlarm delegate calls once to read BannerState's
 * auto-dismiss flag.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader
import banner.BannerState

internal object GlucoseAlarmServiceCompanionAutoDismissAlarm : () -> Boolean {
    init {
        Loader.l(978766017)
    }

    override fun invoke(): Boolean = BannerState.autoDismissAlarm
}
