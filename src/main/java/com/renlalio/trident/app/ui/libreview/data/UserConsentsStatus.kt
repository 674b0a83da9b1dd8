package com.renlalio.trident.app.ui.libreview.data

/**
 * Values are Long?, not Boolean? as in UserConsentsLogin; keys are lower camel case.
 */
data class UserConsentsStatus(@b6.c_2("realWorldEvidence") val realWorldEvidence: Long?,
                              @b6.c_2("hipaa")            val hipaa: Long?) {
}
