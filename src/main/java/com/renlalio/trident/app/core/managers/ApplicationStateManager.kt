/*
 * Keeps the application status in memory, loading the stored value on construction and writing
 * every change back to preferences.
 */
package com.renlalio.trident.app.core.managers

import com.renlalio.trident.app.core.state.CorePreferences
import com.renlalio.trident.app.core.state.application.ApplicationStatus

class ApplicationStateManager(preferences: CorePreferences) {
    var applicationStatus: ApplicationStatus = preferences.getAppState()
        /**
         * This JVM name stops the generated setter from clashing with setApplicationStatus below.
         */
        @JvmName("applicationStatus") set(value) {
            field = value
            preferences.setAppState(field)
        }

    fun setApplicationStatus(status: ApplicationStatus) {
        applicationStatus = status
    }
    private val preferences: CorePreferences = preferences
    private val TAG: String = ApplicationStateManager::class.java.name
}
