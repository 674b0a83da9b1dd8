/*
 * Defines the contract for recording named analytics events, optionally with parameter bundles,
 * and user properties.
 */
package com.renlalio.trident.app.services.analytics

import android.os.Bundle

interface Analytics {
    fun logEvent(name: String, paramsData: Bundle? = null)
    fun event(keyName: String, paramsData: Bundle?)
    fun event(keyName: String)
    fun property(name: String, property: String?)//aka. User property
}
