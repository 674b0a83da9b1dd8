package app.norrenix;

import com.renlalio.trident.app.core.appConfig.SystemConfiguration;

/**
 * <p>
 * An interface providing host methods for storing the start up stage
 * and retrieving the system configuration
 */
public interface StartUpHost {
    /**
     * <p>
     * This method can be implemented for saving the {@link StartUpManager.StartUpStage}
     * persisting the stage among the user preferences
     *
     * @param stage the {@link StartUpManager.StartUpStage} to persist
     */
    void setStartUpStage(StartUpManager.StartUpStage stage);

    /**
     * <p>
     * This method is implemented to retrieve the applications specific configuration
     *
     * @return the app's detailed configuration
     */
    SystemConfiguration getSystemConfiguration();
}
