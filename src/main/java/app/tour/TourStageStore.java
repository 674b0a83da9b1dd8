/*
 * Keeps the current alarms tour stage in a static field backed by a preference entry. Setting a
 * stage updates the field and writes it through to preferences at once. Getting a stage returns
 * the field, and falls back first to a preference read and then to the welcome tutorial stage. The
 * store is a singleton.
 */
package app.tour;

import com.renlalio.trident.app.frameworks.storage.preference.ExtKt;
import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService;
import com.renlalio.trident.app.services.ServiceDirectory;

public final class TourStageStore implements TourStageHolder {
    public static final TourStageStore INSTANCE = new TourStageStore();
    private static final String PREFKEY_ALARMS_TOUR_MANAGER_STAGE = "PREFKEY_ALARMS_TOUR_MANAGER_STAGE";
    /**
     * Both lookups run while the class initializes, so the service directory and its storage
     * service must be ready before TourStageStore is first touched; if either throws, the class
     * fails to initialize and cannot be used.
     */
    private static final ServiceDirectory serviceDirectory = ServiceDirectory.Companion.getINSTANCE();
    private static final PreferenceService preferences = serviceDirectory.getStorageService().getPreferences();
    /**
     * Static and shared by every caller; null means nothing has been loaded or set yet.
     */
    private static TourStage alarmsTourManagerStageCache;

    private TourStageStore() {}

    @Override
    public void setAlarmsTourManagerStageCache(TourStage tourStage) {
        alarmsTourManagerStageCache = tourStage;
        ExtKt.set(preferences, PREFKEY_ALARMS_TOUR_MANAGER_STAGE, alarmsTourManagerStageCache);
    }

    public TourStage getAlarmsTourManagerStageCache() {
        TourStage tourStage = alarmsTourManagerStageCache;
        if (tourStage == null) {
            // The null default makes a missing entry come back as null, which is stored back into
            // the cache, so each later call reads preferences again until a stage is set.
            tourStage = preferences.read(PREFKEY_ALARMS_TOUR_MANAGER_STAGE, TourStage.class, null);
            alarmsTourManagerStageCache = tourStage;
            // The default stage is returned but not cached
            if (tourStage == null) {
                tourStage = TourStage.NavigateWelcomeTutorialFragment;
            }
        }
        return tourStage;
    }

    public enum TourStage {
        NavigateDoNotDisturbFragment,
        NavigateDoNotDisturbEnforcedFragment,
        NavigateGlucoseAlarmsTutorial,
        NavigateGlucoseNonActionableTreatmentDecisions,
        NavigateGlucoseSensorDoesNotMatchTreatmentDecisions,
        NavigateGlucoseTrendArrow,
        NavigateHeadPhoneAwareTutorial,
        NavigatePhoneSettingsTutorial,
        NavigateSensorResults,
        NavigateVitaminCTutorial,
        NavigateWelcomeTutorialFragment
    }
}
