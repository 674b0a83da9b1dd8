package com.renlalio.trident.app.ui.libreview.data

/**
 * Keys are capitalized here, unlike UserConsentsStatus; both flags may be null.
 */
data class UserConsentsLogin(@b6.c_2("RealWorldEvidence") var realWorldEvidence: Boolean?,
                              @b6.c_2("Hipaa") var hipaa: Boolean?) {
}
