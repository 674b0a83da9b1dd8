/*
 * Country and zip code for a place of birth, nested inside GenderPOBDetails.
 */
package com.renlalio.trident.app.ui.libreview.data

data class PlaceOfBirthDetails(
    @retrofit2.http.Field("country") var country: String? = null,
    @retrofit2.http.Field("zipCode") var zipCode: String? = null
)
