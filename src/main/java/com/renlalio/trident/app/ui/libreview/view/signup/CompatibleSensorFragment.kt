/*
 * Shows the compatible-sensor help page inside the web view inherited from WebViewFragment, driven
 * by a fragment-scoped view model. onViewCreated subscribes to sensorEvents and then calls
 * fragmentStart. After that, a LoadPage state loads its URL with its headers, and an ErrorEvent
 * state shows a message dialog with an OK button. The web callbacks show the progress bar when a
 * page starts and hide it on finish, SSL error or page error. System back and the toolbar's close
 * icon both pop the back stack.
 */
package com.renlalio.trident.app.ui.libreview.view.signup

import android.content.DialogInterface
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
import com.renlalio.trident.app.util.popBackStackLogged
import com.renlalio.trident.app.util.ViewUtils.showDialog
import com.freestylelibre3.app.de.R

class CompatibleSensorFragment : WebViewFragment() {

    /**
     * Created by viewModels(), so the instance is tied to this fragment and is kept across
     * configuration changes.
     */
    private val compatibleSensorViewModel: CompatibleSensorViewModel by viewModels()

    /**
     * Built once per fragment instance but attached with viewLifecycleOwner, so it stops receiving
     * states when the view, and the binding it uses, is destroyed.
     */
    private val compatibleSensorObserver = Observer<CompatibleSensorViewModel.CompatibleSensorState> { event ->
        when (event) {
            is CompatibleSensorViewModel.CompatibleSensorState.LoadPage -> loadWebPage(event)
            is CompatibleSensorViewModel.CompatibleSensorState.ErrorEvent -> {
                showDialog(requireContext()) {
                    setMessage(event.errorMessage)
                    setPositiveButton(getString(R.string.ok)) { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.dismiss()
                    }
                }
            }
        }
    }

    private fun loadWebPage(event: CompatibleSensorViewModel.CompatibleSensorState.LoadPage) {
        // The headers from the event go with the request together with the URL.
        binding.abbottWebView.loadUrl(
            event.url,
            event.headers,
        )
    }

    private fun processBackPressed() {
        popBackStackLogged(navController)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to the fragment's lifecycle through this, so the callback intercepts back only
        // while the fragment is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun setupToolbar() {
        val title = getString(R.string.helpItemTitleCompatibleSensors)
        binding.toolbar.toolbarLayout.setPageTitleWithBack(
            this,
            title,
            R.drawable.ic_close,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is attached before fragmentStart() is called, so states produced by
        // starting are delivered to it.
        compatibleSensorViewModel.sensorEvents.observe(viewLifecycleOwner, compatibleSensorObserver)
        compatibleSensorViewModel.fragmentStart()
    }

    /**
     * Returns true only for an empty URL string; for any non-empty URL it returns false.
     */
    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean {
        // You can add filters here to inhibit requests for certain URLs
        return webResourceRequest.url.toString().isEmpty()
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    override fun onPageFinished(webView: WebView, url: String?) {
        binding.loadingProgressBar.hide()
    }

    /**
     * The progress bar is hidden on every failure path as well as on finish, so it does not keep
     * spinning after a failed load.
     */
    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        binding.loadingProgressBar.hide()
    }

    override fun onPageError(request: WebResourceRequest, error: WebResourceError) {
        binding.loadingProgressBar.hide()
    }

    override fun onDownloadRequested(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimeTypes: Long,
        mimeType: String?,
        referer: String?
    ) {
        // It's not allowed the download of a file

    }

    /**
     * The toolbar's close icon takes the same path as system back.
     */
    override fun onNavigationClick() {
        this.processBackPressed()
    }
}
