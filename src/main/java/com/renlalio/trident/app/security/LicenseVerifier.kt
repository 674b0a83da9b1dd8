/*
 * Runs the license check in a native library loaded on construction; verify hands a fixed key
 * string to native code, which calls postNativeResponse to forward details to the callback.
 */
package com.renlalio.trident.app.security

class LicenseVerifier(
    private val onVerificationCallback: LicenseCheck.VerificationCallback
) : LicenseCheck {

    init {
        // A missing library throws UnsatisfiedLinkError when the verifier is built.
        System.loadLibrary("cp_lc")
    }

    // Invoked from native code to report the outcome of the license check.
    private fun postNativeResponse(status: Int, result: Int, message: String) {
        onVerificationCallback.onResponse(LicenseCheck.VerificationResponse(status, result, message))
    }

    override suspend fun verify(): Boolean {
        // The Boolean comes directly from native code, apart from the callback's response.
        return cpLicenseCheck("MIIBIjANBgkqhkiG9w0QGMUZJKNQSV5MCKIKUtJKQLNNihOJsGaUFD+RHnUoEqdYL9jXEoCYBa3g/wh9vbSucTrH3eF0BZy1Jk6cJBgMAUeKIWQHmR513wFT3Ctesus/8kKA5jyCI4aE6gkiK1H2s90IRi/6b8tmWHiErQZomqzjNUA+2ATq2jJ5YCtOFcEGanuvLMyaK6Oec+tCjT1Ei13ZD456dwV3Mc/h4XBUMRtPuXojgxwNsIkmGpk94fdE0PFkIM+YDYYp2k8VbO6/DDh+JjDkDsvAal3pR5G1TER0sdif6aAfvpgEotJSJMvpeKwGGzvWIJL8O0B6ic98J0Q5icMrrcP4EELQcyQVIY4NFpcqkNH0Ae1prF02mYfvHkYVPHWN")
    }

    private external fun cpLicenseCheck(publicKey: String): Boolean
}
