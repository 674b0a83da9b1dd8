/*
 * Persists the tour stage under one preference key: navigate overwrites it, and currentStage reads
 * it back, giving null when nothing is stored. The preference service is looked up from the
 * service directory on first use and then kept.
 */
package tour

import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory

/**
 * Keeps the stage reached in the unit-of-measure tour among the preferences, so a restart resumes
 * there.
 */
object UnitOfMeasureTourManager {
    private const val PREFKEY_UNIT_OF_MEASURE_TOUR_STAGE = "PREFKEY_UNIT_OF_MEASURE_TOUR_STAGE"

    /**
     * Lazy, so loading this object does not touch the service directory before the first read or
     * write.
     */
    private val preferences: PreferenceService by lazy { ServiceDirectory.INSTANCE.storageService.preferences }

    enum class UnitOfMeasureTourStage {
        NavigateUnitOfMeasurementTutorialSelectFragment,
        NavigateUnitOfMeasurementTutorialFixedFragment,
        NavigateCarbohydratesTourFragment
    }

    /** The stage last navigated to; null before the tour has started. */
    fun currentStage(): UnitOfMeasureTourStage? =
        preferences.read(PREFKEY_UNIT_OF_MEASURE_TOUR_STAGE, UnitOfMeasureTourStage::class.java, null)

    /**
     * Only the latest stage is kept, so earlier stages are not stored anywhere.
     */
    fun navigate(stage: UnitOfMeasureTourStage) {
        preferences.set(PREFKEY_UNIT_OF_MEASURE_TOUR_STAGE, stage)
    }
}
