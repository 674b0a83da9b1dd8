/*
 * Builds a lazily formatted log message for wear duration failures.
 */
package com.renlalio.trident.app.ui.home.view

internal class  WearDurationFailureMessage(private val e: Exception) : () -> Any {
    override fun invoke(): Any = "HomeFragment Error applyWearDuration ${e.message}"
}
