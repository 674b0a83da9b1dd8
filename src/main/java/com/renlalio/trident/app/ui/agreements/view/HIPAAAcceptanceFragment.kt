/*
 * Shows an agreement document in a web view and collects a yes or no answer before the user can
 * submit it. Once the view exists, the fragment observes the agreements view model's events and
 * calls sendHipaaInfo; a HipaaSubmitted event restores the saved answer and loads the cached
 * agreement file, while the other events navigate elsewhere. The accept button is gated by two
 * pieces of state: a checked radio answer and pageLoadSuccess, which the web view callbacks and
 * the fetch failure path set. Both toolbar and system back presses go to the view model.
 */
package com.renlalio.trident.app.ui.agreements.view

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels

import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.agreements.data.HipaaAgreement
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel
import com.renlalio.trident.app.ui.libreview.viewModel.LibreUpdateConsentViewModel
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.navigateToDirections
import com.freestylelibre3.app.de.R
import app.ui.binding.HipaaAcceptanceBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HIPAAAcceptanceFragment : AbbottBaseFragment(),
    AbbottWebView.WebViewListener, AppToolbar.NavigationClickListener {
    private lateinit var binding: HipaaAcceptanceBinding
    /**
     * Stays false until onPageFinished runs, and is reset to false by every load failure, so an
     * answer alone never enables the accept button.
     */
    private var pageLoadSuccess = false
    private val TAG = HIPAAAcceptanceFragment::class.java.name

    /**
     * Scoped to the agreements graph, so it is shared with the other screens of that graph; the
     * two view models below are scoped to the whole nav graph.
     */
    private val agreementsViewModel by navGraphViewModels<AgreementsViewModel>(R.id.agreements_graph)
    private val startupViewModel by navGraphViewModels<StartupViewModel>(R.id.nav_graph)

    private val updateConsentViewModel by navGraphViewModels<LibreUpdateConsentViewModel>(R.id.nav_graph)

    /**
     * Held as a field so one observer instance handles every emitted event by passing it to
     * handleHipaaAcceptanceEvent.
     */
    private val hipaaAcceptanceObserver = Observer<AgreementsViewModel.HipaaAcceptanceEvent> { event ->
        handleHipaaAcceptanceEvent(event)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeUi()

        // Bound to viewLifecycleOwner, so events stop arriving once the view is destroyed, even
        // though the fragment itself may live on.
        agreementsViewModel.hipaaAcceptanceEvent.observe(viewLifecycleOwner,
            hipaaAcceptanceObserver
        )
        agreementsViewModel.sendHipaaInfo()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Everything else in this class reads binding, so none of it may run before this
        // assignment.
        binding = HipaaAcceptanceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.hipaa, R.drawable.ic_arrow_start_black)

        initWebView()

        // Starts disabled; only updateAcceptButton turns it back on.
        binding.btnAccept.isEnabled = false
        binding.btnAccept.setOnClickListener {
            acceptHipaaAgreement()
        }
        binding.radioGroupHipaa.setOnCheckedChangeListener { _, _ ->
            updateAcceptButton()
        }
    }

    private fun processBackPressed() {
        agreementsViewModel.navigateHipaaBack()
    }

    private fun acceptHipaaAgreement() {
        // Any state other than the yes button counts as false, but the button is only enabled once
        // some answer is checked, so false here means the other option was chosen.
        val hipaaAccepted = binding.radioGroupHipaa.checkedRadioButtonId == R.id.radioButtonHipaaYes
        if (hipaaAccepted) {
            recordHipaaChoice(true)
        } else {
            recordHipaaChoice(false)
        }

        agreementsViewModel.acceptHipaa(HipaaAgreement(hipaaAccepted))
    }

    /**
     * Both branches log the same analytics key and differ only in user_type. A signed-in user gets
     * an account flag and a consent update keyed "hipaa"; anyone else gets only the local accepted
     * flag.
     */
    private fun recordHipaaChoice(choiceSelected: Boolean) {
        if (agreementsViewModel.isLibreSignedIn) {
                val params = Bundle()
                params.putString("user_type", "returning")
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.MissingLink.ConsentOnboarding.key, params)

            agreementsViewModel.setLibreAccountFlagX(choiceSelected)
            updateConsentViewModel.updateConsentRequest("hipaa")
        } else {
            val params = Bundle()
            params.putString("user_type", "new")
            ServiceDirectory.INSTANCE.analyticsManager.event(
                AnalyticsKeys.MissingLink.ConsentOnboarding.key, params)

            agreementsViewModel.setHipaaAccepted(choiceSelected)
        }
    }

    private fun updateAcceptButton() {
        // RadioGroup reports -1 when nothing is checked. For example, picking an answer before the
        // page loads gives true && false, so the button stays disabled until onPageFinished calls
        // this again.
        val answerSelected = binding.radioGroupHipaa.checkedRadioButtonId != -1
        binding.btnAccept.isEnabled = answerSelected && pageLoadSuccess
    }

    private fun applyHipaaAgreement(agreement: HipaaAgreement) {
        // Only an explicit true preselects yes; any other value leaves the group untouched.
        // Calling check also fires the change listener, which recomputes the button as well.
        if (agreement.hipaaAccepted == true) {
            binding.radioGroupHipaa.check(R.id.radioButtonHipaaYes)
        }

        updateAcceptButton()
    }

    private fun handleHipaaAcceptanceEvent(event: AgreementsViewModel.HipaaAcceptanceEvent) {
        // HipaaSubmitted is the only event that carries data and stays on this screen; every other
        // branch navigates away.
        when (event) {
            AgreementsViewModel.HipaaAcceptanceEvent.TermsOfUseRequested -> {
                AppNavigation.navigateToAgreementsGraph(navController, "termsOfUseAcceptanceFragment")
            }
            AgreementsViewModel.HipaaAcceptanceEvent.AgreementsRequested -> {
                AppNavigation.navigateToAgreementsGraph(navController, "privacyNoticeAcceptanceFragment")
            }
            AgreementsViewModel.HipaaAcceptanceEvent.ResearchRequested -> {
                AppNavigation.navigateToAgreementsGraph(navController, "researchAcceptanceFragment")
            }
            is AgreementsViewModel.HipaaAcceptanceEvent.HipaaSubmitted -> {
                applyHipaaAgreement(event.hipaaInfo)
                // The locale comes from a string resource, so it follows the app's resource
                // configuration and picks which translation of the agreement is fetched.
                val locale = getString(R.string.appLocale)
                getHipaaAgreement(locale, binding.webview)
            }
            AgreementsViewModel.HipaaAcceptanceEvent.PhoneWarningsRequested -> {
                navController.navigateToDirections(HipaaAcceptanceDirections.createPhoneWarningsAction())
            }
            AgreementsViewModel.HipaaAcceptanceEvent.AccountCreateNeeded -> {
                AppNavigation.navigateToCreateAnAccountFromHipaa(navController)
            }
            AgreementsViewModel.HipaaAcceptanceEvent.CreateAccountRequested -> {
               // Popping the agreements graph inclusively removes this screen from the back stack,
               // so backing out of account creation does not return here.
               val navOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.agreements_graph, true)
                    .build()
                // Launch Libre Account creation screen
                val bundle = Bundle()
                bundle.putString("accountGraphDestination", "CREATE_NEW_ACCOUNT_FRAGMENT")
                navController.navigateToAction(R.id.action_Global_To_LibreViewAccountGraph,
                    bundle,
                    navOptions)
            }
            AgreementsViewModel.HipaaAcceptanceEvent.SensorResultsRequested -> {
                val navOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.agreements_graph, true)
                    .build()
                // For the home destination the navOptions built above are not passed; any other
                // destination name is handed over in the bundle together with those options.
                val sensorDestination = startupViewModel.resolveStartFragment()

                if (sensorDestination == "HOME_FRAGMENT")
                    AppNavigation.navigateToHomeWithOptions(navController)
                else {
                    val bundle = Bundle()
                    bundle.putString("norreNixDestination", sensorDestination)
                    AppNavigation.navigateToNorreNixWithOptions(navController,
                        bundle, navOptions
                    )
                }
            }
            AgreementsViewModel.HipaaAcceptanceEvent.SignInRequested -> {
                AppNavigation.navigateToAccountGraph(navController, "LOGIN_FRAGMENT")
            }
        }
    }

    private fun getHipaaAgreement(locale: String, webView: WebView) {
        // Runs in the fragment's lifecycleScope, not the view's, and only the fetch itself runs on
        // the IO dispatcher.
        lifecycleScope.launch {
            binding.loadingProgressBar.show()

            //get the latest agreement and cache it
            val path = withContext(Dispatchers.IO) {
                // Any exception from the fetch is logged and turned into a null path, so a failure
                // reaches the UI as an ordinary null instead of crashing the coroutine.
                try {
                    serviceDirectory.labelingService.getLatestAgreementAndCacheIt(locale,
                        "hipaa").htmlPath

                } catch (e: Exception) {
                    Logger.error(TAG, "Failed to retrieve latest agreement", e)
                    null
                }
            }

            // Hidden on both outcomes; when a path is found, the page callbacks below show and
            // hide the bar again for the actual load.
            binding.loadingProgressBar.hide()

            if(path != null) {
                val agreementUrl = "file:///${path}"
                webView.loadUrl(agreementUrl)
            } else {
                // No page will load, so the button is recomputed here; no page callback would
                // otherwise reach updateAcceptButton for this failure.
                pageLoadSuccess = false
                updateAcceptButton()
            }
        }
    }

    private fun initWebView() {
        // INVISIBLE keeps the bar's layout space, so showing it later does not shift the web view.
        binding.loadingProgressBar.visibility = View.INVISIBLE

        val webView = binding.webview
        // A wide viewport with an initial scale of 1 starts the page zoomed fully out, and
        // textZoom 250 renders the text at 250 percent to keep it readable at that scale.
        webView.settings.useWideViewPort = true
        webView.setInitialScale(1)
        webView.settings.textZoom = 250
        // Routes the page start, finish, error and SSL callbacks below to this fragment.
        webView.setListener(this, this)
        webView.setGeolocationEnabled(false)
        webView.setMixedContentAllowed(true)
        webView.setCookiesEnabled(true)
        webView.setThirdPartyCookiesEnabled(true)
        webView.settings.javaScriptEnabled = false
        // The agreement is opened through a file URL, which needs file access enabled on the web
        // view.
        webView.settings.allowFileAccess = true
        webView.settings.allowFileAccessFromFileURLs = true
        webView.settings.allowContentAccess = true
        webView.settings.allowUniversalAccessFromFileURLs = true
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false

        // Lets the back key walk the web view's own history before the fragment's back handling
        // sees it.
        webView.setOnKeyListener { _, keyCode, event ->
            handleWebViewBackKey(webView, keyCode, event)
        }
    }

    private fun handleWebViewBackKey(
            abbottWebView: AbbottWebView,
            keyCode: Int,
            event: KeyEvent
    ): Boolean {
        // While the web view has history, both the down and the up event are consumed, but goBack
        // runs only on the up event, so one press moves back exactly one page. Without history it
        // returns false and normal back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && abbottWebView.canGoBack()) {
            if (event.action == KeyEvent.ACTION_UP) abbottWebView.goBack()
            return true
        }
        return false
    }

    override fun onPageStarted(urlText: String?, pageIcon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    override fun onPageFinished(webView: WebView, urlText: String?) {
        binding.loadingProgressBar.hide()
        // The only place that sets pageLoadSuccess to true, so the button can be enabled only
        // after a page has finished loading.
        pageLoadSuccess = true
        updateAcceptButton()
    }

    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        // Logged at debug level only; the user sees just a disabled accept button.
        Logger.debug(TAG, "isRedirect: ${request.isRedirect} onPageError: ${error.description}")
        binding.loadingProgressBar.hide()
        pageLoadSuccess = false
        updateAcceptButton()
    }

    /**
     * Returning false leaves every requested URL to the web view's own handling.
     */
    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean {
        return false
    }

    /**
     * Treated like any other load failure: the progress bar is hidden and submission is blocked.
     */
    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Logger.debug(TAG, "onSSLError: ${error?.primaryError}")
        binding.loadingProgressBar.hide()
        pageLoadSuccess = false
        updateAcceptButton()
    }

    override fun onDownloadRequested(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        contentLength: Long,
        mimetype: String?,
        referer: String?
    ) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with the fragment as lifecycle owner, so system back presses go to the view
        // model just as toolbar presses do, while the fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }
}
