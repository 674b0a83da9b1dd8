/*
 * Shows the startup welcome screen and turns each startup UI state from a view model shared across
 * the navigation graph into screen changes or navigation. onViewCreated subscribes the observer
 * and asks the view model to process and resume startup. onStartupUiState then either shows a
 * terminal network-error dialog, navigates to a destination, or, for tour content, builds the
 * pager, sign-in link and get-started button. Entrance animations are prepared in
 * setupTourAnimations but only started by the tour adapter's callback, together with an animator
 * the adapter supplies. The isShowWelcomeCreated flag, cleared in onDestroyView, limits the tour
 * setup to once per view.
 */
package com.renlalio.trident.app.ui.startup.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import androidx.viewpager2.widget.ViewPager2
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.Properties
import com.renlalio.trident.app.ui.startup.adapter.AppTourAdapter
import com.renlalio.trident.app.ui.startup.adapter.WelcomePagerAdapterData
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.ViewUtils
import com.freestylelibre3.app.de.R
import app.ui.binding.StartupWelcomeBinding

class WelcomeFragment : AbbottBaseFragment() {
    /**
     * Scoped to R.id.nav_graph, so other fragments in that graph share this instance, and it
     * outlives a recreated view of this fragment while the graph is on the back stack.
     */
    private val startupViewModel: StartupViewModel by navGraphViewModels(R.id.nav_graph)
    private lateinit var binding: StartupWelcomeBinding
    /**
     * Guards the one-time pager, link, button and listener setup. It is cleared in onDestroyView
     * so a fresh view gets its own adapter and page callback instead of keeping none.
     */
    private var isShowWelcomeCreated = false

    /**
     * Kept as a field so one observer instance is registered in onViewCreated, and every emitted
     * state goes through onStartupUiState.
     */
    private val startupUiFlowObserver = Observer<StartupViewModel.StartupUiState> {
        onStartupUiState(it)
    }

    /**
     * Replaced on every setupTourAnimations call. The adapter callback reads this field when it
     * runs, so it plays whichever set was built most recently.
     */
    private var contentAnimatorSet = AnimatorSet()

    /**
     * Rebuilt on each adapter callback, so a previous transition set is never restarted.
     */
    private var transitionAnimatorSet = AnimatorSet()

    /**
     * Puts every animated view into its starting state (faded out, button pushed down and
     * invisible) and builds one set that runs all three animators together: 1200 ms each, after a
     * 400 ms delay. Nothing is started here.
     */
    private fun setupTourAnimations() {
        val textAnimatorDuration = 1200L
        val textAnimationStartDelay = 400L

        binding.appTourIndicator.alpha = 0f
        val animatorIndicatorAlpha = ObjectAnimator.ofFloat(
            binding.appTourIndicator,
            "alpha",
            0f,
            1f
        )
        animatorIndicatorAlpha.duration = textAnimatorDuration
        animatorIndicatorAlpha.startDelay = textAnimationStartDelay

        binding.signContentLayout.alpha = 0f
        val animatorMainSignAlpha = ObjectAnimator.ofFloat(binding.signContentLayout, "alpha", 0f, 1f)
        animatorMainSignAlpha.duration = textAnimatorDuration
        animatorMainSignAlpha.startDelay = textAnimationStartDelay
        animatorMainSignAlpha.addListener(InvisibleViewRevealer(binding.signContentLayout))

        // Distance from the button's top edge to the bottom of the root. Translating by it places
        // the button just below the visible area, for example root height 1920 and button top 1700
        // give 220 px. Before layout, both values are 0, so the button starts in place.
        val btnGetStartedYOffset = binding.root.height - binding.btnGetStartedNow.top

        binding.btnGetStartedNow.translationY = btnGetStartedYOffset.toFloat()
        // Kept invisible until its animator starts. InvisibleViewRevealer makes it visible again,
        // so this holds even when showGetStartedButton is not called on a repeated tour state.
        binding.btnGetStartedNow.visibility = View.INVISIBLE

        val animatorBtnGetStartedYOffset = ObjectAnimator.ofFloat(
            binding.btnGetStartedNow,
            View.TRANSLATION_Y,
            btnGetStartedYOffset.toFloat(),
            0f
        )
        animatorBtnGetStartedYOffset.duration = textAnimatorDuration
        animatorBtnGetStartedYOffset.startDelay = textAnimationStartDelay
        animatorBtnGetStartedYOffset.addListener(InvisibleViewRevealer(binding.btnGetStartedNow))

        // A new set is built so that the animators of an earlier call are not replayed alongside
        // these. play().with() chains all three to start at once.
        contentAnimatorSet = AnimatorSet()
        contentAnimatorSet.play(animatorBtnGetStartedYOffset)
            .with(animatorMainSignAlpha)
            .with(animatorIndicatorAlpha)
    }

