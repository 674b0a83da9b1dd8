/*
 * Shows a phone-warnings document in a web view and lets the user accept it, in one of two modes
 * chosen by agreementsViewModel.isSensorNotPhoneWarnings. onCreate registers the back callback,
 * onCreateView inflates the binding, and onViewCreated builds the UI, starts the load and observes
 * the view model's PhoneWarningsEvent stream, which handlePhoneWarningsEvent turns into
 * navigation. The document path comes from the view model's cached info or, when absent, from the
 * labeling service on the IO dispatcher. The Next button is enabled once a path is found and
 * disabled again by a page or SSL error. In the non-sensor mode a finished page load may raise
 * PhoneWarningDialog, gated by a shared preference and by alarm state kept in
 * TridentMainActivityManager.
 */
package com.renlalio.trident.app.ui.agreements.view

import android.app.AlertDialog
import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.addCallback
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.core.alarms.model.TridentMainActivityManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.ui.widgets.abbott.AbbottWebView
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.popBackStackInclusive
import com.renlalio.trident.app.util.setOnDebouncedClickListener
import com.freestylelibre3.app.de.R
import app.ui.binding.FragmentPhoneWarningsBinding as FragmentPhoneWarningsAcceptanceBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Acts as its own toolbar navigation listener and web view listener, so page load callbacks drive
 * the progress bar and the Next button state.
 */
