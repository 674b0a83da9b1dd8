package compatibility

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.database.managers.AppConfigManager

/**
 * Tracks the overall compatibility status.
 */
enum class CompatibilityStatus(val rawValue: Int) {
    COMPATIBLE(0),
    UNTESTED(1),
    INCOMPATIBLE(2);

    companion object {
        private const val PREFKEY_COMPATIBILITY_ACTION_CODE: String = "PREFKEY_COMPATIBILITY_ACTION_CODE"
        private const val PREFKEY_COMPATIBILITY_STATUS: String = "PREFKEY_COMPATIBILITY_STATUS"
        /**
         * Resolved once, when the companion is first used, so the application context must already
         * be available at that point.
         */
        val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(TridentMainApplication.getAppContext())

        /**
         * Retrieve the action code associated with the latest compatibility status.
         */
        val actionCode: Int get() {
            // Defaults to 0 when no action code has been saved.
            return sharedPreferences.getInt(PREFKEY_COMPATIBILITY_ACTION_CODE, 0)
        }

        /**
         * Retrieve the latest compatibility status.
         */
        val status: CompatibilityStatus? get() {
            // The status is stored as the decimal string of rawValue, e.g. INCOMPATIBLE as "2";
            // null means nothing has been saved yet.
            val stringStatus = sharedPreferences.getString(PREFKEY_COMPATIBILITY_STATUS, null)
            // A stored value that is not an integer makes toInt() throw NumberFormatException.
            return stringStatus?.let { fromRawValue(it.toInt()) }
        }

        /** The latest compatibility status, as [status]. */
        fun getRawValue(): CompatibilityStatus? = status

        /** Whether the latest status is compatible. */
        fun isCompatible(): Boolean = status == COMPATIBLE

        fun fromValue(value: Int): CompatibilityStatus = fromRawValue(value)

        /**
         * Unknown values fall back to UNTESTED, e.g. 7 maps to UNTESTED; keep these cases in step
         * with each constant's rawValue.
         */
        fun fromRawValue(value: Int): CompatibilityStatus {
            return when (value) {
                0 -> CompatibilityStatus.COMPATIBLE
                1 -> CompatibilityStatus.UNTESTED
                2 -> CompatibilityStatus.INCOMPATIBLE
                else -> UNTESTED
            }
        }

        /**
         * Checks whether version compatibility check is enabled.
         *
         * @return `true` if the version compatibility check is enabled, `false` otherwise.
         */
        fun isCompatibilityCheckEnabled(): Boolean {
            return isCompatibilityCheckConfigured()
        }

        /**
         * Persists the compatibility status.
         *
         * @param compatibilityStatus The new compatibility status
         * @param actionCode          An action code, related to the status
         */
        fun saveStatus(compatibilityStatus: CompatibilityStatus, actionCode: Int) {
            // The two keys are written in separate apply() calls, so they are not committed as one
            // unit.
            sharedPreferences.edit().putString(PREFKEY_COMPATIBILITY_STATUS, compatibilityStatus.rawValue.toString()).apply()
            sharedPreferences.edit().putInt(PREFKEY_COMPATIBILITY_ACTION_CODE, actionCode).apply()
        }

        /**
         * Checks whether version compatibility check is configured.
         *
         * @return `true` if the version compatibility check is enabled, `false` otherwise.
         */
        private fun isCompatibilityCheckConfigured(): Boolean {
            val compatibilityCheckConfig = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.CompatibilityCheck.toString())
            // parseBoolean yields true only for "true" in any letter case, so a missing config or
            // any other value disables the check.
            return java.lang.Boolean.parseBoolean(compatibilityCheckConfig?.configValue)
        }
    }
}
