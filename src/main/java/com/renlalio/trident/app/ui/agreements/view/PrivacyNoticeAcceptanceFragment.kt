/*
 * Shows the privacy notice in a WebView and turns the user's choices into navigation. The notice's
 * local HTML path comes from the AgreementsViewModel cache, or else from the labeling service on
 * an IO thread. Accept stays disabled unless a path is found and the page loads without error.
 * Accept, Decline and Back only call the view model, which answers through privacyNoticeEvent, and
 * handlePrivacyNoticeState maps each event to a destination. Both view models are scoped to
 * navigation-graph back-stack entries, so they outlive this fragment and are shared with the other
 * screens of those graphs.
 */
package com.renlalio.trident.app.ui.agreements.view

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
import androidx.activity.addCallback
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel.PrivacyNoticeEvent
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.navigateToDirections
import com.renlalio.trident.app.util.popBackStackInclusive
import com.freestylelibre3.app.de.R
import app.ui.binding.AgreementAcceptanceBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The privacy notice: shows the document from the labeling service and reports the user's
 * acceptance or decline to the agreements view model, which picks the next screen.
 */
class PrivacyNoticeAcceptanceFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener,
    AbbottWebView.WebViewListener {

    /**
     * getBackStackEntry throws IllegalArgumentException if agreements_graph is not on the back
     * stack, so this fragment must be shown inside that graph. The entry is resolved on first use.
     */
    private val agreementsGraphEntry: NavBackStackEntry by lazy {
        findNavController().getBackStackEntry(R.id.agreements_graph)
    }

    /**
     * The same rule holds for nav_graph. StartupViewModel is read only to pick the start screen
     * after sensor results.
     */
    private val startupGraphEntry: NavBackStackEntry by lazy {
        findNavController().getBackStackEntry(R.id.nav_graph)
    }

    /**
     * Store, extras and factory all come from the graph entry, so every fragment of
     * agreements_graph gets this same instance.
     */
    private val agreementsViewModel: AgreementsViewModel by createViewModelLazy(
        viewModelClass = AgreementsViewModel::class,
        storeProducer = { agreementsGraphEntry.viewModelStore },
        extrasProducer = { agreementsGraphEntry.defaultViewModelCreationExtras },
        factoryProducer = { agreementsGraphEntry.defaultViewModelProviderFactory },
    )

    private val startupViewModel: StartupViewModel by createViewModelLazy(
        viewModelClass = StartupViewModel::class,
        storeProducer = { startupGraphEntry.viewModelStore },
        extrasProducer = { startupGraphEntry.defaultViewModelCreationExtras },
        factoryProducer = { startupGraphEntry.defaultViewModelProviderFactory },
    )

    private lateinit var binding: AgreementAcceptanceBinding

    private val TAG: String = PrivacyNoticeAcceptanceFragment::class.java.name

    private val privacyNoticeObserver = Observer<PrivacyNoticeEvent> { handlePrivacyNoticeState(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to this fragment's lifecycle, the callback intercepts Back only while the fragment
        // is started and is removed when it is destroyed. It replaces the default pop, so Back
        // does nothing unless the view model allows it.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AgreementAcceptanceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Observing with the view lifecycle removes the observer when the view is destroyed. A
        // LiveData also delivers its current value to a new observer once the view is started.
        agreementsViewModel.privacyNoticeEvent.observe(viewLifecycleOwner, privacyNoticeObserver)
        agreementsViewModel.resetPrivacyNoticeState()
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    private fun processBackPressed() {
        // Both the toolbar arrow and system Back come through here, and the view model decides
        // which event follows.
        if (agreementsViewModel.isPrivacyNoticeBackAllowed) {
            agreementsViewModel.backFromPrivacyNotice()
        }
    }

    private fun setupToolbar() {
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.privacyNoticeTitle, R.drawable.ic_arrow_start_black)
    }

    private fun initializeUi() {
        setupToolbar()
        configureWebView()
        binding.btnDecline.setOnClickListener { agreementsViewModel.declinePrivacyNotice() }
        ViewUtils.setOnDebouncedClickListener(binding.btnAccept) { agreementsViewModel.acceptPrivacyNotice() }
        getPrivacyNoticeAgreement(getString(R.string.appLocale), binding.webview)
    }

    private fun configureWebView() {
        // INVISIBLE rather than GONE keeps the bar's layout space, so showing it later does not
        // shift the page.
        binding.loadingProgressBar.visibility = View.INVISIBLE
        val webView = binding.webview
        webFontSize(webView.settings)
        webView.setListener(this, this)
        webView.setGeolocationEnabled(false)
        webView.settings.javaScriptEnabled = false
        webView.settings.allowFileAccess = true
    }

    private fun getPrivacyNoticeAgreement(language: String, webView: WebView) {
        // Runs on the main thread in the fragment's lifecycle scope and is cancelled when the
        // fragment is destroyed. Only the fetch moves to the IO dispatcher.
        lifecycleScope.launch {
            // A path already cached in the view model skips the labeling-service call and the
            // spinner.
            var htmlPath = agreementsViewModel.privacyNoticeAgreementInfo?.htmlPath
            if (htmlPath == null) {
                binding.loadingProgressBar.show()
                htmlPath = withContext(Dispatchers.IO) {
                    try {
                        // Asks for the latest notice under the "privacy_notice" key in the given
                        // language. The result's htmlPath is not written back to the view model
                        // here.
                        serviceDirectory.labelingService.getLatestAgreementAndCacheIt(language, "privacy_notice").htmlPath
                    } catch (e: Exception) {
                        // Any failure is logged and becomes null, which leaves Accept disabled and
                        // nothing loaded.
                        Logger.error(TAG, "Failed to retrieve latest agreement", e)
                        null
                    }
                }
                binding.loadingProgressBar.hide()
            }
            // Accept is enabled only when a path exists; onPageError can still disable it later.
            binding.btnAccept.isEnabled = htmlPath != null
            if (htmlPath != null) webView.loadUrl("file:///${htmlPath}")
        }
    }

    private fun handlePrivacyNoticeState(state: PrivacyNoticeEvent) {
        val navController = navController
        when (state) {
            PrivacyNoticeEvent.PrivacyNoticeCreateAccount ->
                navController.navigateToAction(R.id.createAnAccountFragment)
            PrivacyNoticeEvent.PrivacyNoticeAccountCreated ->
                AppNavigation.navigateToAccountGraph(navController, "CREATE_NEW_ACCOUNT_FRAGMENT")
            PrivacyNoticeEvent.PrivacyNoticeBackToSignIn, PrivacyNoticeEvent.PrivacyNoticeSkipped ->
                AppNavigation.navigateToAccountGraph(navController, "LOGIN_FRAGMENT")
            PrivacyNoticeEvent.PrivacyNoticeHipaaRequired ->
                navController.navigateToDirections(PrivacyNoticeAcceptanceFragmentDirections.toHipaaAcceptanceDirections())
            PrivacyNoticeEvent.PrivacyNoticeResearch ->
                navController.navigateToDirections(PrivacyNoticeAcceptanceFragmentDirections.toResearchAcceptanceDirections())
            PrivacyNoticeEvent.PrivacyNoticePhoneWarnings ->
                navController.navigateToDirections(PrivacyNoticeAcceptanceFragmentDirections.toPhoneWarningsAcceptanceDirections())
            PrivacyNoticeEvent.PrivacyNoticeTermsOfUse ->
                AppNavigation.navigateToAgreementsGraph(navController, "termsOfUseAcceptanceFragment")
            PrivacyNoticeEvent.PrivacyNoticeSensorResults -> {
                // resolveStartFragment returns a destination name. Only "HOME_FRAGMENT" goes home;
                // any other name is passed to the NorreNix graph as the norreNixDestination
                // argument.
                val destination = startupViewModel.resolveStartFragment()
                if (destination == "HOME_FRAGMENT") {
                    AppNavigation.navigateToHomeWithOptions(navController)
                } else {
                    AppNavigation.navigateToNorreNixWithOptions(
                        navController,
                        Bundle().apply { putString("norreNixDestination", destination) },
                        NavOptions.Builder().setPopUpTo(R.id.agreements_graph, true).build()
                    )
                }
            }
            PrivacyNoticeEvent.PrivacyNoticeDone -> {
                // Refreshes the drawer's user name before going on to newSensorApplyFragment.
                tridentMainViewModel.updateDrawerUsername()
                AppNavigation.navigateToNorreNix(navController, "newSensorApplyFragment")
            }
            PrivacyNoticeEvent.PrivacyNoticeSettings, PrivacyNoticeEvent.PrivacyNoticeRefresh ->
                navController.popBackStackInclusive(R.id.agreements_graph, true)
            PrivacyNoticeEvent.PrivacyNoticeLanding, PrivacyNoticeEvent.PrivacyNoticeLoggedOut ->
                AppNavigation.navigateToNavGraph(navController)
            PrivacyNoticeEvent.PrivacyNoticeReset ->
                AppNavigation.navigateToUnitOfMeasurement(navController)
            // Re-applies the title and back icon without navigating.
            PrivacyNoticeEvent.PrivacyNoticeCleared -> setupToolbar()
        }
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    override fun onPageFinished(webView: WebView, url: String?) {
        binding.loadingProgressBar.hide()
    }

    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        binding.loadingProgressBar.hide()
        // A failed load disables Accept, so a notice that did not display cannot be accepted.
        binding.btnAccept.isEnabled = false
    }

    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        binding.loadingProgressBar.hide()
    }

    override fun onDownloadRequested(url: String?, userAgent: String?, contentDisposition: String?, contentLength: Long, mimeType: String?, extra: String?) {
    }

    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean = false
}
