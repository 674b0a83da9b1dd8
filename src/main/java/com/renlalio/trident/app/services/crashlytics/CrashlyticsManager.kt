/*
 * Sends non-fatal reports to Firebase Crashlytics: an event name becomes an Exception, bundle
 * entries become custom keys, and the bundle text is logged before the exception is recorded.
 */
package com.renlalio.trident.app.services.crashlytics

import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics

object CrashlyticsManager {
    private val TAG = javaClass.simpleName


    fun logEventAsNonFatalException(key: String, bundle: Bundle?) {
        // The event name is added as a bundle key, so it also shows up as a custom key below.
        bundle?.putString(key,"event_key")

        CrashlyticsManager.logNonFatalException(Exception(key), bundle)
    }

    fun logNonFatalException(exception: Exception, bundle: Bundle?) {
        if (bundle != null) {
            bundle.keySet().forEach { key ->
                val value = bundle.get(key)
                // Null values are skipped; other values are stored as their toString() text.
                if(value != null) {
                    Firebase.crashlytics.setCustomKey(key, value.toString())
                }
            }
        }

        Firebase.crashlytics.log("\n Exception: $exception \n Data: $bundle")
        Firebase.crashlytics.recordException(exception)
    }

    fun setCrashlyticsEnabled(enable : Boolean) {
        Firebase.crashlytics.setCrashlyticsCollectionEnabled(enable)
    }
}
