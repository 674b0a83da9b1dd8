package app.norrenix;

import com.renlalio.trident.app.core.appConfig.SystemConfiguration;
import com.renlalio.trident.app.entities.SensorEntity;
import com.renlalio.trident.app.frameworks.storage.preference.ExtKt;
import com.renlalio.trident.app.frameworks.storage.preference.PreferenceService;
import com.renlalio.trident.app.services.ServiceDirectory;
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager;
import com.renlalio.trident.app.util.AppUtils;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * <p>
 * Keeps track of the {@link StartUpStage} reached by the application, persists it among the
 * preferences and resolves the first fragment to navigate to after start-up
 */
public final class StartUpManager implements StartUpHost {

    /**
     * The key used for persisting the {@link StartUpStage} previously being accessed
     */
    private static final String PREFKEY_PREVIOUS_START_UP_STAGE = "PREFKEY_PREVIOUS_START_UP_STAGE";

    /**
     * The key needed for persisting the {@link StartUpStage} currently being accessed
     */
    private static final String PREFKEY_START_UP_STAGE = "PREFKEY_START_UP_STAGE";

    /**
     * A cache to store the {@link StartUpStage} reached whenever it is called
     */
    private static StartUpStage startUpStageCache;

    /**
     * The app configuration retrieved by the last call of {@link #getSystemConfiguration()}
     */
    private static SystemConfiguration systemConfiguration;

    /**
     * The instance that manages the start up stages sequence
     */
    public static final StartUpManager INSTANCE = new StartUpManager();

    /**
     * A directory of services required throughout this class
     */
    private static final ServiceDirectory serviceDirectory = ServiceDirectory.Companion.getINSTANCE();

    /**
     * The {@link PreferenceService} used by this class for persisting the {@link StartUpStage} stage
     */
    private static final PreferenceService preferences = serviceDirectory.getStorageService().getPreferences();

    /**
     * The tag of this class for logging
     */
    private static final String TAG = StartUpManager.INSTANCE.getClass().getName();

    /**
     * This is a private constructor defensively intended to prevent instantiating this object class directly
     * unless through {@link #INSTANCE}
     */
    private StartUpManager() {
    }

    /**
     * <p>
     * This method is meant to return the next fragment the user needs to navigate among agreement
     * signing and sensor application
     *
     * @return the defined navigation endpoint to move into
     */
    private String resolveAgreementFragment() {
        // Pending terms of use take precedence over applying a new sensor.
        return (com.renlalio.trident.app.ui.agreements.data.AgreementsManager.INSTANCE.needsTermsOfUseAcceptance() ? "termsOfUseAcceptanceFragment" : "newSensorApplyFragment");
    }

    @Override
    public void setStartUpStage(StartUpStage stage) {
        // The cache is set before persisting, so getStartUpStage returns this stage at once
        // without reading the preferences.
        StartUpStage startUpStage = startUpStageCache = stage;
        ExtKt.set(preferences, PREFKEY_START_UP_STAGE, startUpStage);
    }

    @Override
    public SystemConfiguration getSystemConfiguration() {
        // A fresh configuration is fetched on every call and overwrites the stored field.
        return (systemConfiguration = com.renlalio.trident.app.core.appConfig.AppConfig.INSTANCE.retrieveSystemConfiguration(true));
    }

    /**
     * <p>
     * Reads the persisted start up stage without touching the cache
     *
     * @return the persisted start up stage, or null if none is stored
     */
    public final StartUpStage readStartUpStage() {
        // Bypasses the cache, so this can differ from getStartUpStage when the stored value was
        // changed elsewhere.
        return preferences.read(PREFKEY_START_UP_STAGE, StartUpStage.class, null);
    }

    /**
     * <p>
     * This method is implemented for returning the previous start up stage persisted
     *
     * @return the previous start up stage being reached
     */
    public final StartUpStage readPreviousStartUpStage() {
        // Stays null until setPreviousStartUpStage has stored a value.
        return preferences.read(PREFKEY_PREVIOUS_START_UP_STAGE, StartUpStage.class, null);
    }

