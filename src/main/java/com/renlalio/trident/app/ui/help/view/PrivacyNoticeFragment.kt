/*
 * Shows the privacy notice in the web view inherited from WebViewFragment, optionally jumping to
 * an anchor passed in the arguments. On view creation it reads "anchorString" and starts
 * loadNoticeFromAnchor. That method tries the cached notice path first. If none is cached, it
 * fetches and caches the latest "privacy_notice" agreement for the app locale, then loads the file
 * URL with the anchor appended. System back and the toolbar both pop the navigation back stack
 * directly, without stepping through web history.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import app.ui.binding.WebViewBinding
import com.renlalio.trident.app.frameworks.ui.fragments.WebViewFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.util.popBackStackLogged
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PrivacyNoticeFragment : WebViewFragment() {
    companion object {
        private fun PrivacyNoticeFragment.handleBackPress() {
            processBackPressed()
        }

        private fun PrivacyNoticeFragment.accessAgreementService(): AgreementsManager =
            obtainAgreementService()

        private fun PrivacyNoticeFragment.getTagOf(): String = TAG

        private fun PrivacyNoticeFragment.getBindingOf(): WebViewBinding = binding

        private fun PrivacyNoticeFragment.getServiceDirectoryOf(): ServiceDirectory =
            serviceDirectory
    }

    private val TAG = PrivacyNoticeFragment::class.java.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to the fragment's lifecycle and always enabled, so system back is handled here only
        // by popping the back stack.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            handleBackPress()
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // With arguments present but no "anchorString" value, the anchor defaults to an empty
        // string and the notice still loads; with no arguments at all, nothing is loaded.
        arguments?.getString("anchorString", "")?.let { anchorString ->
            loadNoticeFromAnchor(anchorString)
        }
    }

    private fun obtainAgreementService(): AgreementsManager {
        return Bootstrapper.getAgreementsManager()
    }

    // Uses the cached notice if present, otherwise fetches and caches the latest one.
    private fun loadNoticeFromAnchor(anchorString: String) {
        lifecycleScope.launch {
            getBindingOf().loadingProgressBar.show()
            // The cached lookup runs on the main thread, unlike the network fallback below.
            var url = accessAgreementService().getCachedPrivacyNoticePath()
            getBindingOf().loadingProgressBar.hide()
            if (url == null) {
                getBindingOf().loadingProgressBar.show()

                // Any exception is logged and turned into null, so url stays null and nothing is
                // loaded.
                url = withContext(Dispatchers.IO) {
                    try {
                        getServiceDirectoryOf().labelingService.getLatestAgreementAndCacheIt(
                            getString(R.string.appLocale),
                            "privacy_notice",
                        ).htmlPath
                    } catch (ex: Exception) {
                        Logger.error(getTagOf(), "Failed to retrieve latest agreement", ex)
                        null
                    }
                }

                getBindingOf().loadingProgressBar.hide()
            }
            url?.let { getBindingOf().abbottWebView.loadUrl("file:///$url$anchorString") }
        }
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    override fun setupToolbar() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.privacyNoticeTitle,
            R.drawable.ic_arrow_back,
        )
    }

    private fun processBackPressed() {
        navController.popBackStackLogged()
    }
}
