/*
 * Shows the HIPAA agreement as a local HTML file inside a WebView, under a toolbar with a back
 * arrow and a progress bar. Once the view exists, the WebView is configured, then a coroutine
 * looks for a cached agreement path on the IO dispatcher and, if there is none, fetches the latest
 * agreement for the app's locale. The WebView listener callbacks show or hide the progress bar and
 * record in pageLoadSuccess whether the page loaded. Both the system back press and the toolbar
 * arrow run one routine, which steps back through the WebView history before popping the
 * navigation stack.
 */
package com.renlalio.trident.app.ui.help.view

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
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.popBackStackLogged
import com.freestylelibre3.app.de.R
import app.ui.binding.HipaaAuthorizationBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements both listener interfaces so that configureWebView can register this fragment for
 * toolbar clicks and page events.
 */
class HIPAAAuthorizationFragment :
    AbbottBaseFragment(),
    AppToolbar.NavigationClickListener,
    AbbottWebView.WebViewListener {

    private val TAG = HIPAAAuthorizationFragment::class.java.name

    private lateinit var binding: HipaaAuthorizationBinding

    /**
     * Becomes true when a page finishes loading, and false after a load error, an SSL error, or
     * when no agreement path could be found.
     */
    private var pageLoadSuccess: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback uses this fragment as its lifecycle owner, so it intercepts back presses
        // only while the fragment is started and is removed when the fragment is destroyed.
        val provideResources = requireActivity().onBackPressedDispatcher
        provideResources
            .addCallback(this) { dispatchWebBackPressed() }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = HipaaAuthorizationBinding.inflate(inflater, container, false)

        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.hipaa,
            R.drawable.ic_arrow_back
        )

        // Runs before loading so the listener and file-access settings are already in place when
        // loadUrl is called.
        configureWebView()

        // The locale comes from a string resource, so it follows the device's resource
        // configuration.
        val locale = getString(R.string.appLocale)

        loadHipaaAgreement(locale)
    }

    private fun loadHipaaAgreement(locale: String) {
        // Tied to the fragment's lifecycle, so the lookup is cancelled if the fragment is
        // destroyed.
        lifecycleScope.launch {
            binding.loadingProgressBar.show()

            // Prefer the cached agreement; fall back to fetching the latest one
            val hipaaPath = withContext(Dispatchers.IO) {
                resolveAgreementRepository().getCachedHipaaPath()
                    ?: loadLatestAgreementPath(locale)
            }

            binding.loadingProgressBar.hide()

            if (hipaaPath != null) {

                // The path is turned into a file URL, and loading it depends on allowFileAccess
                // being enabled in configureWebView.
                binding.webview.loadUrl("file:///$hipaaPath")
            } else {
                pageLoadSuccess = false
            }
        }
    }

    private fun resolveAgreementRepository(): AgreementsManager {
        return Bootstrapper.agreementsManager
    }

    /**
     * Any exception is logged and turned into null, so the caller handles a failed fetch the same
     * way as a missing agreement.
     */
    private suspend fun loadLatestAgreementPath(locale: String): String? {
        return try {
            val labelingService = serviceDirectory
                .labelingService

            labelingService
                .getLatestAgreementAndCacheIt(locale, "hipaa")
                .htmlPath
        } catch (e: Exception) {
            Logger.error(TAG, "Failed to retrieve latest agreement", e)
            null
        }
    }

    private fun configureWebView() {
        // Starts out invisible, and loadHipaaAgreement shows it while the path is being resolved.
        binding.loadingProgressBar.visibility = View.INVISIBLE
        binding.webview.settings.defaultFontSize = 10
        binding.webview.setListener(this, this)
        binding.webview.setGeolocationEnabled(false)
        binding.webview.setMixedContentAllowed(true)
        binding.webview.setCookiesEnabled(true)
        binding.webview.setThirdPartyCookiesEnabled(true)
        // File access is allowed so the local agreement can load, while file URLs are still kept
        // from reaching other origins.
        binding.webview.settings.allowFileAccess = true
        binding.webview.settings.allowFileAccessFromFileURLs = false
        binding.webview.settings.allowContentAccess = true
        binding.webview.settings.allowUniversalAccessFromFileURLs = false

        binding.webview.settings.builtInZoomControls = true
        binding.webview.settings.displayZoomControls = false
    }

    override fun onNavigationClick() {
        dispatchWebBackPressed()
    }

    /**
     * Marks the load as successful and stops the spinner started in onPageStarted.
     */
    override fun onPageFinished(webView: WebView, url: String?) {

        binding.loadingProgressBar.hide()
        this.pageLoadSuccess = true
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {

        binding.loadingProgressBar.show()
    }

    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        binding.loadingProgressBar.hide()
        this.pageLoadSuccess = false
    }

    override fun onDownloadRequested(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        contentLength: Long,
        mimeType: String?,
        extra: String?
    ) {
    }

    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean {
        return false
    }

    /**
     * Treated like a page error: the spinner stops and the load counts as failed.
     */
    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        binding.loadingProgressBar.hide()
        this.pageLoadSuccess = false
    }

    /**
     * Handles back navigation when the custom back press callback is invoked.
     * Lets the WebView handle the back navigation first;
     * if it doesn't, pops the back stack using the navigation controller.
     */
    private fun dispatchWebBackPressed() {
        // Pops the fragment only when the WebView has no earlier page to return to.
        if (!binding.webview.goBackIfPossible()) {
            navController.popBackStackLogged()
        }
    }
}
