/*
 * Supplies the warning-sign title prefix to the lazy warningSignEmoji delegate, in its emoji
 * presentation form.
 */
package com.renlalio.trident.app.services

import app.branorex.Loader

internal object GlucoseAlarmServiceWarningSignEmoji : () -> String {
    init {
        Loader.l(-277083266)
    }

    override fun invoke(): String = "\u26A0\uFE0F"
}
