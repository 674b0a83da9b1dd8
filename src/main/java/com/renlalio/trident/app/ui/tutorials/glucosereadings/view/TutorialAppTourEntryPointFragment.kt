/*
 * Routes a single destination-name argument to the matching tutorial screen in the app tour graph
 * without showing any UI of its own. Navigation starts in onAttach, which runs before any view is
 * created. The fragment pops itself inclusively, so it never stays on the back stack. The names it
 * accepts are the companion constants, which callers such as TrendArrowTutorialFragment pass in.
 */
package com.renlalio.trident.app.ui.tutorials.glucosereadings.view

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R

class TutorialAppTourEntryPointFragment : Fragment() {

    /**
     * Generated from the navigation argument of the same name, and read lazily from this
     * fragment's arguments.
     */
    private val args: TutorialAppTourEntryPointFragmentArgs by navArgs()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Matching is exact string equality, so "ALARMS_TUTORIAL_FRAGMENT" selects the alarms
        // action. Any string not listed, including an unknown or misspelled one, falls back to the
        // welcome tutorial, just as WELCOME_TUTORIAL_FRAGMENT does.
        val actionRes = when (args.tutorialAppTourGraphDestination) {
            WELCOME_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_WelcomeTutorialFragment
            GLUCOSE_BG_COLOR_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_GlucoseBGColorTutorialFragment
            VITAMIN_C_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_VitaminCTutorialFragment
            DO_NOT_DISTURB_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_DoNotDisturbFragment
            HEADPHONES_AWARE_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_HeadPhonesAwareTutorialFragment
            DO_NOT_DISTURB_ENFORCED_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_DoNotDisturbEnforcedFragment
            GLUCOSE_READING_WELCOME_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_GlucoseReadingWelcomeTutorialFragment
            ALARMS_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_AlarmsTutorialFragment
            USER_MANUAL_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_UserManualTutorialFragment
            TREND_ARROW_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_TrendArrowTutorialFragment
            MY_GLUCOSE_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_MyGlucoseTutorialFragment
            PHONE_SETTINGS_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_PhoneSettingsTutorialFragment
            TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_TreatmentDecisionsNonActionableTutorialFragment
            TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_TreatmentDecisionsSymptomsDoNotMatchTutorialFragment
            GLUCOSE_ALARMS_TUTORIAL_FRAGMENT -> R.id.action_TutorialAppTourEntryPointFragment_to_GlucoseAlarmsTutorialFragment
            else -> R.id.action_TutorialAppTourEntryPointFragment_to_WelcomeTutorialFragment
        }

        // Removing this entry together with its target means back from the tutorial skips this
        // fragment, instead of attaching it again and repeating the redirect.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.tutorialAppTourEntryPointFragment, true)
            .build()

        // Only the user manual destination gets arguments, with the guide type fixed to safety
        // information. Its title is read from a string resource when the fragment attaches, so it
        // follows the current locale.
        val bundle: Bundle? = if (args.tutorialAppTourGraphDestination == USER_MANUAL_TUTORIAL_FRAGMENT) {
            bundleOf(
                "ACTION_GUIDE_TYPE" to "safety_information",
                "TITLE" to getString(R.string.safetyInformation)
            )
        } else {
            null
        }

        // Uses the same action, argument and pop-up options for every branch, so adding a
        // destination only needs a new when branch and constant.
        findNavController().navigateToAction(actionRes,bundle,navOptions)
    }

    /**
     * These strings are the values accepted for the destination argument, and each value in the
     * when above must equal one of them exactly.
     */
    companion object {
        /**
         * Holds the argument's name, which is the same as the args.tutorialAppTourGraphDestination
         * property read above, rather than a destination value.
         */
        const val ARG_TUTORIAL_APP_TOUR_GRAPH_DESTINATION = "tutorialAppTourGraphDestination"
        const val WELCOME_TUTORIAL_FRAGMENT = "WELCOME_TUTORIAL_FRAGMENT"
        const val HEADPHONES_AWARE_TUTORIAL_FRAGMENT = "HEADPHONES_AWARE_TUTORIAL_FRAGMENT"
        const val DO_NOT_DISTURB_FRAGMENT = "DO_NOT_DISTURB_FRAGMENT"
        const val DO_NOT_DISTURB_ENFORCED_FRAGMENT = "DO_NOT_DISTURB_ENFORCED_FRAGMENT"
        const val GLUCOSE_READING_WELCOME_TUTORIAL_FRAGMENT = "GLUCOSE_READING_WELCOME_TUTORIAL_FRAGMENT"
        const val ALARMS_TUTORIAL_FRAGMENT = "ALARMS_TUTORIAL_FRAGMENT"
        const val GLUCOSE_ALARMS_TUTORIAL_FRAGMENT = "GLUCOSE_ALARMS_TUTORIAL_FRAGMENT"
        const val USER_MANUAL_TUTORIAL_FRAGMENT = "USER_MANUAL_TUTORIAL_FRAGMENT"
        const val TREND_ARROW_TUTORIAL_FRAGMENT = "TREND_ARROW_TUTORIAL_FRAGMENT"
        const val MY_GLUCOSE_TUTORIAL_FRAGMENT = "MY_GLUCOSE_TUTORIAL_FRAGMENT"
        const val PHONE_SETTINGS_TUTORIAL_FRAGMENT = "PHONE_SETTINGS_TUTORIAL_FRAGMENT"
        const val TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT = "TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT"
        const val TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT = "TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT"
        const val VITAMIN_C_TUTORIAL_FRAGMENT = "VITAMIN_C_TUTORIAL_FRAGMENT"
        const val GLUCOSE_BG_COLOR_TUTORIAL_FRAGMENT = "GLUCOSE_BG_COLOR_TUTORIAL_FRAGMENT"
    }
}
