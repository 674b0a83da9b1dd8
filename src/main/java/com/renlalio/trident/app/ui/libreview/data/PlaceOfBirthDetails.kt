package com.renlalio.trident.app.ui.libreview.data

/**
 * Country and zip code are optional and default to null.
 */
data class PlaceOfBirthDetails(
    @o8.c("country") var country: String? = null,
    @o8.c("zipCode") var zipCode: String? = null
)