    /**
     * Builds the text "prompt + link" with the link part coloured, then makes the whole button,
     * not just the link span, open sign-in. It runs on first tour setup and again on every page
     * selection, rebuilding the text each time.
     */
    private fun setupSignInLink() {
        val signingBasePromptText = getString(R.string.alreadyHaveAccountPromptText)
        val signInLinkText = getString(R.string.signInLinkText)
        val signInLinkTextNoSpaces = signInLinkText.replace(Regex("\\s"), "\u00A0") // non-breaking spaces keep the link text on one line
        // A single ordinary space joins the two parts, which is why both span ranges below start
        // at the prompt length plus one.
        val signInString = "$signingBasePromptText $signInLinkTextNoSpaces"
        val signInFontSemibold = SpannableString(signInString)
        val arialFont = Typeface.createFromAsset(requireContext().assets, "fonts/SourceSansPro-Semibold.ttf")
        val arialSpan = ForegroundColorSpan(resources.getColor(R.color.theme_primary_text_accent, null))
        signInFontSemibold.setSpan(arialFont, signingBasePromptText.length + 1, signingBasePromptText.length + 1 + signInLinkTextNoSpaces.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The colour covers exactly the link part, up to the end of the string. For example, a
        // 16-character prompt and a 7-character link give the range 17 to 24 in a 24-character
        // string.
        signInFontSemibold.setSpan(arialSpan, signingBasePromptText.length + 1, signingBasePromptText.length + 1 + signInLinkTextNoSpaces.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.btnAppTourSignIn.text = signInFontSemibold
        binding.btnAppTourSignIn.setOnClickListener { onSignInClicked(it) }
    }

    private fun onSignInClicked(view: View) {
        // The view model is told first and the analytics event is logged after; where the app goes
        // next depends on the view model.
        startupViewModel.signInWithAccount()
        ServiceDirectory.INSTANCE.analyticsManager.event("splash_sign_in")
    }

    /**
     * Registered only once per view because of the isShowWelcomeCreated guard. Each page change
     * re-applies the sign-in text and button visibility.
     */
    private fun registerPageChangeListener() {
        binding.welcomeViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                setupSignInLink()
                showGetStartedButton()
            }
        })
    }

    /**
     * Safe to call repeatedly: it makes the button visible and replaces its click listener rather
     * than adding a second one.
     */
    private fun showGetStartedButton() {
        binding.btnGetStartedNow.visibility = View.VISIBLE
        binding.btnGetStartedNow.setOnClickListener { onGetStartedClicked(it) }
    }

    private fun onGetStartedClicked(view: View) {
        ServiceDirectory.INSTANCE.analyticsManager.event("splash_get_started")
        // Records that no sensor is started yet, alongside the get-started event, before account
        // creation begins.
        ServiceDirectory.INSTANCE.analyticsManager.property(
            Properties.SensorType.ACTIVE_SENSOR_TYPE.key,
            "sensor_not_started"
        )
        startupViewModel.startCreateAccount()
    }

    /**
     * Wires the pager adapter. Skipping does nothing here, and the adapter's lambda receives a
     * page animator to play alongside the content animations.
     */
    private fun setupTourPager(pages: ArrayList<WelcomePagerAdapterData>) {
        val tourListener = object : AppTourAdapter.AppTourListener {
            override fun onSkip() {
            }
        }

        val adapter = AppTourAdapter(requireContext(), tourListener, pages) { animator ->
            transitionAnimatorSet = AnimatorSet()
            // Plays the most recent content set together with the adapter's animator, so the
            // indicator, sign-in content and button enter with the page animation.
            transitionAnimatorSet.play(contentAnimatorSet).with(animator)
            transitionAnimatorSet.start()
        }
        binding.welcomeViewPager.adapter = adapter
        // Links the indicator to the pager, so it must follow the adapter assignment above.
        binding.appTourIndicator.setViewPager(binding.welcomeViewPager)
    }

    /**
     * Resets the tour animations to their start values. The content container is made invisible
     * here, but the tour-content branch shows it again right away, leaving the faded children
     * hidden until their animations run.
     */
    private fun hideTourContent() {
        binding.mainAppTourContent.visibility = View.INVISIBLE
        setupTourAnimations()
    }

    /**
     * Maps each state to one action; most states navigate to a destination named by a string or an
     * id. A null value, such as LiveData before any value is set, does nothing.
     */
    private fun onStartupUiState(uiState: StartupViewModel.StartupUiState?) {
        when (uiState) {
            StartupViewModel.StartupUiState.IdleState -> {
                // nothing to do
            }
            StartupViewModel.StartupUiState.NetworkErrorState -> ViewUtils.showDialog(requireContext()) {
                setMessage(getString(R.string.defaultNetworkErrorMessage))
                setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                    // Confirming the dialog ends the activity and removes its task, so a startup
                    // network error here cannot be retried from this screen.
                    requireActivity().finishAndRemoveTask()
                }
            }
            is StartupViewModel.StartupUiState.TourContentState -> {
                // Every tour-content emission resets the entrance animations, but only the first
                // one after each view creation builds the pager and listeners.
                hideTourContent()
                binding.mainAppTourContent.visibility = View.VISIBLE
                if (!isShowWelcomeCreated) {
                    isShowWelcomeCreated = true
                    setupTourPager(uiState.welcomePagerDataSet)
                    setupSignInLink()
                    showGetStartedButton()
                    registerPageChangeListener()
                }
            }
            StartupViewModel.StartupUiState.LoginState -> {
                AppNavigation.navigateToAccountGraph(navController, "LOGIN_FRAGMENT")
            }
            StartupViewModel.StartupUiState.CreateNewAccountState -> {
                AppNavigation.navigateToAccountGraph(navController, "CREATE_NEW_ACCOUNT_FRAGMENT")
            }
            StartupViewModel.StartupUiState.ConfirmCountryState -> {
                AppNavigation.navigateToAccountGraph(navController, "CONFIRM_COUNTRY_FRAGMENT")
            }
            StartupViewModel.StartupUiState.CreateAccountState -> {
                // TermsOfUseState and TermsOfUseAgainState lead to the same agreements
                // destination.
                AppNavigation.navigateToAgreementsGraph(navController, "createAnAccountFragment")
            }
            StartupViewModel.StartupUiState.TermsOfUseState -> {
                AppNavigation.navigateToAgreementsGraph(navController, "termsOfUseAcceptanceFragment")
            }
            StartupViewModel.StartupUiState.AlarmsGraphState -> {
                AppNavigation.navigateToDestination(navController, R.id.alarms_graph)
            }
            StartupViewModel.StartupUiState.TermsOfUseAgainState -> {
                AppNavigation.navigateToAgreementsGraph(navController, "termsOfUseAcceptanceFragment")
            }
            StartupViewModel.StartupUiState.ResearchAcceptanceState -> {
                AppNavigation.navigateToAgreementsGraph(navController, "researchAcceptanceFragment")
            }
            StartupViewModel.StartupUiState.PrivacyNoticeState -> {
                AppNavigation.navigateToAgreementsGraph(navController, "privacyNoticeAcceptanceFragment")
            }
            StartupViewModel.StartupUiState.PhoneWarningsNoticeState -> {
                AppNavigation.navigateToAgreementsGraph(navController, "phoneWarningsNoticeAcceptanceFragment")
            }
            StartupViewModel.StartupUiState.PatchBootstrapState -> {
                // This is the only branch that neither navigates nor finishes. It calls
                // processStage again after the main view model's check.
                tridentMainViewModel.checkPatchBootstrapEvent()
                startupViewModel.processStage()
            }
            StartupViewModel.StartupUiState.FinishActivityState -> {
                activity?.finish()
            }
            StartupViewModel.StartupUiState.OsCompatibilityState -> {
                AppNavigation.navigateToAccountGraph(navController, "osCompatibilityFragment")
            }
            StartupViewModel.StartupUiState.ReviewSettingsState -> {
                AppNavigation.navigateToUnitOfMeasurement(navController)
            }
            // These three tutorial states go to the same destination as ReviewSettingsState.
            StartupViewModel.StartupUiState.UnitOfMeasureTutorialState, StartupViewModel.StartupUiState.UnitOfMeasureFixedTutorialState,
            StartupViewModel.StartupUiState.UnitOfMeasureSelectTutorialState -> {
                AppNavigation.navigateToUnitOfMeasurement(navController)
            }
            StartupViewModel.StartupUiState.OsCompatibilityNavState -> {
                AppNavigation.navigateToDestination(navController, R.id.osCompatibilityFragment)
            }
            StartupViewModel.StartupUiState.HipaaAcceptanceState -> {
                AppNavigation.navigateToAgreementsGraph(navController, "hipaaAcceptanceFragment")
            }
            StartupViewModel.StartupUiState.MyGlucoseTutorialState -> {
                AppNavigation.navigateToTutorialAppTour(navController, "MY_GLUCOSE_TUTORIAL_FRAGMENT")
            }
            StartupViewModel.StartupUiState.TreatmentSymptomsTutorialState -> {
                AppNavigation.navigateToTutorialAppTour(navController, "TREATMENT_DECISIONS_SYMPTOMS_DO_NOT_MATCH_TUTORIAL_FRAGMENT")
            }
            StartupViewModel.StartupUiState.TreatmentNonActionableTutorialState -> {
                AppNavigation.navigateToTutorialAppTour(navController, "TREATMENT_DECISIONS_NON_ACTIONABLE_TUTORIAL_FRAGMENT")
            }
            StartupViewModel.StartupUiState.TrendArrowTutorialState -> {
                AppNavigation.navigateToTutorialAppTour(navController, "TREND_ARROW_TUTORIAL_FRAGMENT")
            }
            StartupViewModel.StartupUiState.PhoneSettingsTutorialState -> {
                AppNavigation.navigateToTutorialAppTour(navController, "PHONE_SETTINGS_TUTORIAL_FRAGMENT")
            }
            StartupViewModel.StartupUiState.WelcomeTutorialState -> {
                AppNavigation.navigateToTutorialAppTour(navController, "WELCOME_TUTORIAL_FRAGMENT")
            }
            StartupViewModel.StartupUiState.DoNotDisturbState -> {
                AppNavigation.navigateToTutorialAppTour(navController, "DO_NOT_DISTURB_FRAGMENT")
            }
            StartupViewModel.StartupUiState.VitaminCTutorialState -> {
                AppNavigation.navigateToTutorialAppTour(navController, "VITAMIN_C_TUTORIAL_FRAGMENT")
            }
            StartupViewModel.StartupUiState.GlucoseReadingTutorialState -> {
                AppNavigation.navigateToTutorialAppTour(navController, "GLUCOSE_READING_WELCOME_TUTORIAL_FRAGMENT")
            }
            StartupViewModel.StartupUiState.GlucoseAlarmsTutorialState -> {
                AppNavigation.navigateToTutorialAppTour(navController, "GLUCOSE_ALARMS_TUTORIAL_FRAGMENT")
            }
            StartupViewModel.StartupUiState.GlucoseBgColorTutorialState -> {
                AppNavigation.navigateToTutorialAppTour(navController, "GLUCOSE_BG_COLOR_TUTORIAL_FRAGMENT")
            }
            StartupViewModel.StartupUiState.GlucoseAlarmsTutorialAltState -> {
                // Goes to the same destination as GlucoseAlarmsTutorialState.
                AppNavigation.navigateToTutorialAppTour(navController, "GLUCOSE_ALARMS_TUTORIAL_FRAGMENT")
            }
            StartupViewModel.StartupUiState.PostWelcomeSettledState -> {
                // The UI is marked settled before leaving for home; the new-sensor branches below
                // follow the same order.
                tridentMainViewModel.settleUiAtPostWelcome()
                AppNavigation.navigateToHomeWithOptions(navController)
            }
            StartupViewModel.StartupUiState.WelcomeTutorialAltState -> {
                AppNavigation.navigateToTutorialAppTour(navController, "WELCOME_TUTORIAL_FRAGMENT")
            }
            StartupViewModel.StartupUiState.NewSensorApplyState -> {
                tridentMainViewModel.settleUiAtPostWelcome()
                AppNavigation.navigateToNorreNix(navController, "newSensorApplyFragment")
            }
            StartupViewModel.StartupUiState.NewSensorScanState -> {
                tridentMainViewModel.settleUiAtPostWelcome()
                AppNavigation.navigateToNorreNix(navController, "newSensorScanFragment")
            }
            StartupViewModel.StartupUiState.NewSensorWarmupState -> {
                tridentMainViewModel.settleUiAtPostWelcome()
                AppNavigation.navigateToNorreNix(navController, "newSensorWarmupFragment")
            }
            null -> {
            }
        }
    }

    override fun allowDefaultNavigationDrawerLockBehavior(): Boolean {
        // Default drawer locking is allowed only once startup is no longer pending.
        return !startupViewModel.isStartupPending
    }

    /**
     * When startup is still pending on attach, any observers this fragment registered with itself
     * as owner are removed. The state is then reset and the resulting value handled directly,
     * before any view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (startupViewModel.isStartupPending) {
            // drop stale observers, reset and replay the current state
            if (startupViewModel.startupUiState.hasObservers()) {
                startupViewModel.startupUiState.removeObservers(this)
            }
            startupViewModel.resetState()
            onStartupUiState(startupViewModel.startupUiState.value)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container here, because the fragment manager adds the returned root
        // itself.
        binding = StartupWelcomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Lets the next view rebuild the pager, link, button and page callback on its first
        // tour-content state.
        isShowWelcomeCreated = false
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // receives the current value once the view is started.
        startupViewModel.startupUiState.observe(viewLifecycleOwner, startupUiFlowObserver)
        // processStage is skipped only when startup is both pending and settled; in every other
        // combination it runs. resumeStartup always runs afterwards.
        if (!startupViewModel.isStartupPending || !startupViewModel.isUiSettled) {
            startupViewModel.processStage()
        }
        startupViewModel.resumeStartup()
    }

    /**
     * Makes its view visible when the animator starts, then detaches itself so later starts of the
     * same animator no longer touch visibility. The other callbacks are intentionally empty.
     */
    class InvisibleViewRevealer(private val invisibleView: View) : Animator.AnimatorListener {

        override fun onAnimationRepeat(animation: Animator) {
            // Do nothing
        }

        override fun onAnimationEnd(animation: Animator) {
            // Do nothing
        }

        override fun onAnimationCancel(animation: Animator) {
            // Do nothing
        }

        override fun onAnimationStart(animation: Animator) {
            invisibleView.visibility = View.VISIBLE
            animation.removeListener(this)
        }
    }
}
