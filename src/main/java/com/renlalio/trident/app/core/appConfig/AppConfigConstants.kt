/*
 * Holds fixed configuration paths and URLs. The labeling server URL is read once, when the
 * companion object initializes, from a system property, falling back to a built-in default.
 */
package com.renlalio.trident.app.core.appConfig

/**
 * App Config constants used.
 */
class AppConfigConstants {
    companion object {
        private fun setupServerURL(): String {
            return System.getProperty("labeling.server.url") ?: "https://labeling-server.example"
        }

        const val ANDROID_JSON =
            "Android/Config/FSTorvoDor_Android_3.0_US_config.json"

        const val BUILD_CONFIG_FILE = "config/US_build_config.json"

        const val libre3WrappedkAuth = "Libre3PatchContext"

        const val SANDBOX_ENV_BASE_URL = "https://mock-server.example"

        /**
         * Computed once at class load; later changes to the system property are not seen.
         */
        val LABELING_SERVER_URL: String = setupServerURL()
    }
}