    /**
     * <p>
     * Resolves the first fragment to show, depending on the account state, the sensor of the
     * last event and whether that sensor is warming up
     *
     * @return the next navigation endpoint to proceed to
     */
    public final String resolveStartFragment() {
        LibreAccountManager accountManager = com.renlalio.trident.app.ui.libreview.data.LibreAccountManager.INSTANCE;
        SensorEntity entity = com.renlalio.trident.app.database.managers.SensorManager.INSTANCE.getSensorFromLastEvent();
        // Logged in and asked to scan a new sensor with no sensor from the last event gives
        // newSensorScanFragment. Otherwise no sensor leads to the agreement fragment, and a known
        // sensor goes to newSensorWarmupFragment while warming up, else HOME_FRAGMENT.
        return (accountManager.isLoggedIn() ? (accountManager.isDifferentAccountThanLastLogin() ? entity == null ? "newSensorScanFragment" : com.renlalio.trident.app.repository.SensorBaseRepository.INSTANCE.isSensorWarmingUp() ? "newSensorWarmupFragment" : "HOME_FRAGMENT" : entity == null ? resolveAgreementFragment() : com.renlalio.trident.app.repository.SensorBaseRepository.INSTANCE.isSensorWarmingUp() ? "newSensorWarmupFragment" : "HOME_FRAGMENT") : entity == null ? resolveAgreementFragment() : com.renlalio.trident.app.repository.SensorBaseRepository.INSTANCE.isSensorWarmingUp() ? "newSensorWarmupFragment" : "HOME_FRAGMENT");
    }

    /**
     * <p>
     * Returns the cached start up stage, loading it from the preferences when the cache is empty
     *
     * @return the current {@link StartUpStage}; when none is persisted yet,
     * {@link StartUpStage#LoadingAppConfig} is stored and returned
     */
    public StartUpStage getStartUpStage() {
        // The cache is filled only here and in setStartUpStage, so the preferences are read at
        // most once until a reset clears it.
        if (startUpStageCache == null) {
            startUpStageCache = preferences.read(PREFKEY_START_UP_STAGE, StartUpStage.class, null);
            // With nothing stored, LoadingAppConfig is persisted as well as cached, so
            // readStartUpStage returns the same value afterwards.
            if (startUpStageCache == null) {
                PreferenceService preferenceService = preferences;
                StartUpStage startUpStage = StartUpStage.LoadingAppConfig;
                startUpStageCache = startUpStage;
                ExtKt.set(preferenceService, PREFKEY_START_UP_STAGE, startUpStage);
            }
            return startUpStageCache;
        } else {
            return startUpStageCache;
        }
    }

    /**
     * <p>
     * This method will reset the path persisted
     */
    public final void resetStartUpStage() {
        setStartUpStage(null);
        // Also clears the key straight in the shared preferences with commit(), which writes
        // synchronously before returning. With the cache now null, the next getStartUpStage
        // reloads and falls back to LoadingAppConfig.
        new AppUtils.PreferencesProvider().getSharedPreferences().edit().putString(PREFKEY_START_UP_STAGE, null).commit();
    }

    /**
     * <p>
     * Persists the given stage as the previous start up stage
     *
     * @param stage the previous stage to set into a persistent manner
     */
    public final void setPreviousStartUpStage(StartUpStage stage) {
        // Only persisted, never cached, and independent of the current stage key.
        ExtKt.set(preferences, PREFKEY_PREVIOUS_START_UP_STAGE, stage);
    }

    /**
     * <p>
     * The stages of the application start-up
     */
    public enum StartUpStage {
        AppUpgrade,
        LoadingAppConfig,
        LandingScreen,
        NavigateAccount,
        NavigateAgreements,
        NavigateSensorResults,
        NavigateTutorialUnitOfMeasure,
        NavigateTutorialGlucoseReading,
        NavigateTutorialAlarms;

        private static final EnumEntries<StartUpStage> ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
