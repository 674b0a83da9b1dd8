/*
 * Builds the reply returned to the SKB crypto library on a credential-transfer request. The stored
 * token and email must both be non-null and non-empty, or the chain falls to the run block, which
 * logs and yields an empty string. Otherwise the values go into one JSON object, which is
 * encrypted under the caller's iv, Base64-encoded, decrypted again to log its size, and logged
 * with secrets masked.
 */
package com.renlalio.trident.app.activities

import android.util.Base64
import com.renlalio.trident.app.frameworks.mobileservices.libre3.security.Libre3SKBCryptoLib
import com.renlalio.trident.app.frameworks.utils.CredentialLogger
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.util.AppUtils
import org.json.JSONObject

/**
 * Credential transfer callback for the SKB crypto library: returns the signed-in account's
 * email, token and country code as JSON, encrypted with [iv] and Base64-encoded,
 * or an empty string when no sign-on is stored.
 */
internal object CredentialTransferHandler : (ByteArray, String, String) -> String {
    override fun invoke(iv: ByteArray, senderName: String, selectedRecipient: String): String {
        CredentialLogger.debug("Call received")
        // Each takeUnless turns an empty string into null, so an empty token or email ends the let
        // chain the same way a missing one does.
        val encryptedString = ProfileSessionStore.getUserToken()?.takeUnless { it.isEmpty() }?.let {
            ProfileSessionStore.getEmail()?.takeUnless { it.isEmpty() }?.let {
                ProfileSessionStore.getUserToken()?.takeUnless { it.isEmpty() }?.let {
                    val emailObj = JSONObject().put("email", ProfileSessionStore.getEmail())
                    // JSONObject.put returns the same object, so emailObj, tokenObj and countryObj
                    // are one object holding all three keys, e.g.
                    // {"email":…,"token":…,"country_code":…}.
                    val tokenObj = emailObj.put("token", ProfileSessionStore.getUserToken())
                    val countryObj = tokenObj.put("country_code", AppUtils.getCountryCode())
                    val transferData = countryObj.toString()

                    val cryptoLib = Libre3SKBCryptoLib()
                    val encrypted = cryptoLib.northstarEncrypt(iv, transferData.toByteArray(Charsets.UTF_8))
                    // Base64.DEFAULT wraps long output with line breaks and pads with '=', so the
                    // returned string may contain newlines.
                    val encryptedString = Base64.encodeToString(encrypted, Base64.DEFAULT)
                    // Decrypt again with the same library to check the result
                    val decrypted = cryptoLib.northstarDecrypt(iv, encrypted)
                    CredentialLogger.debug(
                        "Email: ***\nToken: ***\nCountry Code: ${AppUtils.getCountryCode()}" +
                            "\nRequester Name: $senderName\nLibrary Selected Target: $selectedRecipient\nIV: $iv"
                    )
                    CredentialLogger.debug("CredTransfer: ***  (${encryptedString.length})")
                    CredentialLogger.debug("CredTransfer: ***  (${decrypted.size})")
                    encryptedString
                }
            }
        } ?: run {
            CredentialLogger.debug("CredTransfer: No sign on found.")
            ""
        }
        CredentialLogger.debug("Application has handed encryption to library")
        return encryptedString

    }
}
