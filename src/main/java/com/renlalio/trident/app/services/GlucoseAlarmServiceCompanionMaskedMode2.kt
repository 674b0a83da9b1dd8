/*
 * Supplies the lazy maskedMode value by reading BannerState's flag on first access.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader
import banner.BannerState

internal object GlucoseAlarmServiceMaskedMode : () -> Boolean {
    init {
        Loader.l(-258639652)
    }

    override fun invoke(): Boolean = BannerState.maskedMode
}
