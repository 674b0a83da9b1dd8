/*
 * Carries two nullable consent flags that Gson maps to capitalized JSON keys.
 */
package com.renlalio.trident.app.ui.libreview.data

data class UserConsentsLogin(@com.google.gson.annotations.SerializedName("RealWorldEvidence") var realWorldEvidence: Boolean?,
                              @com.google.gson.annotations.SerializedName("Hipaa") var hipaa: Boolean?) {
}
