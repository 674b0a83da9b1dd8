/*
 * Builds the ordered list of help-screen entries, each pairing a localized title with a navigation
 * action id, an argument Bundle and an analytics key, and exposes it through uiModel. Titles and
 * bundle values are resolved from string resources when the ViewModel is constructed. On the first
 * read of uiModel, feature checks from AgreementsManager, AppUtils and CompatibilityStatus remove
 * entries from that same backing list, which is then returned as is. Callers therefore receive a
 * mutable list shared with the ViewModel, and the filtering runs at most once per instance.
 */
package com.renlalio.trident.app.ui.help.viewModel

import android.app.Application
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.util.AppUtils
import com.freestylelibre3.app.de.R
import compatibility.CompatibilityStatus
import model.HelpItem

/**
 * AndroidViewModel supplies the Application used to resolve every title and bundle string at
 * construction.
 */
class HelpViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Public mutable flag with no logic in this class; it starts as false in each new instance,
     * and its meaning is set by whatever code reads or writes it.
     */
    var openAlarmTutorialConsumed: Boolean = false

    /**
     * Guide bundles carry an ACTION_GUIDE_TYPE value plus a TITLE built from the same string
     * resource as the title of the entry that uses the bundle.
     */
    private val quickStartItemBundle = bundleOf(
        "ACTION_GUIDE_TYPE" to "quick_start_guide",
        "TITLE" to application.getString(R.string.quickStartGuide)
    )
    private val quickReferenceBundle = bundleOf(
        "ACTION_GUIDE_TYPE" to "quick_reference_guide",
        "TITLE" to application.getString(R.string.quickReferenceGuide)
    )
    private val usersManualBundle = bundleOf(
        "ACTION_GUIDE_TYPE" to "USER_GUIDE",
        "TITLE" to application.getString(R.string.helpItemTitleUserGuide)
    )
    private val safetyInformationBundle = bundleOf(
        "ACTION_GUIDE_TYPE" to "safety_information",
        "TITLE" to application.getString(R.string.safetyInformation)
    )
    private val productInsertBundle = bundleOf(
        "ACTION_GUIDE_TYPE" to "product_insert",
        "TITLE" to application.getString(R.string.product_insert)
    )
    /**
     * Agreement bundles use the ACTION_AGREEMENT_TYPE key instead of ACTION_GUIDE_TYPE, so a
     * Bundle lookup by the guide key finds nothing in them.
     */
    private val phoneWarningsNoticeBundle = bundleOf(
        "ACTION_AGREEMENT_TYPE" to "phone_warnings",
        "TITLE" to application.getString(R.string.os_feature_warning_title)
    )
    private val termsOfUseBundle = bundleOf(
        "ACTION_AGREEMENT_TYPE" to "terms_of_use",
        "TITLE" to application.getString(R.string.termsOfUseTitle)
    )

    private val privacyNoticeBundle = bundleOf(
        "ACTION_AGREEMENT_TYPE" to "privacy_notice",
        "TITLE" to application.getString(R.string.privacyNoticeTitle)
    )

    /**
     * Unlike the other bundles, this one holds only a source marker naming the help screen, with
     * no title.
     */
    private val compatibilityBundle = bundleOf(
        "compatibilityStatusSource" to "HelpFragment"
    )

    /**
     * The order here is the display order, and removals in uiModel keep the relative order of the
     * remaining entries. Entries without arguments each get their own empty Bundle.
     */
    private val helpList = arrayListOf(
        HelpItem(
            title = application.getString(R.string.helpItemTitleApplySensor),
            actionId = R.id.action_helpFragment_to_applySensorTutorialFragment,
            bundle = Bundle(),
            key = AnalyticsKeys.Help.HowToApplyASensor.key
        ),
        HelpItem(
            title = application.getString(R.string.helpItemTitleScanSensor),
            actionId = R.id.action_helpFragment_to_startSensorTutorialFragment,
            bundle = Bundle(),
            key = AnalyticsKeys.Help.HowToScanASensor.key
        ),
        HelpItem(
            title = application.getString(R.string.glucoseHelp),
            actionId = R.id.action_helpFragment_to_GlucoseReadingTutorialFragment,
            bundle = Bundle(),
            key = AnalyticsKeys.Help.GlucoseReadings.key
        ),
        HelpItem(
            title = application.getString(R.string.alarms),
            actionId = R.id.action_helpFragment_to_AlarmTutorialFragment,
            bundle = Bundle(),
            key = AnalyticsKeys.Help.AlarmsHelp.key
        ),
        HelpItem(
            title = application.getString(R.string.quickStartGuide),
            actionId = R.id.action_helpFragment_to_quickStartGuide,
            bundle = quickStartItemBundle,
            key = AnalyticsKeys.Help.QuickStartGuide.key
        ),
        HelpItem(
            title = application.getString(R.string.quickReferenceGuide),
            actionId = R.id.action_helpFragment_to_quickReferenceGuide,
            bundle = quickReferenceBundle,
            key = AnalyticsKeys.Help.QuickReferenceGuide.key
        ),
        HelpItem(
            title = application.getString(R.string.helpItemTitleUserGuide),
            actionId = R.id.action_helpFragment_to_userManualFragment,
            bundle = usersManualBundle,
            key = AnalyticsKeys.Help.UsersManual.key
        ),
        HelpItem(
            title = application.getString(R.string.os_compatibility_help_menu),
            actionId = R.id.action_helpFragment_to_OSCompatibilityFragment,
            bundle = compatibilityBundle,
            key = AnalyticsKeys.Help.OSCompatibility.key
        ),
        HelpItem(
            title = application.getString(R.string.os_feature_warning_title),
            actionId = R.id.action_helpFragment_to_PhoneWarningsNoticeFragment,
            bundle = phoneWarningsNoticeBundle,
            key = AnalyticsKeys.Help.PhoneWarnings.key
        ),
        HelpItem(
            title = application.getString(R.string.helpItemTitleCompatibleSensors),
            actionId = R.id.action_helpFragment_to_CompatibleSensorsFragment,
            bundle = Bundle(),
            key = AnalyticsKeys.Help.CompatibleSensors.key
        ),
        HelpItem(
            title = application.getString(R.string.product_insert),
            actionId = R.id.action_helpFragment_to_productInsert,
            bundle = productInsertBundle,
            key = AnalyticsKeys.Help.ProductInsert.key
        ),
        HelpItem(
            title = application.getString(R.string.safetyInformation),
            actionId = R.id.action_helpFragment_to_safetyInformation,
            bundle = safetyInformationBundle,
            key = AnalyticsKeys.Help.SafetyInformation.key
        ),
        HelpItem(
            title = application.getString(R.string.helpItemTitleEventLog),
            actionId = R.id.action_helpFragment_to_EventLogFragment,
            bundle = Bundle(),
            key = AnalyticsKeys.Help.EventLog.key
        ),
        HelpItem(
            title = application.getString(R.string.termsOfUseTitle),
            actionId = R.id.action_helpFragment_to_TermsOfUseFragment,
            bundle = termsOfUseBundle,
            key = AnalyticsKeys.Help.TermsOfUse.key
        ),
        HelpItem(
            title = application.getString(R.string.privacyNoticeTitle),
            actionId = R.id.action_helpFragment_to_PrivacyNoticeFragment,
            bundle = privacyNoticeBundle,
            key = AnalyticsKeys.Help.PrivacyNotice.key
        ),
        HelpItem(
            title = application.getString(R.string.hipaa_auth),
            actionId = R.id.action_helpFragment_to_HipaaAuthorizationFragment,
            bundle = Bundle(),
            key = AnalyticsKeys.Help.HIPAA.key
        )
    )

    // Removes the entries whose feature is not available before handing out the list
    val uiModel: ArrayList<HelpItem> by lazy(LazyThreadSafetyMode.NONE) {

        // Each check below removes entries whose title equals a freshly resolved string; the
        // one-element set makes the test plain equality. Any other entry sharing that exact title
        // would be removed as well.
        if (!AgreementsManager.isHipaaEnabled()) {
            // removeIf changes helpList itself, so the list returned at the end is the same
            // object, already shortened.
            helpList.removeIf {
                setOf(application.getString(R.string.hipaa_auth)).contains(it.title)
            }
        }

        // Example: with HIPAA and safety information both disabled, the sixteen entries drop to
        // fourteen before the remaining checks run.
        if (!AppUtils.isSafetyInformationEnabled()) {
            helpList.removeIf {
                setOf(application.getString(R.string.safetyInformation)).contains(it.title)
            }
        }

        if (!AppUtils.isQuickStartGuideEnabled()) {
            helpList.removeIf {
                setOf(application.getString(R.string.quickStartGuide)).contains(it.title)
            }
        }

        if (!AppUtils.isQuickReferenceGuideEnabled()) {
            helpList.removeIf {
                setOf(application.getString(R.string.quickReferenceGuide)).contains(it.title)
            }
        }

        // The product insert entry is matched by its analytics key rather than its title, so a
        // change to the title resource does not affect this removal.
        if (!AppUtils.isProductInsertEnabled()) {
            helpList.removeIf {
                setOf(AnalyticsKeys.Help.ProductInsert.key).contains(it.key)
            }
        }

        // Compatibility is checked only on the first access, so a later change in status does not
        // restore the entry for the rest of this instance's life.
        if (!CompatibilityStatus.isCompatible()) {
            helpList.removeIf {
                setOf(application.getString(R.string.os_compatibility_help_menu)).contains(it.title)
            }
        }

        // Returns the backing list itself; since the lazy block never runs again, outside edits to
        // the list show up in every later read of uiModel.
        helpList
    }
}
