package com.renlalio.trident.app.ui.libreview.data

/**
 * Nullable, so a missing activeSensor value is held as null.
 */
data class DomainData(
    @b6.c_2("activeSensor")
    val activeSensor: String?,
)
