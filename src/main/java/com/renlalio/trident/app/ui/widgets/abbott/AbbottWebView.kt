/*
 * Wraps WebView so that one listener hears of page starts, finishes, main-frame errors, SSL
 * errors, downloads and link clicks. The client and the download listener are installed in init
 * and look up the listener on every callback, so the listener can be set or cleared at any time.
 * The setting switches write through to this view's settings and to the shared CookieManager. Back
 * navigation walks the WebView's own history, and release detaches the listener before stopping
 * and destroying the view.
 */
package com.renlalio.trident.app.ui.widgets.abbott

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * The web view of the agreement, help and settings pages: reports page events to a listener, sends
 * requests for other hosts to it, and steps back through its own history first.
 */
open class AbbottWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(context, attrs, defStyleAttr) {

    interface WebViewListener {
        fun onPageStarted(url: String?, favicon: Bitmap?)
        fun onPageFinished(webView: WebView, url: String?)
        fun onPageError(request: WebResourceRequest, error: WebResourceError)
        fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?)
        fun onDownloadRequested(url: String?, userAgent: String?, contentDisposition: String?, contentLength: Long, mimeType: String?, extra: String?)
        fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean
    }

    /**
     * Null until setListener is called and again after release; while it is null, every callback
     * does nothing.
     */
    private var listener: WebViewListener? = null

    init {
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                listener?.onPageStarted(url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                listener?.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failures of subresources such as images or scripts are dropped; only a failure
                // of the page itself reaches the listener.
                if (request.isForMainFrame) listener?.onPageError(request, error)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The load is always cancelled before the listener is told, so that load never
                // goes on.
                handler?.cancel()
                listener?.onSSLError(view, handler, error)
            }

            // If the listener returns true, the WebView does not load the link; false, or no
            // listener at all, lets the WebView load it itself.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                listener?.onExternalPageRequest(request) ?: false
        }
        // The platform passes mimetype before contentLength; the listener takes them the other way
        // round, and extra is always null.
        setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            listener?.onDownloadRequested(url, userAgent, contentDisposition, contentLength, mimeType, null)
        }
    }

    fun setListener(fragment: Fragment, listener: WebViewListener) {
        this.listener = listener
    }

    @Suppress("DEPRECATION")
    fun setGeolocationEnabled(enabled: Boolean) {
        settings.setGeolocationEnabled(enabled)
    }

    fun setMixedContentAllowed(allowed: Boolean) {
        // Off blocks every http resource on an https page; on loads them all.
        settings.mixedContentMode = if (allowed) WebSettings.MIXED_CONTENT_ALWAYS_ALLOW else WebSettings.MIXED_CONTENT_NEVER_ALLOW
    }

    fun setCookiesEnabled(enabled: Boolean) {
        CookieManager.getInstance().setAcceptCookie(enabled)
    }

    fun setThirdPartyCookiesEnabled(enabled: Boolean) {
        // Applies to this view only, whereas setCookiesEnabled switches cookies for every WebView
        // of the app.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled)
    }

    /** True while there is no earlier page to go back to. */
    val isAtHistoryStart: Boolean get() = !canGoBack()

    /** Goes back one page when there is one; false when there is none. */
    fun goBackIfPossible(): Boolean {
        if (!canGoBack()) return false
        goBack()
        return true
    }

    fun navigateBack(): Boolean = goBackIfPossible()

    /** No page of the app asks for files, so no result is waited for. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun release() {
        listener = null
        stopLoading()
        destroy()
    }
}
