/*
 * Shows a web page in a WebView once a user's access has been checked, driven by two LiveData
 * streams from a view model shared across the nav graph. When the view is created, it either
 * reports a check that was already passed (from a flag in the arguments) or sends the account's
 * date of birth for a minor check. The minor-check result is passed back to the view model. The
 * view model then emits a UI state that opens the parent password screen, loads a URL with
 * headers, shows an error, or pops the back stack. Back presses and the toolbar's back button both
 * return to the nav graph.
 */
package com.renlalio.trident.app.ui.connectedapps.view

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.addCallback
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.WebViewFragment
import com.renlalio.trident.app.ui.connectedapps.viewModel.ConnectedAppsViewModel
import com.renlalio.trident.app.ui.connectedapps.viewModel.ConnectedAppsViewModel.ConnectedAppsUiState
import com.renlalio.trident.app.ui.connectedapps.viewModel.ConnectedAppsViewModel.MinorCheckState
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.navigateToDirections
import com.renlalio.trident.app.util.popBackStackLogged
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.de.R
import app.network.NetworkStatusChecker
import java.text.SimpleDateFormat
import java.util.Date

class ConnectedAppsWebFragment : WebViewFragment() {

    /**
     * Scoped to the nav graph's back stack entry, so other destinations in that graph see the same
     * instance and state.
     */
    private val connectedAppsViewModel: ConnectedAppsViewModel by navGraphViewModels(R.id.nav_graph)

    private val connectedAppsObserver = Observer<ConnectedAppsUiState> {
        onConnectedAppsEvent(it)
    }

    private val isMinorObserver = Observer<MinorCheckState> {
        onMinorState(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bound to this fragment's lifecycle, so the callback is active only while the fragment is
        // started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    /**
     * Downloads are ignored: the body is empty.
     */
    override fun onDownloadRequested(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        contentLength: Long,
        mimetype: String?,
        filename: String?
    ) {
    }

    /**
     * True only when the requested URL string is empty; every non-empty URL yields false.
     */
    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean =
        webResourceRequest.url.toString().isEmpty()

    override fun onNavigationClick() = processBackPressed()

    override fun onPageError(
        request: WebResourceRequest,
        error: WebResourceError
    ) = binding.loadingProgressBar.hide()

    override fun onPageFinished(
        webView: WebView,
        url: String?
    ) {
        // A page with no title leaves the toolbar title unchanged.
        webView.title?.let { title ->
            binding.toolbar.toolbarLayout.setPageTitle(title)
        }
        binding.loadingProgressBar.hide()
    }

    override fun onPageStarted(
        url: String?,
        favicon: Bitmap?
    ) = binding.loadingProgressBar.show()

    override fun onSSLError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
    ) = binding.loadingProgressBar.hide()

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // The spinner stays up until a minor-check result or failure, a missing date of birth, or
        // a page finish or error hides it.
        binding.loadingProgressBar.show()
        connectedAppsViewModel.connectedAppsUiState.observe(viewLifecycleOwner, connectedAppsObserver)
        connectedAppsViewModel.minorCheckState.observe(viewLifecycleOwner, isMinorObserver)

        // Without arguments, check by date of birth whether the user is a minor
        if (arguments != null) {
            // getBoolean returns false when the key is absent, so a bundle without the flag starts
            // no check here.
            val isValidated = arguments?.getBoolean("parentPasswordValidated") as Boolean
            if (isValidated) {
                // Passes false, the same value a minor-check Result with isMinor false would pass.
                connectedAppsViewModel.onAccessChecked(false)
            }
        } else {
            setDateFilter()
        }
    }

    override fun setupToolbar() {
        binding.toolbar.toolbarLayout.setPageTitleWithBack(
            this,
            getString(R.string.connected_apps),
            R.drawable.ic_arrow_back,
        )
    }

    private fun onConnectedAppsEvent(event: ConnectedAppsUiState) {

        when (event) {
            is ConnectedAppsUiState.Proceed -> {
                navController.navigateToDirections(
                    ParentPasswordNavActions.createParentPasswordAction(),
                )
            }

            is ConnectedAppsUiState.Redirect -> {
                // Offline, only a dialog is shown and the URL is not loaded, so the page appears
                // only after a later Redirect arrives while online.
                if (NetworkStatusChecker.isNetworkAvailable(requireContext())) {
                    binding.loadingProgressBar.show()
                    loadWebPage(event)
                } else {
                    requireContext().showAlertDialog {
                        setMessage(R.string.networkNotConnectedDefault)
                        setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                }
            }

            is ConnectedAppsUiState.Error -> {
                requireContext().showAlertDialog {
                    setMessage(event.errorMsg)
                    setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
            }

            // LiveData hands its current value to a new observer, so an Idle value already present
            // when the view is created pops this screen at once.
            ConnectedAppsUiState.Idle -> {
                navController.popBackStackLogged()
            }
        }
    }

    private fun onMinorState(state: MinorCheckState) {
        when (state) {
            MinorCheckState.Loading -> {
                binding.loadingProgressBar.show()
            }

            is MinorCheckState.Failure -> {
                binding.loadingProgressBar.hide()
                requireContext().showAlertDialog {
                    setMessage(state.errorMessage)
                    setPositiveButton(R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
            }

            is MinorCheckState.Result -> {
                binding.loadingProgressBar.hide()
                // Feeds the result back so the view model can emit the next UI state.
                connectedAppsViewModel.onAccessChecked(state.isMinor)
            }
        }
    }

    private fun loadWebPage(uiState: ConnectedAppsUiState.Redirect) {
        binding.abbottWebView.loadUrl(uiState.url, uiState.headers)
    }

    private fun setDateFilter() {
        val inFormat = SimpleDateFormat("yyyy-MM-dd")
        val dateOfBirth = connectedAppsViewModel.getLibreAccount()?.dateOfBirth
        // Without a date of birth no minor check is made, and the spinner is hidden so it does not
        // spin forever.
        if (dateOfBirth == null) {
            binding.loadingProgressBar.hide()
            return
        }
        // Expects the text form to be yyyy-MM-dd, e.g. "2010-03-07", which the output format turns
        // into "20100307"; text that does not start in that form makes parse throw ParseException.
        val date: Date? = inFormat.parse(dateOfBirth.toString())
        val outFormat = SimpleDateFormat("yyyyMMdd")
        val dateFilter: String = outFormat.format(date)

        connectedAppsViewModel.checkIfUserIsMinor(dateFilter)
    }

    /**
     * Shared by the back-press callback and the toolbar's back button, so both leave this screen
     * the same way.
     */
    private fun processBackPressed() = AppNavigation.navigateToNavGraph(navController)
}
