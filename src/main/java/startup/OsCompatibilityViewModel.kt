/*
 * Chooses where startup goes after the OS compatibility check by reading and updating stage flags
 * on the StartUpManager, LibreAccountManager, TridentMainActivityManager and HelpDataManager
 * objects. It then emits one CompatibilityEvent for the screen to observe. postChecking announces
 * the check, and handleOsCompatibilityResult or navigateAfterChecks then pick the destination.
 * Because these flags are shared with other screens, each method also resets some of them, such as
 * the help status back to Idle and the start-from-main-activity flag back to false, which changes
 * what later calls decide.
 */
package startup

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager.TridentMainActivityStage
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import help.HelpDataManager
import help.HelpDataManager.HelpDataStatus
import app.norrenix.StartUpManager
import app.norrenix.StartUpManager.StartUpStage

class OsCompatibilityViewModel: ViewModel() {
    private val startUpManager = StartUpManager.INSTANCE
    private val libreAccountManager = LibreAccountManager
    private val tridentMainActivityManager = TridentMainActivityManager
    private val helpDataManager = HelpDataManager

    /**
     * Exposed read-only through getOsCompatibilityEvent. Every method here emits with setValue, so
     * callers are expected to run on the main thread, as LiveData requires.
     */
    private val osCompatibilityEvent = LiveEvent<CompatibilityEvent>()
    fun getOsCompatibilityEvent() : LiveData<CompatibilityEvent> = osCompatibilityEvent

    sealed class CompatibilityEvent {
        object Started: CompatibilityEvent()
        object Deferred: CompatibilityEvent()
        object CountryConfirmationRequired: CompatibilityEvent()
        object SignInRequired: CompatibilityEvent()
        object Proceed: CompatibilityEvent()
        object LandingRequired: CompatibilityEvent()
    }

    /**
     * Once navigateAfterChecks or navigateToNextScreen has set the help status to Idle, this
     * returns false until something sets OSCompatibility again.
     */
    fun shouldNavigateToCompatibility(): Boolean {
        return (tridentMainActivityManager.tridentMainActivityStage == TridentMainActivityStage.NavigateHelp
                && helpDataManager.status == HelpDataStatus.OSCompatibility)
    }

    fun postChecking() {
        osCompatibilityEvent.setValue( CompatibilityEvent.Started)
    }
    fun navigateAfterChecks() {
       // Reset first, so any shouldNavigateToCompatibility call made after this returns false.
       helpDataManager.status = HelpDataStatus.Idle
       when {
           TridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity -> {
               // Cleared before emitting Proceed, so a repeated call does not take this branch
               // again.
               tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = false
               osCompatibilityEvent.setValue(CompatibilityEvent.Proceed)
           }
           libreAccountManager.hasUserAcceptedAgreements() && libreAccountManager.hasCompletedSetup() -> {
               osCompatibilityEvent.setValue(CompatibilityEvent.Proceed)
           }
           else -> {
               tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = false
               // Outside the NavigateAccount stage this branch clears the flag but emits no event.
               if (startUpManager.startUpStage == StartUpStage.NavigateAccount) {
                   // getLandingScreenGetStartedNow() is nullable here; when it is null no stage is set and no
                   // event is emitted.
                   when (libreAccountManager.getLandingScreenGetStartedNow()) {
                       true -> {
                           libreAccountManager.accountStage = LibreAccountManager.AccountStage.NavigateCountryConfirmation
                           osCompatibilityEvent.setValue(CompatibilityEvent.CountryConfirmationRequired)
                       }
                       false -> {
                           libreAccountManager.accountStage = LibreAccountManager.AccountStage.NavigateSignIn
                           osCompatibilityEvent.setValue(CompatibilityEvent.SignInRequired)
                       }
                       else -> {}
                   }
               }
           }
       }
    }

    fun handleOsCompatibilityResult () {
        // Example: if the flag is true and the activity is at NavigateHelp with OSCompatibility
        // status, the flag is cleared and routing continues. If the flag is true in any other
        // state, Deferred is emitted and the flag stays true.
        if (tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity) {
            if( shouldNavigateToCompatibility ()) {
                tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = false
                navigateToNextScreen()
            } else {
                helpDataManager.status = HelpDataStatus.Idle
                osCompatibilityEvent.setValue( CompatibilityEvent.Deferred)
            }
        } else {
            navigateToNextScreen()
        }
    }

    fun navigateToNextScreen () {
        when {
            (startUpManager.startUpStage == StartUpStage.NavigateAccount) -> {
                // The stage is advanced, so a second call falls through to the last branch and
                // emits Proceed.
                startUpManager.startUpStage = StartUpStage.LandingScreen
                osCompatibilityEvent.setValue( CompatibilityEvent.LandingRequired)
            }
            (startUpManager.startUpStage == StartUpStage.NavigateSensorResults) -> {
                tridentMainActivityManager.startOSCompatibilityFragmentFromTridentMainActivity = false
                // This is evaluated before the status reset at the end, so it still sees whatever
                // help status was set before the call.
                if (shouldNavigateToCompatibility() )
                    osCompatibilityEvent.setValue( CompatibilityEvent.Proceed)
                else
                    osCompatibilityEvent.setValue( CompatibilityEvent.LandingRequired)
            }
            else -> {
                osCompatibilityEvent.setValue( CompatibilityEvent.Proceed)
            }
        }
        // This runs after every branch, so the help status always ends as Idle.
        helpDataManager.status = HelpDataStatus.Idle
    }
}
