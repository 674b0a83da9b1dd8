/*
 * Hosts a web view inside a fragment: onCreateView inflates the binding, then onViewCreated has
 * the subclass set up its toolbar before the web view's settings and listener are applied. Page
 * callbacks from the web view show the loading bar when a page starts and hide it when the page
 * finishes, fails or reports a certificate error. Back presses first try the web history and
 * otherwise pop the navigation stack. Resume, activity results and destroy are forwarded to the
 * web view, so binding must already be inflated when they arrive.
 */
package com.renlalio.trident.app.frameworks.ui.fragments

import android.content.Intent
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
import app.ui.binding.WebViewBinding
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.popBackStackLogged

/**
 * Base class for fragments that host an Abbott Web View.
 */
abstract class WebViewFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener,
    AbbottWebView.WebViewListener {

    private val TAG = this::class.java.name
    /**
     * Assigned in onCreateView; reading it earlier throws, and only this class or subclasses may
     * replace it.
     */
    lateinit var binding: WebViewBinding
        protected set

    protected abstract fun setupToolbar()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = WebViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this fragment as owner keeps the callback active only while the fragment is at
        // least started and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            dispatchWebBackPressed()
        }
    }

    // Goes back inside the web view, or leaves the screen when there is no web history.
    private fun dispatchWebBackPressed() {
        if (!binding.abbottWebView.navigateBack()) {
            navController.popBackStackLogged()
        }
    }

    /**
     * Always returns false here; subclasses override it to give a different answer per request.
     */
    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean {
        return false
    }

    /**
     * Downloads are ignored unless a subclass overrides this.
     */
    override fun onDownloadRequested(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        contentLength: Long,
        mimeType: String?,
        extra1: String?,
    ) {
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    override fun onPageFinished(webView: WebView, url: String?) {
        binding.loadingProgressBar.hide()
    }

    /**
     * Hiding the bar on failure keeps it from spinning after a load that will never finish.
     */
    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        binding.loadingProgressBar.hide()
    }

    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, e: SslError?) {
        binding.loadingProgressBar.hide()
    }

    override fun onActionClick() {
    }

    override fun onNavigationClick() {
        // Toolbar navigation is handed to the base class back handling, not to
        // dispatchWebBackPressed.
        super.onBackPressed()
    }

    private fun setupView() {
        // INVISIBLE keeps the bar's layout space, and the bar stays hidden until the first
        // onPageStarted shows it.
        binding.loadingProgressBar.visibility = View.INVISIBLE

        with(binding.abbottWebView) {
            // Configure WebView settings
            settings.apply {
                webFontSize(this)
            }

            // Configure listener events from WebView changes
            setListener(this@WebViewFragment, this@WebViewFragment)

            // Configure WebView functionality
            setGeolocationEnabled(false)
            setMixedContentAllowed(true)
            setCookiesEnabled(true)
            setThirdPartyCookiesEnabled(true)
            settings.apply {
                allowFileAccess = true
                allowFileAccessFromFileURLs = false
                allowContentAccess = true
                allowUniversalAccessFromFileURLs = false
                builtInZoomControls = true
                displayZoomControls = false
            }
        }
    }

    /**
     * Runs block synchronously with the bar shown and returns its result, e.g. showLoadingWhile {
     * 3 } returns 3; if block throws, hide is skipped and the bar stays visible.
     */
    protected fun <T> showLoadingWhile(block: () -> T): T {
        binding.loadingProgressBar.show()
        return block().also {
            binding.loadingProgressBar.hide()
        }
    }

    fun hideProgressBar() {
        binding.loadingProgressBar.hide()
    }

    override fun onDestroy() {
        // The web view is released before the base class tears down.
        binding.abbottWebView.release()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the web view after the base class has seen them.
        binding.abbottWebView.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // The web view resumes after the fragment itself has resumed.
        binding.abbottWebView.onResume()
    }
}
