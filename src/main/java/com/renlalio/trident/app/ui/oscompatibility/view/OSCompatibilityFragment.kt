/*
 * Shows the device's OS compatibility result as an image, a headline, a hint text, a next/OK
 * button and a toolbar, chosen from a CompatibilityStatus value, a numeric action code and the
 * context the screen was opened from. When the view is created it takes one of four paths. Three
 * of them render the cached CompatibilityStatus values at once. The fourth shows a spinner and
 * asks tridentMainViewModel for a server check, whose started, error and update events come back
 * through the tridentMainActivityEvent flow. Button clicks, system back and the toolbar arrow call
 * into OsCompatibilityViewModel, and its CompatibilityEvent LiveData decides where the fragment
 * navigates.
 */
package com.renlalio.trident.app.ui.oscompatibility.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.ui.binding.OsCompatibilityBinding
import com.renlalio.trident.app.core.alarms.TridentMainViewModel.TridentMainActivityEvent
import com.renlalio.trident.app.core.alarms.TridentMainViewModel.TridentMainActivityEvent.CompatibilityStatusCheckStarted
import com.renlalio.trident.app.core.alarms.TridentMainViewModel.TridentMainActivityEvent.CompatibilityStatusError
import com.renlalio.trident.app.core.alarms.TridentMainViewModel.TridentMainActivityEvent.UpdateCompatibilityScreen
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.popBackStackLogged
import com.freestylelibre3.app.de.R
import compatibility.CompatibilityStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import startup.OsCompatibilityViewModel

/**
 * Implements AppToolbar.NavigationClickListener because updateToolbar passes this fragment to
 * setPageTitleWithBack, so taps on the toolbar back arrow arrive in onNavigationClick.
 */
class OSCompatibilityFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    private val TAG: String = OSCompatibilityFragment::class.java.name

    private val osCompatibilityViewModel: OsCompatibilityViewModel by viewModels()
    /**
     * Assigned in onCreateView; every UI helper below reads it, so none of them may run before the
     * view is inflated.
     */
    private lateinit var binding: OsCompatibilityBinding

    /**
     * Handles events from the shared main view model. peekContent reads the event without
     * consuming it so the branch can be chosen first; each branch then calls
     * getContentIfNotHandled and returns early on null, so an event already handled elsewhere
     * causes no UI change here.
     */
    private val tridentMainActivityEventObserver: (SingleUseEvent<TridentMainActivityEvent>) -> Unit = observer@{ wrapper ->
        val eventContents = wrapper.peekContent()

        when (eventContents) {
            CompatibilityStatusCheckStarted -> {
                // A null here means the event was already consumed, and the spinner is not shown.
                wrapper.getContentIfNotHandled() ?: return@observer

                showLoading()
            }
            is CompatibilityStatusError -> {
                wrapper.getContentIfNotHandled() ?: return@observer

                // Only the spinner is hidden; the status views stay invisible from showLoading,
                // and the dialog's OK button is the way forward.
                binding.progressBar.hide()

                ViewUtils.showAlertDialog(requireContext()) {
                    setMessage(getString(R.string.defaultNetworkErrorMessage))
                    setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                        dialog.dismiss()
                        // A disabled view gets no clicks, so the next button's listener cannot
                        // call navigateAfterChecks while navigateToNextScreen runs.
                        binding.btnNextOSCompatibility.isEnabled = false
                        navigateNext()
                    }
                }
            }
            is UpdateCompatibilityScreen -> {
                // The cast matches the UpdateCompatibilityScreen type already tested on the peeked
                // content for this branch; the screen is then rendered with
                // calledFromOnViewCreated set to true.
                val updateCompatibilityStatus = (wrapper.getContentIfNotHandled() ?: return@observer) as UpdateCompatibilityScreen

                showCompatibilityStatus(updateCompatibilityStatus.compatibilityStatus,
                    updateCompatibilityStatus.actionCode,
                    updateCompatibilityStatus.calledFromTridentMainActivityOnResume,
                    true)

            }
            else -> Unit
        }
    }

    /**
     * Turns each CompatibilityEvent from the view model into a navigation step. Account-graph
     * events pass a fragment name as the start point, and Proceed pops this screen off the back
     * stack.
     */
    private val osCompatibilityStatusObserver = Observer<OsCompatibilityViewModel.CompatibilityEvent> {
        when(it) {
            OsCompatibilityViewModel.CompatibilityEvent.Started -> {
                navController.navigateToAction(R.id.action_OSCompatibilityFragment_to_OSCompatibilityGuideFragment)
            }
            // activity is null when the fragment is detached, and then nothing is finished.
            OsCompatibilityViewModel.CompatibilityEvent.Deferred -> activity?.finish()
            OsCompatibilityViewModel.CompatibilityEvent.CountryConfirmationRequired -> AppNavigation.navigateToAccountGraph(
                navController, "CONFIRM_COUNTRY_FRAGMENT"
            )
            OsCompatibilityViewModel.CompatibilityEvent.SignInRequired -> AppNavigation.navigateToAccountGraph(
                navController, "LOGIN_FRAGMENT"
            )
            OsCompatibilityViewModel.CompatibilityEvent.Proceed -> navController.popBackStackLogged()
            OsCompatibilityViewModel.CompatibilityEvent.LandingRequired -> AppNavigation.navigateToNavGraph(navController)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when it is destroyed. While active, it replaces
        // default back handling with handleOsCompatibilityResult.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            handleBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = OsCompatibilityBinding.inflate(inflater, container, false)

        // Return the root view
        return binding.root
    }

    /**
     * The toolbar arrow goes through navigateToNextScreen, a different view model call from the
     * one used by system back.
     */
    override fun onNavigationClick() {
        navigateNext()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached before any status is rendered, so the next button works as soon
        // as it becomes visible.
        setupClickListeners()

        // Observed with viewLifecycleOwner, so the observer is detached when the view is destroyed
        // and attached again on the next onViewCreated.
        osCompatibilityViewModel.getOsCompatibilityEvent().observe(viewLifecycleOwner, osCompatibilityStatusObserver)

        // flowOn affects only the upstream of this chain. The collection runs in the fragment's
        // lifecycleScope, so it lasts until the fragment itself is destroyed.
        tridentMainViewModel.tridentMainActivityEvent
            .flowOn(Dispatchers.Main)
            .onEach { tridentMainActivityEventObserver(it) }
            .launchIn(lifecycleScope)

        // If OSCompatibilityFragment is opened from help menu (i.e from Trident Menu),
        // display compatibility status immediately without doing a NW call
        if (tridentMainViewModel.osCompatibilityFragmentStartedFromTridentMainActivity()) {
            // Called before the status is rendered, on the path that shows cached values without a
            // server call.
            tridentMainViewModel.clearOSCompatibilityFragmentStartedFromHelpMenu()
            // A null cached status falls back to UNTESTED, and the cached actionCode is passed
            // through unchanged. For example, UNTESTED with actionCode 120 shows
            // compatibility_untested_phone.
            showCompatibilityStatus(CompatibilityStatus.status ?: CompatibilityStatus.UNTESTED,
                CompatibilityStatus.actionCode,
                calledFromTridentMainActivityOnResume = true,
                calledFromOnViewCreated = true)
        } else if (tridentMainViewModel.isOSCompatibilityRequestShouldNotBeFetched()) {
            showCompatibilityStatus(
                CompatibilityStatus.status ?: CompatibilityStatus.UNTESTED,
                CompatibilityStatus.actionCode,
                calledFromTridentMainActivityOnResume = false,
                calledFromOnViewCreated = true
            )
            // Reset after use, so a later onViewCreated does not take this branch again unless the
            // flag is set once more.
            TridentMainActivityManager.setOSCompatibilityRequestShouldNotBeFetched(false)
        }
        else if (osCompatibilityViewModel.shouldNavigateToCompatibility()) {
            // Here showCompatibilityStatus logs no analytics, because all of its logging is
            // guarded by !shouldNavigateToCompatibility(), which is true on this path; the event
            // is logged below with origin "help" instead.
            showCompatibilityStatus(CompatibilityStatus.status ?: CompatibilityStatus.UNTESTED,
                CompatibilityStatus.actionCode,
                calledFromTridentMainActivityOnResume = false,
                calledFromOnViewCreated = false)

            // log analytics event for compatibility status
            val bundle = Bundle()
            bundle.putString("origin", "help")
            // status?.name stores null in the bundle when no status is cached.
            bundle.putString("status", CompatibilityStatus.status?.name)
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)
        } else {
            // Fetch the compatibility status from the server
            showLoading()
            // Sends the device country, a fixed app version string, Build.MODEL and
            // Build.MANUFACTURER. The outcome reaches tridentMainActivityEventObserver through the
            // event flow.
            tridentMainViewModel.getOSCompatibilityStatusFromServer(false, true, deviceCountry = AppUtils.getCountryCode(), deviceAppVersion = "3.6.0.11193", model = Build.MODEL, manufacturer = Build.MANUFACTURER)
        }
    }

    private fun openCompatibilityGuide() {
        val compatibilityGuideUrl = AppConfig.retrieveConfigurationForKey(
            AppConfigConstKeys.UserSettingsKeys.CompatibilityGuideURL.toString())
        // A null config value becomes the string "null" through toString, which isValidUrl
        // rejects, so postChecking is called only for a configured, valid URL.
        if (URLUtil.isValidUrl(compatibilityGuideUrl.toString())) {
            osCompatibilityViewModel.postChecking()
        }
    }

    /**
     * Show the progress bar and hide everything else until response from the backend.
     */
    private fun showLoading() {
        // INVISIBLE rather than GONE keeps each view's space, so the layout does not jump when
        // showCompatibilityViews restores them.
        binding.imageCompatibility.visibility = View.INVISIBLE
        binding.txtCompatibilityGoodBad.visibility = View.INVISIBLE
        binding.txtCompatibilityRemember.visibility = View.INVISIBLE
        binding.btnOpenDetailCompatibilityGuide.visibility = View.INVISIBLE
        binding.btnNextOSCompatibility.visibility = View.INVISIBLE
        binding.progressBar.show()
    }

    /**
     * Setup click listeners
     */
    private fun setupClickListeners() {
        binding.btnNextOSCompatibility.setOnClickListener {

            // Comparing the label tells the two button modes apart: the exit analytics event is
            // logged only when updateNextButton set "next" (first start), not "ok".
            if (binding.btnNextOSCompatibility.text == resources.getString(R.string.next)) {
                val bundle = Bundle()
                bundle.putString("exit", CompatibilityStatus.status?.name)
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)
            }
            // Navigation is requested whatever the label, so the OK mode only skips the analytics
            // event.
            osCompatibilityViewModel.navigateAfterChecks()
        }

        binding.btnOpenDetailCompatibilityGuide.setOnClickListener {
            openCompatibilityGuide()
        }
    }

    private fun navigateNext() {
        osCompatibilityViewModel.navigateToNextScreen()
    }

    private fun handleBackPressed() {
        osCompatibilityViewModel.handleOsCompatibilityResult()
    }

    // Updates the next button and the toolbar for the given status
    private fun updateStatusUi(status:CompatibilityStatus,calledFromTridentMainActivityOnResume:Boolean) {
        updateNextButton(status,calledFromTridentMainActivityOnResume)
        updateToolbar(calledFromTridentMainActivityOnResume)
    }

    private fun updateToolbar(calledFromTridentMainActivityOnResume:Boolean) {
        // Opened from the main activity's resume and not routed through the compatibility flow,
        // the screen shows a plain title with the arrow hidden. In every other case it shows a
        // back arrow whose clicks reach onNavigationClick.
        if (calledFromTridentMainActivityOnResume && !osCompatibilityViewModel.shouldNavigateToCompatibility()) {
            binding.toolbar.toolbarLayout.setPageTitle(getString(R.string.compatibility_header))
            binding.toolbar.navigationIconImageView.visibility = View.GONE
        } else {
            binding.toolbar.toolbarLayout.setPageTitleWithBack(
                this,
                getString(R.string.compatibility_header),
                R.drawable.ic_arrow_back
            )

            binding.toolbar.navigationIconImageView.visibility = View.VISIBLE
        }
    }

    private fun updateNextButton(status : CompatibilityStatus, calledFromTridentMainActivityOnResume: Boolean) {
        // if status is incompatible then don't show the next button
        when {
            // The checks run in order. INCOMPATIBLE always hides the button, and so does any
            // status when shouldNavigateToCompatibility is true. For example, COMPATIBLE with that
            // false, not called from resume and not post-setup shows "next".
            status == CompatibilityStatus.INCOMPATIBLE -> binding.btnNextOSCompatibility.visibility = View.GONE
            osCompatibilityViewModel.shouldNavigateToCompatibility() -> binding.btnNextOSCompatibility.visibility = View.GONE
            else -> {
                binding.btnNextOSCompatibility.visibility = View.VISIBLE
                // Either coming from the main activity's resume or being post-setup turns the
                // label into "ok", which setupClickListeners uses to skip the exit analytics
                // event.
                if (calledFromTridentMainActivityOnResume || tridentMainViewModel.isPostSetup()) {
                    binding.btnNextOSCompatibility.text = resources.getString(R.string.ok)
                } else {
                    binding.btnNextOSCompatibility.text = resources.getString(R.string.next)
                }
            }
        }
    }

    /**
     * Leaves the next button alone, so the visibility set by updateNextButton stays in effect.
     */
    private fun showCompatibilityViews() {
        binding.imageCompatibility.visibility = View.VISIBLE
        binding.txtCompatibilityGoodBad.visibility = View.VISIBLE
        binding.txtCompatibilityRemember.visibility = View.VISIBLE
        binding.btnOpenDetailCompatibilityGuide.visibility = View.VISIBLE
        binding.progressBar.hide()
    }

    /**
     * Sets the image and headline from status and actionCode, then the toolbar and button. A
     * status outside the three handled values leaves image and texts unchanged but still runs the
     * shared UI updates. calledFromTridentMainActivityOnResume picks the analytics origin
     * "app_use" over "first_start".
     */
    private fun showCompatibilityStatus(status:CompatibilityStatus,actionCode: Int,calledFromTridentMainActivityOnResume: Boolean,calledFromOnViewCreated: Boolean){
        val bundle = Bundle()
        when(status){
            CompatibilityStatus.COMPATIBLE -> {
                binding.imageCompatibility.setImageResource(R.drawable.ic_compatibility_compatible)
                binding.txtCompatibilityGoodBad.text = getString(R.string.compatibility_general)
                binding.txtCompatibilityRemember.text = getString(R.string.compatibility_guide_check)
                // Analytics are logged only when the compatibility route is not active. The same
                // guard and origin split repeat for the other two statuses.
                if (!osCompatibilityViewModel.shouldNavigateToCompatibility()) {
                    if (!calledFromTridentMainActivityOnResume) {
                        bundle.putString("origin", "first_start")
                        bundle.putString("status", "compatible")
                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)

                    } else {
                        bundle.putString("origin", "app_use")
                        bundle.putString("status", "compatible")
                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)
                    }
                }
            }
            CompatibilityStatus.UNTESTED -> {
                binding.imageCompatibility.setImageResource(R.drawable.ic_compatibility_untested)
                // Codes in the 100s pick a specific untested headline, and any unknown code falls
                // back to the generic text, as 100 does. For example, 130 selects
                // compatibility_untested_OS and 999 selects compatibility_untested_generic.
                when(actionCode){
                    100 -> {
                        binding.txtCompatibilityGoodBad.text =
                            getString(R.string.compatibility_untested_generic)
                    }
                    120 -> {
                        binding.txtCompatibilityGoodBad.text = getString(R.string.compatibility_untested_phone)
                    }
                    130 ->{
                        binding.txtCompatibilityGoodBad.text = getString(R.string.compatibility_untested_OS)
                    }
                    110 ->{
                        binding.txtCompatibilityGoodBad.text =
                            getString(R.string.compatibility_untested_application)
                    }
                    140 ->{
                        binding.txtCompatibilityGoodBad.text =
                            getString(R.string.compatibility_untested_country)
                    }
                    else -> {
                        binding.txtCompatibilityGoodBad.text =
                            getString(R.string.compatibility_untested_generic)
                    }
                }
                binding.txtCompatibilityRemember.text =
                    getString(R.string.compatibility_guide_refer)
                if (!osCompatibilityViewModel.shouldNavigateToCompatibility()) {
                    if (!calledFromTridentMainActivityOnResume) {
                        bundle.putString("origin", "first_start")
                        bundle.putString("status", "untested")
                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)
                    } else {
                        bundle.putString("origin", "app_use")
                        bundle.putString("status", "untested")
                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)
                    }
                }
            }
            CompatibilityStatus.INCOMPATIBLE ->{
                binding.imageCompatibility.setImageResource(R.drawable.ic_compatibility_incompatible)
                // Codes in the 200s pick a specific blocked headline, and any unknown code, such
                // as 250, falls back to the generic blocked text, as 200 does.
                when(actionCode) {
                    200 -> {
                        binding.txtCompatibilityGoodBad.text =
                            getString(R.string.compatibility_blocked_generic)
                    }
                    220 -> {
                        binding.txtCompatibilityGoodBad.text = getString(R.string.compatibility_blocked_phone)
                    }
                    230 ->{
                        binding.txtCompatibilityGoodBad.text = getString(R.string.compatibility_blocked_OS)
                    }
                    210 ->{
                        binding.txtCompatibilityGoodBad.text =
                            getString(R.string.compatibility_blocked_application)
                    }
                    240 ->{
                        binding.txtCompatibilityGoodBad.text =
                            getString(R.string.compatibility_blocked_country)
                    }
                    else -> {
                        binding.txtCompatibilityGoodBad.text =
                            getString(R.string.compatibility_blocked_generic)
                    }
                }
                binding.txtCompatibilityRemember.text =
                    getString(R.string.compatibility_guide_refer)
                if (!osCompatibilityViewModel.shouldNavigateToCompatibility()) {
                    if (!calledFromTridentMainActivityOnResume) {
                        bundle.putString("origin", "first_start")
                        bundle.putString("status", "incompatible")
                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)
                    } else {
                        bundle.putString("origin", "app_use")
                        bundle.putString("status", "incompatible")
                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)
                    }
                }
            }
            else -> Unit
        }
        // Runs after the texts are set and before the views are revealed, so the button and
        // toolbar are already correct when showCompatibilityViews hides the spinner.
        updateStatusUi(status,calledFromTridentMainActivityOnResume)
        showCompatibilityViews()
    }
}
