/*
 * Builds a lazily formatted log message for wear duration retry errors.
 */
package com.renlalio.trident.app.ui.home.view

internal class WearDurationRetryErrorMessage(private val e: Exception) : () -> Any {
    override fun invoke(): Any = "HomeFragment Error applyWearDuration ${e.message}"
}