class PhoneWarningsAcceptanceFragment : AbbottBaseFragment(),
    AppToolbar.NavigationClickListener, AbbottWebView.WebViewListener {

    private lateinit var binding: FragmentPhoneWarningsAcceptanceBinding

    private val TAG = PhoneWarningsAcceptanceFragment::class.java.name

    /**
     * Looked up lazily, so Bootstrapper is only asked when a click or a page load first needs the
     * preferences.
     */
    private val prefs: SharedPreferences by lazy { Bootstrapper.getSharedPreferences() }

    /**
     * Scoped to the agreements navigation graph, so the instance is shared with other screens in
     * that graph; startupViewModel below is scoped to the main graph instead.
     */
    private val agreementsViewModel by navGraphViewModels<AgreementsViewModel>(R.id.agreements_graph)

    private val startupViewModel by navGraphViewModels<StartupViewModel>(R.id.nav_graph)

    /**
     * setupWebView must run before getPhoneWarningsContent, because the load calls loadUrl on the
     * web view and the listener registered in setupWebView is what reports start, finish and
     * errors.
     */
    private fun initializeUi() {
        if (agreementsViewModel.isSensorNotPhoneWarnings) {
            configureToolbar()
        } else {
            // Without the back toolbar the title is set directly and the Next button reads OK; in
            // this mode a system back press does nothing, see processBackPressed.
            binding.toolbar.pageTitle.text = getString(R.string.os_feature_warning_title)
            binding.btnPhoneWarningsNext.text = getString(R.string.ok)
        }

        setupWebView()

        binding.btnPhoneWarningsNext.setOnDebouncedClickListener {
            // A debounced click can still arrive after the fragment is detached; the isAdded check
            // leaves the view model and preferences untouched then.
            if (isAdded) {
                agreementsViewModel.onPhoneWarningsAccepted()
                // Writes false under the key read in onPageFinished, where an absent value and
                // false both let the dialog be requested.
                prefs.edit { putBoolean("KEY_PHONE_WARNING_STATE_PREFERENCE", false) }
            }
        }

        getPhoneWarningsContent(getString(R.string.appLocale))
    }

    private fun getPhoneWarningsContent(language: String) {
        lifecycleScope.launch {
            var phoneWarningsFilePath = agreementsViewModel.phoneWarningsInfo?.htmlPath
            // Only the fetch path shows and hides the progress bar here; a cached path goes
            // straight to loading.
            if (phoneWarningsFilePath == null) {
                binding.loadingProgressBar.show()
                phoneWarningsFilePath = withContext(Dispatchers.IO) {
                    try {
                        val info =
                            serviceDirectory.labelingService.getLatestAgreementAndCacheIt(
                                language, "phone_warnings"
                            )
                        info.htmlPath
                    } catch (ex: Exception) {
                        Logger.error(TAG, "Failed to retrieve latest agreement", ex)
                        null
                    }
                }
                binding.loadingProgressBar.hide()
            }

            if (phoneWarningsFilePath != null) {
                binding.btnPhoneWarningsNext.isEnabled = true
                binding.webviewBody.loadUrl("file:///$phoneWarningsFilePath")
            } else {
                // Failed to get the agreement
                binding.btnPhoneWarningsNext.isEnabled = false
            }
        }
    }

    /**
     * Maps each event to a navigation call, mostly by passing a destination name string to
     * AppNavigation for the agreements, account or NorreNix graph.
     */
    private fun handlePhoneWarningsEvent(event: AgreementsViewModel.PhoneWarningsEvent) {
        when (event) {
            AgreementsViewModel.PhoneWarningsEvent.HipaaRequired -> AppNavigation.navigateToAgreementsGraph(
                navController, "hipaaAcceptanceFragment"
            )
            AgreementsViewModel.PhoneWarningsEvent.PrivacyRequired -> AppNavigation.navigateToAgreementsGraph(
                navController, "privacyNoticeAcceptanceFragment"
            )
            AgreementsViewModel.PhoneWarningsEvent.UnitOfMeasureRequired -> AppNavigation.navigateToAgreementsGraph(
                navController, "termsOfUseAcceptanceFragment"
            )
            AgreementsViewModel.PhoneWarningsEvent.ResearchRequired -> AppNavigation.navigateToAgreementsGraph(
                navController, "researchAcceptanceFragment"
            )
            AgreementsViewModel.PhoneWarningsEvent.SensorResultsRequired -> AppNavigation.navigateToAccountGraph(
                navController, "LOGIN_FRAGMENT"
            )
            AgreementsViewModel.PhoneWarningsEvent.CreateAccountRequired -> AppNavigation.navigateToAgreementsGraph(
                navController, "createAnAccountFragment"
            )
            AgreementsViewModel.PhoneWarningsEvent.AccountRequired -> {
                NavOptions.Builder().setPopUpTo(R.id.agreements_graph, true).build()
                navController.navigateToAction(
                    R.id.action_Global_To_LibreViewAccountGraph,
                    Bundle().apply { putString("accountGraphDestination", "CREATE_NEW_ACCOUNT_FRAGMENT") }
                )
            }
            AgreementsViewModel.PhoneWarningsEvent.PhoneWarningsDone -> {
                tridentMainViewModel.updateDrawerUsername()
                AppNavigation.navigateToNorreNix(navController, "newSensorApplyFragment")
            }
            // startupViewModel decides the start screen: HOME_FRAGMENT goes home, any other name
            // is passed as norreNixDestination with options that pop the agreements graph off the
            // back stack, inclusive.
            AgreementsViewModel.PhoneWarningsEvent.SignInRequired -> {
                val options = NavOptions.Builder().setPopUpTo(R.id.agreements_graph, true).build()
                val activationDestination = startupViewModel.resolveStartFragment()
                if (activationDestination == "HOME_FRAGMENT") {
                    AppNavigation.navigateToHome(navController)
                } else {
                    AppNavigation.navigateToNorreNixWithOptions(
                        navController,
                        Bundle().apply { putString("norreNixDestination", activationDestination) },
                        options
                    )
                }
            }
            AgreementsViewModel.PhoneWarningsEvent.TutorialRequired -> AppNavigation.navigateToUnitOfMeasurement(
                navController
            )
            is AgreementsViewModel.PhoneWarningsEvent.AccountlessTutorialRequired -> {
                tridentMainViewModel.isAccountless()
                AppNavigation.navigateToUnitOfMeasurement(navController)
            }
            // Leaves by popping back through the agreements graph itself rather than navigating
            // forward.
            AgreementsViewModel.PhoneWarningsEvent.ConnectedAppsRequired -> navController.popBackStackInclusive(
                R.id.agreements_graph, true
            )
        }
    }

    private val phoneWarningsObserver = Observer { event: AgreementsViewModel.PhoneWarningsEvent ->
        handlePhoneWarningsEvent(event)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Observed with viewLifecycleOwner, so the observer is removed when the view is destroyed
        // and registered again for each new view.
        agreementsViewModel.phoneWarningsEvent.observe(
            viewLifecycleOwner,
            phoneWarningsObserver
        )
    }

    // Specifically used to inflate the views, as opposed to working with the views
    //
    override fun onCreateView(
        inflater: LayoutInflater,
        containerViewGroup: ViewGroup?,
        savedInstance: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentPhoneWarningsAcceptanceBinding.inflate(inflater, containerViewGroup, false)
        return binding.root
    }

    /**
     * The back callback is tied to this fragment's lifecycle, so it is active only while the
     * fragment is started and is removed when it is destroyed; while active it consumes every
     * system back press.
     */
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        // The callback can be enabled or disabled here or in handleOnBackPressed() depending on when
        // we want to intercept the system back operation
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    private fun setupWebView() {
        binding.loadingProgressBar.visibility = View.INVISIBLE
        binding.webviewBody.apply {
            this@PhoneWarningsAcceptanceFragment.webFontSize(settings)
            setListener(this@PhoneWarningsAcceptanceFragment, this@PhoneWarningsAcceptanceFragment)
            setGeolocationEnabled(false)
            setMixedContentAllowed(true)
            setCookiesEnabled(true)
            setThirdPartyCookiesEnabled(true)
            settings.javaScriptEnabled = false
            settings.allowFileAccess = true
            settings.allowFileAccessFromFileURLs = true
            settings.allowContentAccess = true
            settings.allowUniversalAccessFromFileURLs = true
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            // When the web view has history, both key-down and key-up are consumed but goBack runs
            // only on ACTION_UP, so one press steps back one page; with no history the key is left
            // to normal back handling.
            this.setOnKeyListener { _, keyCode, keyEvent: KeyEvent? ->
                if (keyCode == KeyEvent.KEYCODE_BACK && this.canGoBack()) {
                    if (keyEvent?.action == KeyEvent.ACTION_UP) this.goBack()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }
    }

    /**
     * A failed page load disables Next, so the document cannot be accepted when it did not load;
     * onSSLError below does the same.
     */
    override fun onPageError(webResourceRequest: WebResourceRequest, webResourceError: WebResourceError) {
        binding.loadingProgressBar.hide()
        binding.btnPhoneWarningsNext.isEnabled = false
    }

    /**
     * In the non-sensor mode each finished load, including pages reached by links, checks the
     * preference and requests the dialog when the key is absent or false.
     */
    override fun onPageFinished(webView: WebView, url: String?) {
        binding.loadingProgressBar.hide()
        if (!agreementsViewModel.isSensorNotPhoneWarnings) {
            if (!prefs.getBoolean("KEY_PHONE_WARNING_STATE_PREFERENCE", false)) {
                showPhoneWarningsDialog()
            }
        }
    }

    override fun onPageStarted(url: String?, icon: Bitmap?) {
        binding.loadingProgressBar.show()
    }

    override fun onSSLError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        binding.loadingProgressBar.hide()
        binding.btnPhoneWarningsNext.isEnabled = false
    }

    /**
     * Download requests from the page are ignored.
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

    override fun onExternalPageRequest(webResourceRequest: WebResourceRequest): Boolean {
        return false
    }

    /**
     * Only the sensor mode forwards back to the view model; in the other mode the press is
     * swallowed by the callback and nothing happens.
     */
    private fun processBackPressed() {
        if (agreementsViewModel.isSensorNotPhoneWarnings) {
            agreementsViewModel.navigatePhoneWarningsBack()
        }
    }

    // Shows the phone warnings dialog once, or defers it while alarms are unavailable
    private fun showPhoneWarningsDialog() {
        // The deferral is kept in the shared alarmsUnavailablePhoneWarningsUpdate flag, so a later
        // call made while alarms are available picks it up.
        if (!NotificationUtils.isAlarmsUnavailableDnd()) {
            with(TridentMainActivityManager) {
                // Clearing the pending flag before the nested call keeps that call from recursing
                // again.
                if (alarmsUnavailablePhoneWarningsUpdate == true) {
                    alarmsUnavailablePhoneWarningsUpdate = false
                    showPhoneWarningsDialog()
                }
                // The tag lookup stops a second dialog from being added while one with the same
                // tag is attached to the child fragment manager.
                if (childFragmentManager.findFragmentByTag(
                        PhoneWarningDialog.PHONE_WARNINGS_DIALOG_TAG
                    ) == null
                ) {
                    childFragmentManager.beginTransaction()
                        .add(
                            PhoneWarningDialog(),
                            PhoneWarningDialog.PHONE_WARNINGS_DIALOG_TAG
                        )
                        .commit()
                }
            }
        } else {
            TridentMainActivityManager.alarmsUnavailablePhoneWarningsUpdate = true
        }
    }

    /**
     * Plain alert with a title, an update message and an OK button that only dismisses it; it
     * records no acceptance. As a nested class with a no-argument constructor it can be recreated
     * by the fragment manager.
     */
    class PhoneWarningDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialog.Builder(activity)
                .setTitle(getString(R.string.os_feature_warning_title))
                .setMessage(
                    getString(R.string.os_feature_warning_update)
                )
                .setPositiveButton(
                    getString(R.string.ok).uppercase(Locale.getDefault())
                ) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
        }

        companion object {
            const val PHONE_WARNINGS_DIALOG_TAG = "PHONE_WARNINGS_DIALOG_TAG"
        }
    }

    /**
     * Shows a back arrow whose clicks come back to this fragment through onNavigationClick.
     */
    private fun configureToolbar() {
        binding.toolbar.toolbarLayout.setPageTitleWithBack(
            this,
            getString(R.string.os_feature_warning_title),
            R.drawable.ic_arrow_start_black
        )
    }

    /**
     * The toolbar back arrow first steps back through the web view's history and only on the first
     * page falls through to processBackPressed.
     */
    override fun onNavigationClick() {
        if (binding.webviewBody.canGoBack()) {
            binding.webviewBody.goBack()
        } else {
            processBackPressed()
        }
    }
}
