/*
 * Shows a locally cached Terms of Use file in the inherited web view. The file path is looked up
 * from the agreements manager inside a coroutine while a progress bar is visible. The toolbar back
 * arrow and the system back button both go through processBackPressed, which pops the navigation
 * back stack.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.frameworks.ui.fragments.WebViewFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.util.popBackStackLogged
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.launch

/**
 * A [WebViewFragment]-based fragment designed to display the Terms of Use document.
 */
class TermsOfUseFragment : WebViewFragment() {

    private fun resolveAgreementRepository() = Bootstrapper.agreementsManager

    private fun loadTermsOfUse() {
        // The coroutine runs in lifecycleScope, so it is cancelled if the fragment is destroyed
        // before the path lookup finishes.
        lifecycleScope.launch {
            binding.loadingProgressBar.show()
            // retrieve the terms path
            val termsOfUsePath: String? = resolveAgreementRepository().getCachedTermsOfUsePath()
            binding.loadingProgressBar.hide()

            // load the terms
            binding.abbottWebView.loadUrl("file:///${termsOfUsePath}")
        }
    }

    /**
     * Sets up the [AppToolbar] for [TermsOfUseFragment].
     */
    override fun setupToolbar() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.termsOfUseTitle,
            R.drawable.ic_arrow_back
        )
    }

    /**
     * Handles the toolbar's navigation click by navigating back.
     */
    override fun onNavigationClick() {
        // The toolbar arrow and the system back callback share this path, so both navigate back
        // the same way.
        processBackPressed()
    }

    private fun processBackPressed() {
        navController.popBackStackLogged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is tied to this fragment's lifecycle, so it handles back presses only while
        // the fragment is active and replaces the default back behavior.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadTermsOfUse()
    }
}
