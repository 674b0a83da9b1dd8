/*
 * Builds a LicenseVerifier, exposing it only as the LicenseCheck interface.
 */
package com.renlalio.trident.app.security

object LicenseVerifierFactory {
    fun createVerifier(onVerificationCallback: LicenseCheck.VerificationCallback): LicenseCheck =
        LicenseVerifier(onVerificationCallback)
}
