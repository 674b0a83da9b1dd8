/*
 * Shared base for the managers, giving them a masked-mode flag read once from configuration and
 * tryRun, which turns a thrown exception into a false result.
 */
package com.renlalio.trident.app.database.managers

import com.renlalio.trident.app.core.appConfig.AppConfig

open class BaseManager {
    /**
     * Only a String equal to true, ignoring case, gives true; a missing or non-String value gives
     * false.
     */
    private val maskedMode by lazy {
        (AppConfig.retrieveConfigurationForKey("MaskedMode") as? String)?.toBoolean() ?: false
    }

    fun isMaskedMode() : Boolean {
        return maskedMode
    }

    fun tryRun(functionCall: () -> Unit) : Boolean {

        try {
            functionCall()
        }
        catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

}
