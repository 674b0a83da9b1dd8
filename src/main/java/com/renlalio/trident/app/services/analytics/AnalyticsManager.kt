/*
 * Sends every event to Firebase Analytics and, when app messaging is enabled, also forwards it to
 * Braze through a WhiteListManager along with the allowed event list. One shared instance is
 * created through instance(), and the Firebase client is resolved lazily from the stored
 * application. Both event overloads and logEvent follow the same path: Firebase first, then
 * sendEventsToBraze. property sends a non-null value as a Braze user trait, then always sets the
 * Firebase user property.
 */
package com.renlalio.trident.app.services.analytics

import android.app.Application
import android.os.Bundle
import braze.WhiteListManager
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.utils.CredentialLogger
import com.renlalio.trident.app.services.crashlytics.CrashlyticsManager
import com.renlalio.trident.app.services.labeling.BrazeConfigList
import com.renlalio.trident.app.util.AppUtils
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsManager(application: Application) : Analytics {
    var application: Application =
        application

    companion object {
        @Volatile
        private var INSTANCE: AnalyticsManager? = null

        /**
         * Double-checked locking: the volatile field publishes the instance to other threads, and
         * the second check inside synchronized stops two racing callers from each creating a
         * manager; later app arguments are ignored.
         */
        fun instance(app: Application): AnalyticsManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AnalyticsManager(app).also { INSTANCE = it }
            }
        }
    }

    /**
     * Built on the first call that uses it, from whatever application holds at that moment.
     */
    private val firebaseAnalytics by lazy { FirebaseAnalytics.getInstance(application) }

    private fun sendEventsToBraze(eventName: String, bundle: Bundle?) {
        // Check if App Messaging is enabled
        val isAppMessagingEnabled =
            AppConfig.retrieveConfigurationForKey(
                AppConfigConstKeys.UserSettingsKeys.AppMessaging.toString()
            )
        // The config value is stringified before parsing, so a null becomes "null" and counts as
        // false; only a case-insensitive "true" enables forwarding.
        if ("${isAppMessagingEnabled}".toBoolean()) {
            val eventsList = BrazeConfigList.getAllowedEventsList()
            // A null bundle leaves this map empty, yet the event is still forwarded; null values
            // inside a bundle become the text "null".
            val eventsDataMap = hashMapOf<String, String>()
            val bundleKeys = bundle?.keySet()
            // iterate though the datamap bundle and include it in the list of parameters
            bundleKeys?.forEach { key ->
                eventsDataMap[key] = "${bundle?.get(key)}"
            }
            // debug message, built but never logged
            val brazeLog = { "[Braze] $eventsDataMap" }
            // Create instance of Braze Whitelist Manager
            TridentMainApplication.getBrazeManager()?.let {
                // A new WhiteListManager is built for each event, and nothing is sent when
                // getBrazeManager returns null.
                WhiteListManager(
                    it,
                    CredentialLogger
                ).sendEvent(eventName, eventsDataMap, eventsList, false)
            }
            
        }
    }

    override fun event(keyName: String, bundle: Bundle?) {
        firebaseAnalytics.logEvent(keyName, bundle)
        sendEventsToBraze(keyName, bundle)
        // debug message, built but never logged
        val eventLog = { "Analytics:  event keyName: $keyName, data: $bundle" }
    }

    /**
     * Goes only to Crashlytics, not to Firebase Analytics or Braze.
     */
    fun logAsEventOrNFException(name: String, bundle: Bundle?) {
        CrashlyticsManager.logEventAsNonFatalException(
            name,
            bundle
        )
    }

    override fun logEvent(name: String, bundle: Bundle?) {
        firebaseAnalytics.logEvent(name, bundle)
        sendEventsToBraze(name, bundle)
        // debug message, built but never logged
        val logEventLog = { "Analytics:  logEvent name: $name, data: $bundle" }
    }

    override fun property(name: String, property: String?) {
        val isAppMessagingEnabled = AppUtils.isAppMessagingEnabled(application)
        if (isAppMessagingEnabled) {
            // app_language is appended to the list returned by getAllowedTraitsList on every call.
            val attributesList = BrazeConfigList.getAllowedTraitsList().apply {
                add("app_language")
            }
            // if the property value is not null
            if (property != null)
                // send the user property as a trait
                TridentMainApplication.getBrazeManager()?.let {
                    WhiteListManager(
                        it,
                        CredentialLogger
                    ).sendUserTrait(name, property, attributesList, false)
                }
            // debug message, built but never logged
            val debugDrawerLog = { "ENABLE_DEBUG_DRAWER: true" }
        }
        // Runs whether or not app messaging is enabled; a null property clears the Firebase user
        // property.
        firebaseAnalytics.setUserProperty(name, property)
        // debug message, built but never logged
        val propertyLog = { "Analytics:  user property name: $name, property: $property" }

    }

    /**
     * Affects Firebase collection only; Braze forwarding depends on the app messaging setting.
     */
    fun setAnalyticsEnabled(enabled: Boolean) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)
    }

    override fun event(keyName: String) {
        firebaseAnalytics.logEvent(keyName, null)
        sendEventsToBraze(keyName, null)
        // debug message, built but never logged
        val eventNameLog = { "Analytics:  event name: $keyName" }
    }
}
