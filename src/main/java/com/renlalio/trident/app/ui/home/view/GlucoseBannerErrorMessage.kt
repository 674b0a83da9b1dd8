/*
 * Builds a lazily formatted log message for banner update failures.
 */
package com.renlalio.trident.app.ui.home.view

internal class GlucoseBannerErrorMessage(private val e: Exception) : () -> Any {
    override fun invoke(): Any = "DashboardFragment Error updateGlucoseBanner ${e.message}"
}
