/*
 * Declares a suspending license check and a response, reported via callback, whose integer codes
 * reduce to two flags.
 */
package com.renlalio.trident.app.security

interface LicenseCheck {
    suspend fun verify(): Boolean

    data class VerificationResponse(
        private val status: Int,
        private val result: Int,
        private val message: String
    ) {
        val success: Boolean = status != -1
        /**
         * Only result 0 counts as verified; success is judged separately from status.
         */
        val verified: Boolean = result == 0

        override fun toString(): String =
            "CodeProtectResponse(status=$status, result=$result, message=$message)"
    }

    interface VerificationCallback {
        fun onResponse(response: VerificationResponse)
    }
}
