package com.renlalio.trident.app.ui.libreview.data

/**
 * Both fields default to null, so either may be absent.
 */
data class GenderPOBDetails(
    @o8.c("gender") var gender: String? = null,
    @o8.c("placeOfBirth") var placeOfBirth: PlaceOfBirthDetails? = null
)
