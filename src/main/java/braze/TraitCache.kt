/*
 * Keeps the last value sent for each trait key in an encrypted SharedPreferences file named
 * "braze_trait_cache". Keys are encrypted with AES256-SIV and values with AES256-GCM under a
 * master key from MasterKeys. Every call reopens the preferences through the synchronized
 * companion method, and writes use apply, so they are stored asynchronously.
 */
package braze

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import app.logging.Logger2 as Logger

class TraitCache (private val context: Context, private val logger: Logger?) {

    companion object {
        /**
         * Synchronized on the companion so that concurrent callers do not create the master key or
         * the encrypted file at the same time.
         */
        @Synchronized
        fun getEncryptedPreferences(context: Context): SharedPreferences {
            val mainKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            val sharedPreferences = EncryptedSharedPreferences.create(
                "braze_trait_cache",
                mainKeyAlias,
                context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )

            return sharedPreferences
        }
    }

    fun clear() {
        getEncryptedPreferences(context).edit().clear().apply()
        logger?.debug("[Braze][Trait] Clearing...")
    }

    fun getTrait(key: String): String? {
        val sharedPreferences = getEncryptedPreferences(context)
        // Returns null for a trait that was never stored or was removed by clear.
        return sharedPreferences.getString(key, null)
    }

    fun putTrait(key: String, value: String) {
        getEncryptedPreferences(context).edit().putString(key, value).apply()
    }
}
