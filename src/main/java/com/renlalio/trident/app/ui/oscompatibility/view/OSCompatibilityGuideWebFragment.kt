/*
 * Shows a compatibility guide web page whose URL comes from app configuration. The URL is loaded
 * when the view is created and again when the user taps retry. The web view becomes visible when a
 * page finishes and is hidden on a load error. Load errors and SSL errors both open a
 * network-error dialog, but only load errors offer retry. Cancelling that dialog, or pressing back
 * in it, sets a flag on TridentMainActivityManager and leaves the screen. A navigation click may
 * log the current compatibility status before going back.
 */
package com.renlalio.trident.app.ui.oscompatibility.view

import android.content.DialogInterface
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels

import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.frameworks.ui.fragments.WebViewFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.ViewUtils.showDialog
import com.freestylelibre3.app.de.R

import compatibility.CompatibilityStatus
import startup.OsCompatibilityViewModel

class OSCompatibilityGuideWebFragment : WebViewFragment() {

    private val TAG: String = OSCompatibilityGuideWebFragment::class.java.name
    /**
     * Built lazily with the Bootstrapper factory, so it is first created when onNavigationClick
     * reads it.
     */
    private val osCompatibilityViewModel: OsCompatibilityViewModel by viewModels {
        Bootstrapper.getOsCompatibilityViewModelFactory()
    }

    override fun onPageFinished(webView: WebView, url: String?) {
        // The web view appears only once a page has finished loading, and onPageError hides it
        // again.
        binding.abbottWebView.visibility = View.VISIBLE
        super.onPageFinished(webView, url)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        loadGuideUrl()

        // getDrawable may return null, which would leave the background view with no background.
        ContextCompat.getDrawable(requireContext(), R.drawable.compat_guide_retry_background).also { drawable ->
            binding.abbottWebViewBackground.background = drawable
        }
    }

    private fun loadGuideUrl() {
        // The config value is turned into text with toString(), so a null entry becomes "null".
        // isValidUrl rejects that, so nothing loads and no error dialog appears.
        AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.CompatibilityGuideURL.toString()).toString().also { url ->
            if (URLUtil.isValidUrl(url)) {
                binding.abbottWebView.loadUrl(url)
            }
        }
    }

    override fun setupToolbar() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.compatibility_guide_camel,
            R.drawable.ic_arrow_back)
    }

    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        // Hiding the web view keeps a failed page from being shown behind the dialog.
        binding.abbottWebView.visibility = View.GONE
        showErrorDialog(true)

        super.onPageError(request, error)
    }

    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // SSL failures get the dialog without a retry button.
        showErrorDialog(false)
    }

    private fun showErrorDialog(retryEnabled: Boolean) {
        // When the fragment has no context, such as after it is detached, no dialog is shown.
        this.context?.also { contextNotNull ->
            showDialog(contextNotNull) {
                setMessage(getString(R.string.defaultNetworkErrorMessage))
                if (retryEnabled) {
                    setPositiveButton(context.getString(R.string.retry)) { dialog, _ ->
                        dialog.dismiss()
                        // Reloads the same configured URL, and the web view stays hidden until
                        // onPageFinished runs.
                        loadGuideUrl()
                    }
                }
                setNegativeButton(R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    // The flag is set before leaving, so cancel and the back key below do the same
                    // thing.
                    TridentMainActivityManager.setOSCompatibilityRequestShouldNotBeFetched(true)
                    onBackPressed()
                }
                setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK ) {
                        dialog.dismiss()
                        TridentMainActivityManager.setOSCompatibilityRequestShouldNotBeFetched(true)
                        onBackPressed()
                        return@OnKeyListener true
                    }
                    return@OnKeyListener false
                })
            }
        }
    }

    override fun onNavigationClick() {
        // Analytics is logged only when the view model allows navigation to compatibility.
        if (osCompatibilityViewModel.shouldNavigateToCompatibility()) {
            // The raw status selects the exit label, so INCOMPATIBLE sends a bundle with exit set
            // to "incompatible". Any other value logs nothing.
            when(CompatibilityStatus.getRawValue()) {
                CompatibilityStatus.COMPATIBLE -> {
                    val bundle = Bundle().apply { putString("exit", "compatible") }
                    ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)
                }
                CompatibilityStatus.INCOMPATIBLE -> {
                    val bundle = Bundle().apply { putString("exit", "incompatible") }
                    ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)
                }
                CompatibilityStatus.UNTESTED -> {
                    val bundle = Bundle().apply { putString("exit", "untested") }
                    ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.AlarmUpdates.ViewCompatibility.key, bundle)
                }
                else -> {}
            }
        }
        // Back navigation happens in every case, whether or not an event was logged.
        super.onBackPressed()
    }
}
