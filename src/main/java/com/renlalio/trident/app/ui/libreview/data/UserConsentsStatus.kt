/*
 * Holds two nullable Long consent values that Gson reads from lowercase JSON keys.
 */
package com.renlalio.trident.app.ui.libreview.data

data class UserConsentsStatus(@com.google.gson.annotations.SerializedName("realWorldEvidence") val realWorldEvidence: Long?,
                              @com.google.gson.annotations.SerializedName("hipaa")            val hipaa: Long?) {
}
