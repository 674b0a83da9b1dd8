/*
 * Gender and place of birth pair, each property tagged with a Retrofit Field name.
 */
package com.renlalio.trident.app.ui.libreview.data

data class GenderPOBDetails(
    @retrofit2.http.Field("gender") var gender: String? = null,
    @retrofit2.http.Field("placeOfBirth") var placeOfBirth: PlaceOfBirthDetails? = null
)
