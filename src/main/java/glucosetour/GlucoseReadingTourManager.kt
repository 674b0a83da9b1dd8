/*
 * Persists one tour stage under a single preference key: navigate overwrites it, and currentStage
 * reads it back as the enum, giving null when nothing has been stored. The preference service is
 * fetched from the service directory on first use and then kept.
 */
package glucosetour

import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService
import com.renlalio.trident.app.frameworks.storage.preference.set
import com.renlalio.trident.app.services.ServiceDirectory

/**
 * Keeps the stage reached in the glucose reading tour among the preferences, so a restart resumes
 * there.
 */
object GlucoseReadingTourManager {
    private const val PREFKEY_GLUCOSE_READING_TOUR_STAGE = "PREFKEY_GLUCOSE_READING_TOUR_STAGE"

    /**
     * Lazy, so loading this object does not touch the service directory; the first read or write
     * has to come after the directory is ready.
     */
    private val preferences: PreferenceService by lazy { ServiceDirectory.INSTANCE.storageService.preferences }

    enum class GlucoseReadingTourStage {
        NavigateWelcomeTutorialFragment,
        NavigateContinuousGlucoseReading,
        NavigateCurrentGlucoseReading,
        NavigateGlucoseBGColorTutorialFragment,
        NavigateGlucoseTrendArrow,
        NavigateVitaminCTutorial,
        NavigateGlucoseNonActionableTreatmentDecisions,
        NavigateGlucoseSensorDoesNotMatchTreatmentDecisions
    }

    /** The stage last navigated to; null before the tour has started. */
    fun currentStage(): GlucoseReadingTourStage? =
        preferences.read(PREFKEY_GLUCOSE_READING_TOUR_STAGE, GlucoseReadingTourStage::class.java, null)

    fun navigate(stage: GlucoseReadingTourStage) {
        preferences.set(PREFKEY_GLUCOSE_READING_TOUR_STAGE, stage)
    }
}
