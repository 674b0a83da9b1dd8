/*
 * Shows the compatible-sensors web page inside a WebView. Once the view exists, the fragment
 * observes the view model's sensor events and then calls fragmentStart. A LoadPage state loads its
 * URL and headers into the WebView, and an ErrorEvent opens an alert dialog. The WebView callbacks
 * from the base class only show or hide the loading progress bar. The system back button and the
 * toolbar close icon both pop the navigation back stack through processBackPressed.
 */
package com.renlalio.trident.app.ui.compatibleSensors

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.renlalio.trident.app.frameworks.ui.fragments.WebViewFragment
import com.renlalio.trident.app.ui.libreview.viewModel.CompatibleSensorViewModel
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.popBackStackLogged
import com.freestylelibre3.app.de.R

class CompatibleSensorsFragment : WebViewFragment() {

    private val compatibleSensorViewModel by viewModels<CompatibleSensorViewModel>()

    private fun loadSensorUrl(loadPage: CompatibleSensorViewModel.CompatibleSensorState.LoadPage) {
        // Debug message; built but not logged
        val debugMessage = { "Compatible sensor ${loadPage.url}" }
        // The view model's headers go out with the initial page request.
        binding.abbottWebView.loadUrl(loadPage.url, loadPage.headers)
    }

    private fun processBackPressed() {
        navController.popBackStackLogged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with this fragment as lifecycle owner keeps the callback active only while
        // the fragment is at least started, and removes it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // recreated view does not end up with two observers. The observer is attached before
        // fragmentStart runs.
        compatibleSensorViewModel.sensorEvents.observe(viewLifecycleOwner, compatibleSensorObserver)
        compatibleSensorViewModel.fragmentStart()
    }

    override fun setupToolbar() {
        binding.toolbar.toolbarLayout.setPageTitleWithBack(
            this,
            getString(R.string.helpItemTitleCompatibleSensors), R.drawable.ic_close
        )
    }

    override fun onNavigationClick() = processBackPressed()

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    override fun onPageFinished(webView: WebView, url: String?) {
        binding.loadingProgressBar.hide()
    }

    /**
     * SSL and page errors end the loading indicator the same way a finished page does.
     */
    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        binding.loadingProgressBar.hide()
    }

    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        binding.loadingProgressBar.hide()
    }

    /**
     * Returns true only when the request URL string is empty, so any real URL gives false.
     */
    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean =
        webResourceRequest.url.toString().isEmpty()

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
     * Maps each sensor state to an action; the error dialog's OK button only dismisses it.
     */
    private val compatibleSensorObserver: Observer<CompatibleSensorViewModel.CompatibleSensorState> =
        Observer { event ->
            when (event) {
                is CompatibleSensorViewModel.CompatibleSensorState.LoadPage -> loadSensorUrl(event)
                is CompatibleSensorViewModel.CompatibleSensorState.ErrorEvent -> {
                    ViewUtils.showAlertDialog(requireContext()) {
                        setMessage(event.errorMessage)
                        setPositiveButton(getString(R.string.ok)) { di, _ ->
                            di.dismiss()
                        }
                    }
                }
            }
        }

}
