/*
 * Shows a locally cached phone-warnings HTML page in a web view, with a toolbar and a loading bar.
 * onCreateView inflates the binding and configures the web view, and onViewCreated then sets the
 * toolbar and calls loadAgreement to fetch the cached path and open it. The dispatcher callback,
 * the toolbar click and the web view's key listener all step back through web history first. Only
 * when that history is exhausted does processBackPressed pop the navigation back stack. binding is
 * assigned in onCreateView, so every later call relies on that having run.
 */
package com.renlalio.trident.app.ui.help.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import app.ui.binding.WebViewBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.popBackStackLogged
import com.renlalio.trident.app.util.ViewUtils.showAlertDialog
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class PhoneWarningsFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    companion object {
        // Consumes the back key while the web view still has history to go back to.
        private fun AbbottWebView.handleKeyBack(
            v: View,
            keyCode: Int,
            event: KeyEvent,
        ): Boolean {
            // Both the down and up events of a back key are consumed while history exists, but
            // goBack runs only on ACTION_UP, so one press moves back exactly one page; returning
            // false lets the key continue to normal handling.
            var processed = false
            if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
                processed = true
                if (event.action == KeyEvent.ACTION_UP) goBack()
            }
            return processed
        }

        private fun PhoneWarningsFragment.handleBackPress() {
            processBackPressed()
        }
    }

    private val TAG = this.javaClass.name

    protected lateinit var binding: WebViewBinding

    //    region lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Must be assigned before setupView, which reads binding throughout.
        binding = WebViewBinding.inflate(inflater, container, false)
        setupView()
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with the fragment as lifecycle owner, so it is active only while the fragment
        // is started and is removed when it is destroyed; while active, system back never reaches
        // default handling and leaves only through processBackPressed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.os_feature_warning_title,
            R.drawable.ic_arrow_back,
        )

        val locale: String =
            getString(R.string.appLocale)
        loadAgreement(locale, binding.abbottWebView)
    }

//    endregion

    private fun setupView() {
        // Starts hidden; the client below and loadAgreement toggle it afterwards.
        binding.loadingProgressBar.visibility = View.INVISIBLE

        binding.abbottWebView.run {
            webFontSize(settings)

            setGeolocationEnabled(false)
            setMixedContentAllowed(true)
            setCookiesEnabled(true)
            setThirdPartyCookiesEnabled(true)
            settings.allowFileAccess = true
            settings.allowFileAccessFromFileURLs = false
            settings.allowContentAccess = true
            settings.allowUniversalAccessFromFileURLs = false
            settings.builtInZoomControls = false
            settings.displayZoomControls = false
            setOnKeyListener { v, keyCode, event -> handleKeyBack(v, keyCode, event) }
            // The loading bar is shown when a page starts and hidden when it finishes, or as soon
            // as a new non-reload URL enters history, so it does not wait for onPageFinished once
            // navigation has registered.
            webViewClient = object : WebViewClient() {
                override fun doUpdateVisitedHistory(
                    view: WebView?,
                    url: String?,
                    isReload: Boolean,
                ) {
                    super.doUpdateVisitedHistory(view, url, isReload)
                    if (url != null && !isReload) {
                        binding.loadingProgressBar.hide()
                    }
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(this@run, url)
                    binding.loadingProgressBar.hide()
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    binding.loadingProgressBar.show()
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    super.onReceivedError(view, request, error)
                }
            }
        }
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    private fun processBackPressed() {
        // Only when goBackIfPossible reports false does the fragment leave; for example, after
        // following one link the first back returns to the warnings page and the second pops this
        // fragment.
        if (!binding.abbottWebView.goBackIfPossible()) {
            navController.popBackStackLogged()
        }
    }

    private fun loadAgreement(
        language: String,
        webView: WebView,
    ) {
        // Runs in lifecycleScope, so it is cancelled when the fragment is destroyed; the path
        // lookup runs on the IO dispatcher while the bar and the web view are touched on the main
        // thread.
        lifecycleScope.launch {
            binding.loadingProgressBar.show()
            val url = withContext(Dispatchers.IO) {
                Bootstrapper.getAgreementsManager().getCachedPhoneWarningsPath()
            }
            binding.loadingProgressBar.hide()


            // A null path means no cached page exists; the dialog only reports it, the web view
            // stays empty, and the fragment remains open until the user goes back.
            if (url == null) {
                showAlertDialog(requireActivity()) {
                    setTitle(R.string.errorMsgUnexpected)
                    setMessage(R.string.pageNotFoundErrorMessage)

                    setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
            } else {
                webView.loadUrl("file:///$url")
            }
        }
    }
}
