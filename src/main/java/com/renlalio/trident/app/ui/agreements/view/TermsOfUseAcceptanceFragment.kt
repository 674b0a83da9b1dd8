/*
 * Shows the terms-of-use document in a web view and turns the user's accept or decline into calls
 * on a view model shared across the agreements navigation graph, then turns that view model's
 * events into navigation. Both view models are scoped to navigation back stack entries, so their
 * state lives as long as those graphs stay on the back stack rather than as long as this screen.
 * On view creation the UI is built and the HTML path is taken from the view model or fetched on
 * the IO dispatcher. After that, termsOfUseEvent is observed before the view model is marked in
 * progress. Accepting needs the acceptance checkbox, which appears only once the document is
 * scrolled to its end, or the confirmation dialog. When terms were already agreed, a finished page
 * load shows an update dialog, or sets a flag on TridentMainActivityManager instead while alarms
 * are unavailable under Do Not Disturb.
 */
package com.renlalio.trident.app.ui.agreements.view

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import androidx.activity.addCallback
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.navigateToDirections
import com.renlalio.trident.app.util.popBackStackInclusive
import com.freestylelibre3.app.de.R
import app.ui.binding.AgreementAcceptanceBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * A Fragment that handles the user's Terms of Use acceptance.
 */
class TermsOfUseAcceptanceFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener,
    AbbottWebView.WebViewListener {

    /**
     * Lazy so the nav controller is looked up only on first use, after the fragment sits in a
     * NavHost; getBackStackEntry throws if the agreements graph is not on the back stack at that
     * moment.
     */
    private val agreementsGraphEntry: NavBackStackEntry by lazy {
        findNavController().getBackStackEntry(R.id.agreements_graph)
    }

    private val startupGraphEntry: NavBackStackEntry by lazy {
        findNavController().getBackStackEntry(R.id.nav_graph)
    }

    /**
     * Stored in the agreements graph's ViewModelStore, so every screen that resolves it through
     * that entry shares one instance, and it is cleared when the graph is popped, as the
     * TermsOfUseRefresh branch does.
     */
    private val agreementsViewModel: AgreementsViewModel by createViewModelLazy(
        viewModelClass = AgreementsViewModel::class,
        storeProducer = { agreementsGraphEntry.viewModelStore },
        extrasProducer = { agreementsGraphEntry.defaultViewModelCreationExtras },
        factoryProducer = { agreementsGraphEntry.defaultViewModelProviderFactory },
    )

    /**
     * Scoped to the top-level nav_graph entry; here it is only asked for the start destination
     * when the TermsOfUseSensorResults event arrives.
     */
    private val startupViewModel: StartupViewModel by createViewModelLazy(
        viewModelClass = StartupViewModel::class,
        storeProducer = { startupGraphEntry.viewModelStore },
        extrasProducer = { startupGraphEntry.defaultViewModelCreationExtras },
        factoryProducer = { startupGraphEntry.defaultViewModelProviderFactory },
    )

    /**
     * Assigned in onCreateView; the web view callbacks and the loading coroutine read it, so they
     * must not run before the view exists.
     */
    private lateinit var binding: AgreementAcceptanceBinding

    /**
     * Scroll offset at which the end of the document was last reached; the scroll listener hides
     * the acceptance box only once the user scrolls above it.
     */
    private var maxScrollY = 0

    private val TAG: String = TermsOfUseAcceptanceFragment::class.java.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as lifecycle owner, so the callback is removed when the
        // fragment is destroyed; while present it takes every system back press, even in cases
        // where processBackPressed does nothing.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        binding = AgreementAcceptanceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDownloadRequested(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        contentLength: Long,
        mimeType: String?,
        extra: String?,
    ) {
        // no downloads to process
    }

    /**
     * Returns false for every external page request and does nothing else.
     */
    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean {
        return false
    }

    /**
     * Disables Accept after a load error, so a document that did not load cannot be accepted;
     * getTermsOfUseAgreement enables it only when it has a path.
     */
    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        binding.loadingProgressBar.hide()
        binding.btnAccept.isEnabled = false
    }

    /**
     * Can run on every finished load; showTermsOfUseDialog checks its tag, so repeated loads do
     * not stack dialogs.
     */
    override fun onPageFinished(webView: WebView, url: String?) {
        binding.loadingProgressBar.hide()

        if (agreementsViewModel.isTermsOfUseNavigationAgreed) {
            showTermsOfUseDialog()
        }
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    /**
     * Only the spinner is updated; the SSL handler is left untouched here.
     */
    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, e: SslError?) {
        binding.loadingProgressBar.hide()
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    /**
     * initialize the Fragment
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeUi()

        // Observing with the view lifecycle drops the observer when the view is destroyed, so a
        // recreated view registers it once more without duplicates.
        agreementsViewModel.termsOfUseEvent.observe(viewLifecycleOwner, termOfUseObserver)
        // Called after the observer is registered, so the event that this call leads to is handled
        // by handleTermsOfUseState.
        agreementsViewModel.setTermsOfUseInProgress()
    }

    /**
     * Binding to viewModel state so updates can be made when the viewModel TermsOfUse state changes.
     */
    private val termOfUseObserver = Observer<AgreementsViewModel.TermsOfUseEvent> {
        // Kept as one Observer instance in a property, so every view recreation registers the same
        // object.
        handleTermsOfUseState(it)
    }

    /**
     * Setup the toolbar.
     */
    private fun setupToolbar() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.termsOfUseTitle,
            R.drawable.ic_arrow_start_black,
        )
    }

    /**
     * Update the UI to the applicable ui state.
     *
     * @param state - TermsOfUseEvent to apply.
     */
    private fun handleTermsOfUseState(state: AgreementsViewModel.TermsOfUseEvent) {
        // Each event leads to exactly one navigation call or to toolbar setup; none of the
        // branches touches the web view.
        when (state) {
            AgreementsViewModel.TermsOfUseEvent.TermsOfUseCountryConfirmation ->
                AppNavigation.navigateToAccountGraph(
                    navController,
                    "CONFIRM_COUNTRY_FRAGMENT",
                )
            AgreementsViewModel.TermsOfUseEvent.TermsOfUsePhoneWarnings ->
                navController.navigateToAction(
                    R.id.action_TermsOfUseAcceptanceFragment_To_PhoneWarningsAcceptanceFragment,
                )
            AgreementsViewModel.TermsOfUseEvent.TermsOfUsePrivacyRequired ->
                navController.navigateToDirections(
                    TermsOfUseAcceptanceFragmentDirections.toPrivacyNoticeAcceptanceDirections(),
                )
            AgreementsViewModel.TermsOfUseEvent.TermsOfUseCreateAccount ->
                navController.navigateToDirections(
                    TermsOfUseAcceptanceFragmentDirections.toCreateAnAccountDirections(),
                )
            AgreementsViewModel.TermsOfUseEvent.TermsOfUseHipaaRequired ->
                navController.navigateToDirections(
                    TermsOfUseAcceptanceFragmentDirections.toHipaaAcceptanceDirections(),
                )
            AgreementsViewModel.TermsOfUseEvent.TermsOfUseResearchRequired ->
                navController.navigateToDirections(
                    TermsOfUseAcceptanceFragmentDirections.toResearchAcceptanceDirections(),
                )
            // The pop-up-to options remove the whole agreements graph, but only the norreNix
            // branch passes them; the home branch uses navigateToHomeWithOptions without them.
            AgreementsViewModel.TermsOfUseEvent.TermsOfUseSensorResults -> {
                val navOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.agreements_graph, true)
                    .build()

                val destination = startupViewModel.resolveStartFragment()
                // Any destination other than "HOME_FRAGMENT" is passed on as the
                // norreNixDestination argument.
                if(destination == "HOME_FRAGMENT") {
                    AppNavigation.navigateToHomeWithOptions(
                        navController,
                    )
                } else {
                    // For example, if resolveStartFragment returns "A", the bundle carries
                    // norreNixDestination = "A"; the string "HOME_FRAGMENT" never reaches this
                    // bundle.
                    val bundle = Bundle().apply {
                        putString("norreNixDestination", destination)
                    }
                    AppNavigation.navigateToNorreNixWithOptions(
                        navController,
                        bundle,
                        navOptions
                    )
                }
            }
            AgreementsViewModel.TermsOfUseEvent.TermsOfUseDone -> {
                // The drawer username is refreshed before leaving for newSensorApplyFragment in
                // the norreNix graph.
                tridentMainViewModel.updateDrawerUsername()
                AppNavigation.navigateToNorreNix(
                    navController,
                    "newSensorApplyFragment",
                )
            }
            AgreementsViewModel.TermsOfUseEvent.TermsOfUseSignIn ->
                AppNavigation.navigateToAccountGraph(
                    navController,
                    "LOGIN_FRAGMENT",
                )
            AgreementsViewModel.TermsOfUseEvent.TermsOfUseReset ->
                AppNavigation.navigateToUnitOfMeasurement(navController)
            AgreementsViewModel.TermsOfUseEvent.TermsOfUseRefresh -> {
                // Pops the agreements graph together with its own entry, which also clears
                // agreementsViewModel's store.
                navController.popBackStackInclusive(R.id.agreements_graph, true)
            }
            AgreementsViewModel.TermsOfUseEvent.TermsOfUseLanding ->
                AppNavigation.navigateToNavGraph(navController)
            AgreementsViewModel.TermsOfUseEvent.TermsOfUseCleared ->
                setupToolbar()
        }
    }

    /**
     * Notify viewModel that the user accepted the terms of use.
     */
    private fun acceptTermsOfUse() {
        agreementsViewModel.acceptTermsOfUse()
    }

    /**
     * Initializes the UI Components.
     */
    private fun initializeUi() {
        // In terms-of-use navigation only the title text is set, and no back arrow or click
        // listener is added; otherwise setupToolbar adds both with this fragment as listener.
        if (agreementsViewModel.isTermsOfUseNavigation) {
            binding.toolbar.pageTitle.text = getString(R.string.termsOfUseTitle)
        } else {
            setupToolbar()
        }

        configureWebView()

        // The Decline button is routed to onAcceptClick, which holds the decline handling.
        binding.btnDecline.setOnClickListener {
            onAcceptClick(it)
        }

        // Accept goes through ViewUtils' debounced listener and is checked against the acceptance
        // checkbox in onAcceptChecked.
        ViewUtils.setOnDebouncedClickListener(binding.btnAccept) {
            onAcceptChecked()
        }

        // The language passed to the agreement service comes from a string resource, so it follows
        // the app's resource localization, not Locale.getDefault.
        val locale = getString(R.string.appLocale)
        getTermsOfUseAgreement(locale, binding.webview)

        binding.bottomAcceptanceBox.text =
            resources.getString(R.string.termsOfUseAcceptanceStatement)
    }

    /**
     * Three cases: outside terms-of-use navigation the view model handles back; inside it with
     * terms agreed, the sign-out dialog appears; inside it without agreement, the press is
     * consumed and nothing happens.
     */
    private fun processBackPressed() {
        if (!agreementsViewModel.isTermsOfUseNavigation) {
            agreementsViewModel.backFromTermsOfUse()
        } else if (agreementsViewModel.isTermsOfUseNavigationAgreed) {
            showSignOutDialog()
        }
    }

    /**
     * Loads the Terms of Use agreement document HTML file.
     * @param language The locale of the agreement to load.
     * @param webView The WebView the content is to be loaded into.
     */
    private fun getTermsOfUseAgreement(language: String, webView: WebView) {
        lifecycleScope.launch {
            // A path already held by the view model skips the network fetch and the spinner
            // entirely.
            var htmlPath = agreementsViewModel.termsOfUseAgreementInfo?.htmlPath
            if (htmlPath == null) {
                binding.loadingProgressBar.show()
                htmlPath = withContext(Dispatchers.IO) {
                    try {
                        // Runs on the IO dispatcher and returns the cached file's path; any
                        // exception is logged and becomes null, which leaves Accept disabled
                        // below.
                        serviceDirectory.labelingService.getLatestAgreementAndCacheIt(
                            language,
                            "terms_of_use",
                        ).htmlPath
                    } catch (e: Exception) {
                        Logger.error(TAG, "Failed to retrieve latest agreement", e)
                        null
                    }
                }
                binding.loadingProgressBar.hide()
            }

            if (htmlPath != null) {
                binding.btnAccept.isEnabled = true
                // The local path is turned into a file URL, which is why file access is enabled in
                // configureWebView.
                webView.loadUrl("file:///${htmlPath}")
            } else {
                binding.btnAccept.isEnabled = false
            }
        }
    }

    /**
     * Handles the Decline button. When the user has already agreed to the terms of use, a sign-out
     * dialog is shown instead.
     */
    private fun onAcceptClick(view: View) {
        // Once terms were agreed, declining means signing out, so the same dialog as the agreed
        // back press is shown.
        if (agreementsViewModel.isTermsOfUseNavigationAgreed) {
            showSignOutDialog()
        } else {
            // When sign-in is optional, the main view model is updated before the decline is reported.
            if (agreementsViewModel.isSignInOptional) {
                // Runs before declineTermsOfUse, so the main view model is updated before the
                // decline event is emitted.
                tridentMainViewModel.isAccountless()
            }

            agreementsViewModel.declineTermsOfUse()
        }
    }

    /**
     * Notify viewModel that the user has clicked the Accept button.
     */
    private fun onAcceptChecked() {
        // A checked bottom checkbox accepts at once; otherwise the dialog asks again with its own
        // checkbox, which is not synced to the bottom one.
        if (binding.bottomAcceptanceBox.isChecked) {
            acceptTermsOfUse()
        } else {
            showAcceptDialog()
        }
    }

    /**
     * Configure the WebView
     */
    private fun configureWebView() {
        // INVISIBLE keeps the bar's layout space until onPageStarted shows it.
        binding.loadingProgressBar.visibility = View.INVISIBLE

        val webView = binding.webview
        val webSettings = webView.settings
        webFontSize(webSettings)

        webView.setListener(this, this)
        webView.setGeolocationEnabled(false)
        webView.setMixedContentAllowed(true)
        webView.setCookiesEnabled(true)
        webView.setThirdPartyCookiesEnabled(true)
        // JavaScript stays off; the listener and cookie flags above are set through the web view
        // widget's own methods.
        webView.settings.javaScriptEnabled = false
        webView.settings.allowFileAccess = true
        webView.settings.setAllowFileAccessFromFileURLs(true)
        webView.settings.setAllowContentAccess(true)
        webView.settings.setAllowUniversalAccessFromFileURLs(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false

        // Show the acceptance box once the end of the document is reached, hide it again when scrolling back up
        webView.setOnScrollChangeListener { view, _, scrollY, _, _ ->
            val webViewAtBottom = !(view as WebView).canScrollVertically(1)

            if (webViewAtBottom) {
                binding.bottomAcceptanceBoxContainer.visibility = View.VISIBLE
                maxScrollY = scrollY
            } else if (scrollY < maxScrollY) {
                binding.bottomAcceptanceBoxContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Shows an alert dialog requiring the user to accept the terms of use before continuing.
     */
    private fun showAcceptDialog() {
        val dialog = ViewUtils.showDialog(requireContext()) {
            setView(R.layout.view_agreement_checkbox)
            setPositiveButton(getString(R.string.accept).uppercase(Locale.getDefault())) { dialog, _ ->
                acceptTermsOfUse()
                dialog.dismiss()
            }
            setNegativeButton(getString(R.string.cancel).uppercase(Locale.getDefault())) { dialog, _ ->
                dialog.dismiss()
            }
        }
        // android.R.id.button1 is the AlertDialog positive button; it is looked up after
        // showDialog returns, when the dialog views exist.
        val acceptButton: Button? = dialog.findViewById(android.R.id.button1)
        val checkBox: CheckBox? = dialog.findViewById(R.id.checkBox)
        checkBox?.text = resources.getString(R.string.termsOfUseAcceptanceStatement)
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            acceptButton?.isEnabled = isChecked
        }
        // Accept starts enabled only if the dialog checkbox is already checked, and then follows
        // every change of that checkbox.
        acceptButton?.isEnabled = checkBox!!.isChecked
    }

    /**
     * Display the Signout prompt dialog
     */
    private fun showSignOutDialog() {
        // Signing out ends with declineTermsOfUse, the same path the Decline button takes when
        // terms were not yet agreed.
        ViewUtils.showDialog(requireContext()) {
            setTitle(getString(R.string.signOut))
            setMessage(getString(R.string.agreementUpdateSignoutExplanation))
            setNegativeButton(
                getString(R.string.cancel_UPPERCASE).uppercase(Locale.getDefault()),
            ) { dialog, _ -> dialog.dismiss() }
            setPositiveButton(
                getString(R.string.signOut_UPPERCASE).uppercase(Locale.getDefault()),
            ) { dialog, _ ->
                if (agreementsViewModel.isSignInOptional) {
                    tridentMainViewModel.isAccountless()
                }

                dialog.dismiss()
                agreementsViewModel.declineTermsOfUse()
            }
        }
    }

    /**
     * display the terms of use dialog.
     */
    private fun showTermsOfUseDialog() {
        // While alarms are unavailable under Do Not Disturb, the dialog is deferred by setting the
        // shared flag; otherwise the flag is cleared and the dialog is shown.
        if(!NotificationUtils.isAlarmsUnavailableDnd()) {
            if (TridentMainActivityManager.alarmsUnavailableTermsOfUseUpdate == true) {
                TridentMainActivityManager.alarmsUnavailableTermsOfUseUpdate = false
            }
            // The tag check stops a second dialog when onPageFinished repeats, and also after
            // recreation, when the child fragment manager has already restored the dialog.
            if (childFragmentManager.findFragmentByTag(TERMS_OF_USE_DIALOG_TAG) == null) {
                val fragment: DialogFragment = TermsOfUseDialog()
                childFragmentManager.beginTransaction()
                    .add(fragment, TERMS_OF_USE_DIALOG_TAG)
                    .commit()
            }
        } else {
            TridentMainActivityManager.alarmsUnavailableTermsOfUseUpdate = true
        }
    }

    /**
     * Dialog UI Component for displaying after the Terms of Use Agreement is updated. It takes no
     * arguments, so the fragment manager can recreate it, and reaches the view model through the
     * fragment that adds it.
     */
    class TermsOfUseDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The positive button emits TermsOfUseReset, which handleTermsOfUseState turns into
            // navigation to the unit-of-measurement screen; the cast holds only because the dialog
            // is added through this fragment's childFragmentManager.
            return AlertDialog.Builder(activity)
                .setTitle(getString(R.string.termsOfUseTitle))
                .setMessage(getString(R.string.agreementUpdateReviewTou))
                .setPositiveButton(getString(R.string.ok).uppercase(Locale.getDefault())) { dialog, _ ->
                    (requireParentFragment() as TermsOfUseAcceptanceFragment).agreementsViewModel.emitTermsOfUseReset()
                    dialog.dismiss()
                }
                .create()
        }
    }

    companion object {
        /**
         * Lets showTermsOfUseDialog find an already added dialog through the child fragment
         * manager.
         */
        private const val TERMS_OF_USE_DIALOG_TAG: String = "TERMS_OF_USE_DIALOG_TAG"
    }
}
