/*
 * Shows the research (RWE) consent step of onboarding, records whether the user opts in, and moves
 * on according to events from the agreements view model. A button tap logs an analytics event and
 * stores the choice in a field and in shared preferences. When not signed in, the choice is passed
 * straight to onResearchAccepted. When signed in, a consent update request is sent first, and
 * onResearchAccepted runs only after the consent observer reports Success. All navigation happens
 * in handleAgreementEvent, which maps each ResearchAcceptanceEvent to a destination.
 */
package com.renlalio.trident.app.ui.agreements.view

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.libreview.viewModel.LibreUpdateConsentViewModel
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.navigate
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.popBackStackInclusive
import com.freestylelibre3.app.de.R
import app.ui.binding.ResearchAcceptanceBinding

/**
 * Takes the toolbar's navigation callback so that the start arrow and the system back button share
 * processBackPressed.
 */
class ResearchAcceptanceFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    // region injections
    private val agreementsViewModel: AgreementsViewModel by navGraphViewModels(R.id.agreements_graph)
    /**
     * Scoped to nav_graph rather than agreements_graph, so this instance outlives the agreements
     * graph that the Done and CreateAccount branches pop.
     */
    private val startupViewModel: StartupViewModel by navGraphViewModels(R.id.nav_graph)
    private val updateConsentViewModel: LibreUpdateConsentViewModel by navGraphViewModels(R.id.nav_graph)
    // endregion

    // region internal properties
    private lateinit var binding: ResearchAcceptanceBinding
    /**
     * Read through a getter, so each access goes back to Bootstrapper instead of holding a
     * reference in the fragment.
     */
    private val preferences: SharedPreferences
        get() = Bootstrapper.sharedPreferences
    /**
     * Holds the last pressed choice so that the Success branch of the consent observer can pass it
     * on after the asynchronous update; it is false until a button is pressed.
     */
    private var researchChoice: Boolean = false
    // endregion

    // region overridden functions
    override fun onActionClick() {
        super.onActionClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no saved bundle, or no saved key, this falls back to false.
        researchChoice = savedInstanceState?.getBoolean("researchChoice") ?: false

        // Bound to the fragment's lifecycle, so back presses go to the view model only while this
        // fragment is started, not through the default back stack pop.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreate, or a recreated fragment would lose the
        // choice.
        outState.putBoolean("researchChoice", researchChoice)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The root is not attached here because the fragment manager adds the returned view
        // itself.
        binding = ResearchAcceptanceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both observers use viewLifecycleOwner, so they detach when the view is destroyed and are
        // not doubled when a new view is created.
        updateConsentViewModel.consentEvents.observe(viewLifecycleOwner, updateConsentObserver)
        initializeUi()
        agreementsViewModel.researchAcceptanceEvent.observe(viewLifecycleOwner, researchAcceptanceObserver)
    }
    // endregion

    // region other functions
    private val researchAcceptanceObserver = Observer<SingleUseEvent<AgreementsViewModel.ResearchAcceptanceEvent>> {
        handleAgreementEvent(it)
    }

    private val updateConsentObserver = Observer<LibreUpdateConsentViewModel.ConsentState>{
        handleUpdateConsentEvent(it)
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.RWEConsent_Title,
            R.drawable.ic_arrow_start_black,
        )
        binding.toolbar.toolbarLayout.setElevation(0.0f)
        binding.toolbar.toolbarLayout.setBackgroundColor(Color.TRANSPARENT)
        binding.toolbar.pageTitle.isVisible = true
        binding.toolbar.pageTitle.text = getString(R.string.RWEConsent_Title)
        setupResearchDescription()

        binding.btnDecline.setOnClickListener { onDeclineClicked(it) }
        binding.btnOptIn.setOnClickListener { onOptInClicked(it) }
    }

    /**
     * Turns the stored flag into an analytics label; an absent key reads as "decline".
     */
    private fun getRweStatus() : String {
        return if (preferences.getBoolean("rwe_status", false)) "accept" else "decline"
    }

    /**
     * Decline and opt-in both send the same event key and differ only in the rwe_opt_in value.
     */
    private fun onDeclineClicked(view: View) {
        val data = Bundle()
        data.putBoolean("rwe_opt_in", false)
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.ConsentOnboarding.key, data)
        recordResearchChoice(false)
    }

    private fun onOptInClicked(view: View) {
        val data = Bundle()
        data.putBoolean("rwe_opt_in", true)
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.ConsentOnboarding.key, data)
        recordResearchChoice(true)
    }

    private fun processBackPressed() {
        agreementsViewModel.backFromResearchNotice()
    }

    /**
     * Signed-in users get their account flag set and a "realWorldEvidence" consent request;
     * completion is handled in handleUpdateConsentEvent. Users who are not signed in finish at
     * once through onResearchAccepted.
     */
    private fun recordResearchChoice(choice: Boolean) {
        researchChoice = choice
        if (agreementsViewModel.isLibreSignedIn) {
            // they are signed in so update their LibreView Account
            val data = Bundle()
            data.putString("user_type", "returning")
            // Read before the preference is rewritten below, so this reports the earlier choice.
            // Example: stored true, user now declines, the event sends "accept", then rwe_status
            // becomes false.
            data.putString("rwe_previous", getRweStatus())
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.ConsentOnboarding.key, data)
            agreementsViewModel.setLibreAccountAccountless(researchChoice)
            updateConsentViewModel.updateConsentRequest("realWorldEvidence")
        } else {
            // finish up with the user being accountless
            val data = Bundle()
            data.putString("user_type", "new")
            data.putString("rwe_previous", "none")
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.ConsentOnboarding.key, data)
            agreementsViewModel.onResearchAccepted(researchChoice)
        }
        // Written after both analytics branches on purpose; apply commits asynchronously, so the
        // value is visible in memory right away.
        preferences.edit().putBoolean("rwe_status", choice).apply()

    }

    private fun handleAgreementEvent(researchAcceptanceEvent: SingleUseEvent<AgreementsViewModel.ResearchAcceptanceEvent>) {

        // Navigation runs only when contentIfNotHandled yields a value; a null result does
        // nothing.
        researchAcceptanceEvent.contentIfNotHandled?.let { result ->
            when (result) {
                AgreementsViewModel.ResearchAcceptanceEvent.ResearchPrivacyRequired -> {
                    AppNavigation.navigateToAgreementsGraph(
                        navController,
                        "privacyNoticeAcceptanceFragment",
                    )
                }
                AgreementsViewModel.ResearchAcceptanceEvent.ResearchTermsOfUse -> {
                    AppNavigation.navigateToAgreementsGraph(
                        navController,
                        "termsOfUseAcceptanceFragment",
                    )
                }
                AgreementsViewModel.ResearchAcceptanceEvent.ResearchSignIn -> {
                    AppNavigation.navigateToAccountGraph(
                        navController,
                        "LOGIN_FRAGMENT",
                    )
                }
                AgreementsViewModel.ResearchAcceptanceEvent.ResearchHipaaRequired -> {
                    navigate(navController, R.id.action_ResearchAcceptanceFragment_To_HIPAAAcceptanceFragment)
                }
                AgreementsViewModel.ResearchAcceptanceEvent.ResearchPhoneWarnings -> {
                    navigate(
                        navController,
                        R.id.action_ResearchAcceptanceFragment_To_PhoneWarningsAcceptanceFragment,
                    )
                }
                // Popping agreements_graph inclusively removes every agreement screen, so back
                // from account creation cannot return here.
                AgreementsViewModel.ResearchAcceptanceEvent.ResearchCreateAccount -> {
                    val navOptions =
                        NavOptions.Builder()
                            .setPopUpTo(R.id.agreements_graph, true)
                            .build()

                    val bundle = Bundle()
                    bundle.putString(
                        "accountGraphDestination",
                        "CREATE_NEW_ACCOUNT_FRAGMENT",
                    )

                    navController.navigateToAction(R.id.action_Global_To_LibreViewAccountGraph,
                        bundle,
                        navOptions,
                    )
                }
                // The pop-up options are built here but passed only on the non-home branch.
                AgreementsViewModel.ResearchAcceptanceEvent.ResearchDone -> {
                    val navOptions =
                        NavOptions.Builder()
                            .setPopUpTo(R.id.agreements_graph, true)
                            .build()

                    // The start destination is resolved at the moment the event arrives, not when
                    // the screen opened.
                    val startupScreen = startupViewModel.resolveStartFragment()
                    // Any destination other than "HOME_FRAGMENT" is passed to sensor activation as
                    // "norreNixDestination".
                    if (startupScreen == "HOME_FRAGMENT") {
                        AppNavigation.navigateToHomeWithOptions(navController)
                    } else {
                        val bundle = Bundle()
                        bundle.putString("norreNixDestination", startupScreen)
                        AppNavigation.navigateToNorreNixWithOptions(navController, bundle, navOptions)
                    }
                }
                AgreementsViewModel.ResearchAcceptanceEvent.ResearchReset -> {
                    AppNavigation.navigateToUnitOfMeasurement(navController)
                }
                AgreementsViewModel.ResearchAcceptanceEvent.ResearchRefresh -> {
                    // Removes the agreements graph, itself included, from the back stack.
                    navController.popBackStackInclusive(R.id.agreements_graph, true)
                }
                AgreementsViewModel.ResearchAcceptanceEvent.ResearchSkipped -> {
                    AppNavigation.navigateToCreateAnAccountFromResearch(navController)
                }
            }
        }
    }
    /**
     * Loading shows the spinner. Error and Success both hide it.
     */
    private fun handleUpdateConsentEvent(consentEvent: LibreUpdateConsentViewModel.ConsentState) {
        when (consentEvent) {
            LibreUpdateConsentViewModel.ConsentState.Loading -> {
                binding.progressBar.visibility = View.VISIBLE
            }

            is LibreUpdateConsentViewModel.ConsentState.Error -> {
                binding.progressBar.visibility = View.GONE
                // The dialog can only be dismissed. The stored choice stays as it is, and another
                // button tap sends a new request.
                ViewUtils.showDialog(requireContext()) {
                    setMessage(consentEvent.errorMessage)
                    setPositiveButton(R.string.ok) { d, _ ->
                        d.dismiss()
                    }
                }
            }

            is LibreUpdateConsentViewModel.ConsentState.Success -> {
                binding.progressBar.visibility = View.GONE
                // Uses the field rather than a parameter, so the value restored in onCreate
                // applies after recreation.
                agreementsViewModel.onResearchAccepted(researchChoice)
            }

        }
    }

    /**
     * Joins the body and the privacy notice with one space and makes only the notice text
     * tappable. Example: a 10-character body and a 6-character notice give a 17-character text,
     * and indexOf places the span at 11 to 17.
     */
    private fun setupResearchDescription() {
        val part1 = resources.getString(R.string.RWEConsent_Body)
        val part2 = resources.getString(R.string.RWEConsent_PrivacyNotice)
        val text = "$part1 $part2"
        val spannable = Spannable.Factory.getInstance().newSpannable(text)

        val part2Length = part2.length
        val part2Start = text.indexOf(part2)
        val part2End = part2Start + part2Length

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the notice through the view model; this fragment does not navigate
                // directly here.
                agreementsViewModel.startResearchNotice()
            }
        }
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is later inserted at either
        // edge.
        spannable.setSpan(clickableSpan, part2Start, part2End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.researchDescription.setText(spannable)
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
        binding.researchDescription.movementMethod = LinkMovementMethod.getInstance()
    }

    // endregion

}
