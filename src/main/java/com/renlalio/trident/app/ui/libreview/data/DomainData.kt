/*
 * Gson-mapped holder for a nullable activeSensor string from JSON.
 */
package com.renlalio.trident.app.ui.libreview.data

data class DomainData(
    @com.google.gson.annotations.SerializedName("activeSensor")
    val activeSensor: String?,
)
