/*
 * Shows the account-creation choice screen inside the agreements flow and turns user actions and
 * view-model events into navigation. It shares an AgreementsViewModel scoped to the agreements
 * graph back stack entry, so other screens in that graph read and write the same state. Button
 * taps log analytics and call view-model methods, and results come back as single-use
 * CreateAnAccountEvent values that the observer maps to destinations. Layout and back handling
 * split on isAccountlessSession and isSignInOptional. System back and the toolbar navigation icon
 * both run processBackPressed.
 */
package com.renlalio.trident.app.ui.agreements.view

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.viewModel.AgreementsViewModel
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.navigateTo
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R
import app.ui.binding.FragmentCreateAnAccountBinding
import kotlinx.coroutines.launch

class CreateAnAccountFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Assigned in onCreateView. Every listener and view access in initializeUi relies on it, so
     * reading it earlier throws.
     */
    private lateinit var binding: FragmentCreateAnAccountBinding

    // The view model is shared across the agreements navigation graph
    private val backStackEntry by lazy { findNavController().getBackStackEntry(R.id.agreements_graph) }
    /**
     * Resolved lazily against the agreements_graph back stack entry's store, extras and factory.
     * It only resolves while that graph is on the back stack, and the instance outlives this
     * fragment.
     */
    private val agreementsViewModel: AgreementsViewModel by createViewModelLazy(
        AgreementsViewModel::class,
        { backStackEntry.viewModelStore },
        { backStackEntry.defaultViewModelCreationExtras },
        { backStackEntry.defaultViewModelProviderFactory }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with the fragment as lifecycle owner, so the callback takes part only while
        // the fragment is started and is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) {
            processBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentCreateAnAccountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Observing with the view lifecycle owner means a recreated view subscribes again without
        // stacking observers. The single-use wrapper keeps an event that was already handled from
        // navigating a second time after resubscribing.
        agreementsViewModel.createAnAccountEvent.observe(viewLifecycleOwner, createAnAccountObserver)
        // Runs on every view creation, including when this screen is shown again from the back
        // stack.
        agreementsViewModel.resetLibreAccountState()
    }

    private fun initializeUi() {
        // Clears the pending account data flag each time the view is built.
        agreementsViewModel.setAccountDataPending(false)

        binding.toolbar.skipCreateAnAccountTextView.setOnClickListener {
            showAnonymousAccountDialog()
        }

        // Logs the LibreView account-type event before starting creation. In an accountless
        // session the account-required event is logged right after the coroutine is launched,
        // without waiting for the privacy check to finish.
        binding.btnCreateAnAccount.setOnClickListener {
            val propertyKey = Bundle()
            propertyKey.putString("create_an_account_type", "LibreView")
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, propertyKey)
            processCreateAnAccount()

            if (agreementsViewModel.isAccountlessSession) {
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.LibreViewAccountRequired.key, null)
            }
        }

        // Accountless sessions cannot skip: they get a visible sign-in button, a close icon and
        // the account-required title. Otherwise the skip link appears only when sign-in is
        // optional.
        if (agreementsViewModel.isAccountlessSession) {
            binding.signIn.visibility = View.VISIBLE
            binding.signIn.setOnClickListener {
                val propertyKey = Bundle()
                propertyKey.putString("exit", "sign in")
                ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.LibreViewAccountRequired.key, propertyKey)

                navigateToSignIn()
            }
            binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.accountRequired, R.drawable.ic_close)
            binding.toolbar.pageTitle.visibility = View.VISIBLE
            binding.toolbar.pageTitle.text = getString(R.string.accountRequired)
        } else {
            val skipView = binding.toolbar.skipCreateAnAccountTextView
            skipView.visibility = if (agreementsViewModel.isSignInOptional) View.VISIBLE else View.GONE

            // When sign-in is optional, the toolbar is flat and transparent with its title hidden,
            // which leaves only the back arrow and the skip link.
            if (agreementsViewModel.isSignInOptional) {
                binding.toolbar.toolbarLayout.elevation = 0f
                binding.toolbar.toolbarLayout.setBackgroundColor(Color.TRANSPARENT)
                binding.toolbar.pageTitle.visibility = View.GONE
            }

            binding.toolbar.toolbarLayout.setNavigationOnly(this, R.drawable.ic_arrow_start_black)
        }
    }

    private fun processCreateAnAccount() {
        // The progress bar stays visible while the privacy notice check suspends.
        // beginCreateAnAccount runs only after that check returns. The coroutine belongs to the
        // fragment's lifecycle scope and is cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            binding.loadingProgressBar.visibility = View.VISIBLE
            Bootstrapper.agreementsManager.checkUpdatedPrivacyNotice()
            binding.loadingProgressBar.visibility = View.GONE
            agreementsViewModel.beginCreateAnAccount()
        }
    }

    /**
     * Shared by system back and the toolbar icon. It always clears the pending LibreView account
     * flag before any navigation decision.
     */
    private fun processBackPressed() {
        agreementsViewModel.setLibreAccountPending(false)

        if (agreementsViewModel.isAccountlessSession) {
            val propertyKey = Bundle()
            propertyKey.putString("exit", "close")
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.LibreViewAccountRequired.key, propertyKey)

            // The stage decides where to exit. The connected-apps stage returns to the main graph
            // and the settings stage to the settings graph, both after navigateSensorResults. Any
            // other stage restarts account setup at the login screen of the LibreView account
            // graph and pops any existing copy of that graph first, inclusive.
            when {
                agreementsViewModel.isConnectedAppsStage() -> {
                    agreementsViewModel.navigateSensorResults()
                    AppNavigation.navigateToNavGraph(navController)
                }
                agreementsViewModel.isSettingsStage() -> {
                    agreementsViewModel.navigateSensorResults()
                    AppNavigation.navigateToDestination(navController, R.id.settings_graph)
                }
                else -> {
                    agreementsViewModel.startAccountSetup()

                    val navOptions = NavOptions.Builder()
                        .setPopUpTo(R.id.libreview_account_graph, true)
                        .build()

                    val navArgs = Bundle()
                    navArgs.putString("accountGraphDestination", "LOGIN_FRAGMENT")

                    navController.navigateToAction(R.id.action_Global_To_LibreViewAccountGraph,
                        navArgs,
                        navOptions
                    )
                }
            }
        } else {
            // Outside accountless sessions this fragment does not navigate itself;
            // startCreateAccountFlow on the view model takes over.
            agreementsViewModel.startCreateAccountFlow()
        }
    }

    private fun navigateToSignIn() {
        agreementsViewModel.startAccountSetup()

        // Pops the whole agreements graph, inclusive, before opening login, so back from the login
        // screen cannot return to these agreement screens.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.agreements_graph, true)
            .build()

        val navArgs = Bundle()
        navArgs.putString("accountGraphDestination", "LOGIN_FRAGMENT")

        navController.navigateToAction(R.id.action_Global_To_LibreViewAccountGraph,
            navArgs,
            navOptions
        )
    }

    /**
     * Logs the anonymous choice before the dialog opens, so the event is recorded even when the
     * user then cancels.
     */
    private fun showAnonymousAccountDialog() {
        val propertyKey = Bundle()
        propertyKey.putString("create_an_account_type", "anonymous")
        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, propertyKey)

        // Not cancelable, so only the continue and cancel buttons close it. Both buttons dismiss
        // the dialog with cancel().
        val alertDialog: AlertDialog = AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert_ByPassLogin)
            .setTitle(getString(R.string.continueWithoutAccount_Header))
            .setMessage(getString(R.string.continueWithoutAccount_Body2))
            .setPositiveButton(getString(R.string.continue_UPPERCASE)) { dialog: DialogInterface, _ ->
                dialog.cancel()
                agreementsViewModel.requestCreateAnAccount()
            }
            .setNegativeButton(getString(R.string.cancel_UPPERCASE)) { dialog: DialogInterface, _ ->
                agreementsViewModel.clearLowAlertLevel()
                dialog.cancel()
            }
            .setCancelable(false)
            .create()

        // The message view is looked up only after show(), once the dialog has built its views.
        // The lookup uses the platform id android:id/message and leaves the style unchanged if
        // that view is not found.
        alertDialog.show()

        // Restyle the platform's built-in dialog message view
        val messageView = alertDialog.findViewById<TextView>(resources.getIdentifier("message", "id", "android"))
        messageView?.setTextAppearance(R.style.Abbott_TextAppearance_Bold_Message)
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    /**
     * Each event is consumed once through getContentIfNotHandled. A null result means it was
     * already handled, and nothing happens.
     */
    private val createAnAccountObserver = Observer { singleUse: SingleUseEvent<AgreementsViewModel.CreateAnAccountEvent> ->
        val navEvent = singleUse.getContentIfNotHandled()
        navEvent?.apply {
            when (this) {
                // Pops the agreements graph inclusively and opens the LibreView account graph at
                // the create-new-account destination. This is the same pattern as
                // navigateToSignIn, with a different destination argument.
                AgreementsViewModel.CreateAnAccountEvent.AccountCreationStarted -> {
                    val navOptions = NavOptions.Builder()
                        .setPopUpTo(R.id.agreements_graph, true)
                        .build()

                    val navArgs = Bundle()
                    navArgs.putString("accountGraphDestination", "CREATE_NEW_ACCOUNT_FRAGMENT")

                    navController.navigateToAction(R.id.action_Global_To_LibreViewAccountGraph,
                        navArgs,
                        navOptions
                    )
                }
                AgreementsViewModel.CreateAnAccountEvent.AccountCreationRetry -> {
                    // Re-enters the agreements graph and passes the given destination string as
                    // its argument.
                    AppNavigation.navigateToAgreementsGraph(navController, "termsOfUseAcceptanceFragment")
                }
                AgreementsViewModel.CreateAnAccountEvent.AccountCreationCompleted -> AppNavigation.navigateToPhoneWarningsAcceptance(navController)
                AgreementsViewModel.CreateAnAccountEvent.HipaaNoticeRequired -> AppNavigation.navigateToHipaaAcceptance(navController)
                AgreementsViewModel.CreateAnAccountEvent.PrivacyNoticeRequired -> AppNavigation.navigateToPrivacyNoticeAcceptance(navController)
                is AgreementsViewModel.CreateAnAccountEvent.PhoneWarningsRequired -> navController.navigateTo(R.id.action_CreateAnAccountFragment_To_PhoneWarningsAcceptanceFragment)
                AgreementsViewModel.CreateAnAccountEvent.ResearchNoticeRequired -> AppNavigation.navigateToResearchAcceptance(navController)
            }
        }
    }
}
