/*
 * Reads and writes unit-related user settings through a single shared object. Glucose and carb
 * units live in the runtime app configuration, and serving size lives in the preference store. The
 * glucose unit is read first from the unit-of-measure key as "mg" or "mmol", then from a numeric
 * code under "UserGlucoseUnit". setGlucoseUnit writes only that numeric key, so its value is seen
 * only when the unit-of-measure key holds neither string.
 */
package com.renlalio.trident.app.ui.settings.data

import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory
import app.units.CarbUnit
import app.units.GlucoseUnit
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.views.viewModels.core.AppConstants
import com.freestylelibre3.app.de.R

object UnitSettings : SettingsDataSource {
    private val serviceDirectory: ServiceDirectory = ServiceDirectory.INSTANCE

    private val preference: PreferenceService = serviceDirectory.storageService.preferences

    private val appConfig: AppConfig = AppConfig

    val userName: String
        get() = AppConstants.getLocalizedCountryName(
            serviceDirectory.application,
            AppUtils.getCountryCode()
        )

    val glucoseUnit: GlucoseUnit?
        get() {
            // Any other value, such as "both" or null, falls through to the legacy numeric lookup.
            return when (appConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.UnitOfMeasure.toString())) {
                "mg" -> GlucoseUnit.MG_PER_DECILITER
                "mmol" -> GlucoseUnit.MMOL_PER_LITER
                else -> resolveLegacyGlucoseUnit()
            }
        }

    // Falls back to the numeric unit code stored under "UserGlucoseUnit".
    private fun resolveLegacyGlucoseUnit(): GlucoseUnit? {
        // A missing or non-String value gives null. A non-numeric string makes toInt throw
        // NumberFormatException. Codes matching neither unit also give null.
        return when ((appConfig.retrieveConfigurationForKey("UserGlucoseUnit") as? String)?.toInt()) {
            GlucoseUnit.MG_PER_DECILITER.getSerializedValue() -> GlucoseUnit.MG_PER_DECILITER
            GlucoseUnit.MMOL_PER_LITER.getSerializedValue() -> GlucoseUnit.MMOL_PER_LITER
            else -> null
        }
    }

    override fun getSettingsItem(): CarbUnit {
        val value = appConfig.retrieveConfigurationForKey("UserCarbUnit") as? String
        // No stored value defaults to GRAMS. A stored string that fromSerializedString cannot map
        // makes !! throw.
        return if (value != null) CarbUnit.fromSerializedString(value)!! else CarbUnit.GRAMS
    }

    /**
     * A null glucose unit is shown as the "not specified" string resource.
     */
    val glucoseUnitLabel: String
        get() = glucoseUnit?.getLabel(serviceDirectory.application)
            ?: serviceDirectory.application.getString(R.string.unit_of_measurement_not_specified)

    override fun getFloatSetting(): Float? {
        // The boxed Float class is passed so the read can return the null default when no serving
        // size has been saved.
        return preference.read(
            PREFKEY_SERVING_SIZE_VALUE,
            Float::class.javaObjectType,
            null
        )
    }

    fun setServingSize(servingSize: Float) {
        preference.set(
            PREFKEY_SERVING_SIZE_VALUE,
            servingSize
        )
    }

    fun setCarbUnit(carbohydrateUnit: CarbUnit) {
        appConfig.loadConfigRuntime("UserCarbUnit", carbohydrateUnit.getSerializedValue().toString())
    }

    fun setGlucoseUnit(glucoseUnit: GlucoseUnit) {
        appConfig.loadConfigRuntime(
            "UserGlucoseUnit", glucoseUnit.getSerializedValue().toString()
        )
    }

    @kotlin.jvm.JvmField
    val MMOL_PER_LITER_CONFIG_VALUE: String = "mmol"

    @kotlin.jvm.JvmField
    val MG_PER_DECILITER_CONFIG_VALUE: String = "mg"

    /**
     * "both" has no branch in glucoseUnit, so that value resolves through the legacy numeric key.
     */
    @kotlin.jvm.JvmField
    val UOM_CONFIG_VALUE_BOTH: String = "both"

    private const val PREFKEY_SERVING_SIZE_VALUE = "PREFKEY_SERVING_SIZE_VALUE"
}
