/*
 * Runs the sign-in screen. It binds the email and password fields, enables the sign-in button from
 * their contents, checks the email and hands a LoginForm to a login view model shared across the
 * account navigation graph. The view model answers through two observed streams, one of LoginEvent
 * values and one of ResetPasswordEvent values. onLoginStateChanged turns each event into a
 * progress-bar change, a dialog or a navigation, and several routes end in onLoginSucceeded. The
 * toolbar arrow and the system back button both go through processBackPressed, which picks a
 * destination from the view model's pending-account and stage checks.
 */
package com.renlalio.trident.app.ui.libreview.view.login

import android.app.Application
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.ui.common.InputValidator.ValidationResult
import com.renlalio.trident.app.ui.libreview.data.LibreAccountManager
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.ui.libreview.data.form.LoginForm
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountLoginViewModel
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountLoginViewModel.LoginEvent
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountLoginViewModel.LoginEvent.*
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountLoginViewModel.ResetPasswordEvent
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppLanguageTracker
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.AppNavigation.navigateToAccountGraph
import com.renlalio.trident.app.util.AppNavigation.navigateToAgreementsGraph
import com.renlalio.trident.app.util.AppNavigation.navigateToHomeWithOptions
import com.renlalio.trident.app.util.AppNavigation.navigateToNavGraph
import com.renlalio.trident.app.util.AppNavigation.navigateToNorreNixWithOptions
import com.renlalio.trident.app.util.AppNavigation.navigateToStartup
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.EmailResetDialog
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.navigateToDirections
import com.renlalio.trident.app.util.ViewUtils.showDialog
import com.freestylelibre3.app.de.R
import app.ui.binding.LoginBinding
import kotlinx.coroutines.launch
import java.util.Locale

class LoginFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Scoped to the account navigation graph, so every fragment in that graph shares this instance
     * and its event streams, and it lives as long as the graph stays on the back stack.
     */
    private val libreAccountLoginViewModel: LibreAccountLoginViewModel by navGraphViewModels(
        R.id.libreview_account_graph
    )

    /**
     * Scoped to the root graph and used here only to resolve the start screen that follows sign-in
     * or back navigation.
     */
    private val startupViewModel: StartupViewModel by navGraphViewModels(R.id.nav_graph)

    private lateinit var binding: LoginBinding

    /**
     * Set to true just before showChangeDeviceDialog runs, and cleared by it. The dialog therefore
     * opens once per ShowChangeDeviceState event, and a repeat call with no new event returns at
     * once.
     */
    private var loginDialogShowing: Boolean = false

    /**
     * Written either by the prefill in initializeUi or by the email text watcher, and read by the
     * sign-in click and the change-device retry. As a lateinit, it must be written before either
     * of them reads it.
     */
    private lateinit var email: String
    /**
     * Written only by the password text watcher, so it holds the last text typed into the password
     * field.
     */
    private lateinit var password: String

    /**
     * The toolbar arrow takes the same path as the system back callback registered in onCreate, so
     * both lead to the same destination.
     */
    override fun onNavigationClick() {
        processBackPressed()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.signIn,
            R.drawable.ic_arrow_back
        )

        if (!libreAccountLoginViewModel.getCurrentUsername().isNullOrEmpty()) {
            email = libreAccountLoginViewModel.getCurrentUsername()!!
            binding.edtEmail.run {
                setText(email)
                setSelection(email.length)
            }
        }

        setupCreateAccountButton()

        setupForgotPasswordButton()

        // The watchers are attached after the prefill above, so that setText does not fire them.
        // This is why email is assigned directly on the line that prefills it.
        setupTextWatchers()

        // Marks the session accountless only when sign-in is optional and a different account is
        // pending.
        if (libreAccountLoginViewModel.isSignInOptional() && libreAccountLoginViewModel.hasPendingDifferentAccount()) {
            tridentMainViewModel.isAccountless()
        }
    }

    /**
     * When a different account is pending, the route depends on the stage. The connected-apps
     * stage opens create-account in the agreements graph and clears the root graph. The settings
     * stage opens the same agreements screen without pop options. Any other stage goes to the
     * resolved start screen. With no pending account, the user returns to landing through the root
     * graph.
     */
    private fun processBackPressed() {
        if (libreAccountLoginViewModel.hasPendingDifferentAccount()) {
            libreAccountLoginViewModel.navigateToSensorResults()
            if (libreAccountLoginViewModel.isConnectedAppsStage()) {
                libreAccountLoginViewModel.navigateToCreateAccountAgreements()
                // Pops the whole root graph, inclusive and without saving state, so that back from
                // the agreements screen cannot return here.
                val options = NavOptions.Builder()
                    .setPopUpTo(R.id.nav_graph, true, false)
                    .build()
                // The bundle key tells the agreements graph which of its fragments to open first.
                this.navController.navigateToAction(
                    R.id.action_Global_To_AgreementsGraph,
                    Bundle().apply { putString("agreementsGraphDestination", "createAnAccountFragment") },
                    options
                )
            } else if (libreAccountLoginViewModel.isNavigateSettingsStage()) {
                libreAccountLoginViewModel.navigateToAgreementsCreate()
                navigateToAgreementsGraph(navController, "createAnAccountFragment")
            } else {
                libreAccountLoginViewModel.navigateToSensorResults()
                // These pop options reach only the NorreNix branch below. The home branch uses
                // whatever the helper applies by default.
                val options = NavOptions.Builder()
                    .setPopUpTo(R.id.agreements_graph, true, false)
                    .build()
                val destination: String = startupViewModel.resolveStartFragment()
                // "HOME_FRAGMENT" selects home. Any other string is passed on unchanged as
                // norreNixDestination. For example, a result of "X" navigates with the bundle
                // {norreNixDestination: "X"}.
                if (destination == "HOME_FRAGMENT") {
                    navigateToHomeWithOptions(navController)
                } else {
                    val bundle = Bundle()
                    bundle.putString("norreNixDestination", destination)
                    navigateToNorreNixWithOptions(navController, bundle, options)
                }

            }
        } else {
            libreAccountLoginViewModel.navigateToLanding()
            AppNavigation.navigateToNavGraph(navController)
        }
    }

    /**
     * A sent event only shows the progress bar. The message event hides it and confirms that the
     * reset was sent. An error event hides it through showErrorDialog.
     */
    private fun onRecoverPasswordStateChanged(event: ResetPasswordEvent) {
        when (event) {
            is ResetPasswordEvent.ResetPasswordErrorEvent -> {
                showErrorDialog(event.errorInfo)
            }
            ResetPasswordEvent.ResetPasswordSentEvent -> {
                binding.progressBar.show()
            }
            is ResetPasswordEvent.ResetPasswordMessageEvent -> {
                binding.progressBar.hide()
                showDialog(requireContext()) {
                    setMessage(getString(R.string.passwordResetSent))
                        .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                }
            }
        }
    }

    /**
     * The central dispatcher for login events. Each branch manages the progress bar itself. Routes
     * that leave toward home or agreements navigate first and then call onLoginSucceeded. Events
     * not listed reach the empty else branch and are ignored.
     */
    private fun onLoginStateChanged(event: LoginEvent) {

        when (event) {
            ActionHomeState -> {
                binding.progressBar.hide()
                navController.navigateToAction(R.id.action_LoginFragment_to_HomeFragment)
                onLoginSucceeded()
            }
            LoginSuccessState -> {
                // commit writes the flag synchronously, so it is stored before finishLogin runs.
                if (libreAccountLoginViewModel.isLibreFeatureEnabled()) {
                    AppUtils.PreferencesProvider().getPreferences().edit().putBoolean("displayVitaminCDialog", true)
                        .commit()
                }
                // Passes true here, whereas the same-account signed-in path below passes false.
                libreAccountLoginViewModel.finishLogin(true)
                tridentMainViewModel.wasLoggedIn()
            }
            is LoginErrorEvent -> {
                showErrorDialog(event.errorInfo)
            }
            LoadingState -> {
                binding.progressBar.show()
            }
            NavigateBackState -> {
                onBackPressed()
            }
            SignedInState -> {

                // Defaults to "oldUser" when the key is absent, so the "existing" account-creation
                // event is sent unless another flow stored a different value.
                val analyticsFlowType: String? =
                    AppUtils.PreferencesProvider().getPreferences()
                        .getString(
                            "analyticsFlowType",
                            "oldUser"
                        )
                ServiceDirectory.INSTANCE.analyticsManager.event("login_attempt")
                if (analyticsFlowType.equals("oldUser")) {
                    val key = AnalyticsKeys.MissingLink.AccountCreation.key
                    val bundle = Bundle()
                    bundle.putString("account_creation_success", "existing")
                    ServiceDirectory.INSTANCE.analyticsManager.event(key, bundle)
                }

                // Runs only when the manager is non-null. The language report is skipped along
                // with the user change.
                TridentMainApplication.getBrazeManager()?.let {
                    it.changeUser(ProfileSessionStore.getAccountId())
                    AppLanguageTracker.reportAppLanguage(resources)
                }
                if (Bootstrapper.getLibreAccountManager().isDifferentAccountThanLastLogin()) {
                    // Account differs from the last login: ask before switching user
                    showChangeUserDialog()
                } else {
                    // Same account as last time: the login finishes, an alarm-config app event is
                    // recorded and the session is marked logged in, with no dialog.
                    libreAccountLoginViewModel.finishLogin(false)
                    AlarmManager.addAppEventForAlarmConfigChange()
                    tridentMainViewModel.wasLoggedIn()
                }
                // Runs in both branches, even while the change-user dialog is still open.
                // Resetting the flow type to "oldUser" makes later sign-ins report "existing".
                // apply writes asynchronously.
                Bootstrapper.getSharedPreferences().edit()
                    .putString("analyticsFlowType", "oldUser")
                    .putBoolean("SENSOR_TRANSITION_SHOWN_STATE", false)
                    .putBoolean("LAST_USER_ACCOUNT_ID", true)
                    .apply()

                // analytics call
                val key = AnalyticsKeys.MissingLink.LibreViewAccountRequired.key
                val analyticData = Bundle()
                analyticData.putString("exit", "sign in")
                ServiceDirectory.INSTANCE.analyticsManager.event(key, analyticData)
            }
            NavigateCreateAccountState -> {
                navigateToAgreementsGraph(navController, "createAnAccountFragment")
            }
            NavigateCreateNewAccountEvent -> {
                navigateToDirections(
                    navController, LoginFragmentDirections.toCreateNewAccountFragment()
                )
            }

            NavigateOsCompatibilityState -> {
                navigateToAccountGraph(navController, "osCompatibilityFragment")
            }

            NavigateCountryConfirmationEvent -> {
                navigateToDirections(
                    navController,
                    LoginFragmentDirections.toConfirmCountryFragment()
                )
            }
            // This and the next two agreement branches follow the same shape: hide progress, open
            // the agreements graph at the named fragment, then mark the login succeeded.
            PrivacyNoticeState -> {
                binding.progressBar.hide()
                navigateToAgreementsGraph(navController, "privacyNoticeAcceptanceFragment")
                onLoginSucceeded()
            }
            ResearchAcceptanceState -> {
                binding.progressBar.hide()
                navigateToDirections(
                    navController,
                    LoginFragmentDirections.toAgreementsGraph("researchAcceptanceFragment")
                )
                onLoginSucceeded()
            }
            HipaaAcceptanceState -> {
                binding.progressBar.hide()
                navigateToDirections(
                    navController,
                    LoginFragmentDirections.toAgreementsGraph("hipaaAcceptanceFragment")
                )
                onLoginSucceeded()
            }

            NavigateHomeState -> {
                // Pops back to homeFragment, inclusive, so that an existing home entry is replaced
                // rather than stacked under a new one.
                val options = NavOptions.Builder()
                    .setPopUpTo(R.id.homeFragment, true, false)
                    .build()
                navigateToHomeWithOptions(navController, options)

                binding.progressBar.hide()
                onLoginSucceeded()
            }
            LoginEvent.NavigateStartupState -> {
                navigateToStartup(navController)
            }

            // The flag must be set before the call, because showChangeDeviceDialog returns early
            // when it is false.
            ShowChangeDeviceState -> {
                binding.progressBar.hide()
                loginDialogShowing = true
                showChangeDeviceDialog()
            }

            TermsOfUseState -> {
                binding.progressBar.hide()
                navigateToDirections(
                    navController,
                    LoginFragmentDirections.toAgreementsGraph("termsOfUseAcceptanceFragment")
                )
                onLoginSucceeded()
            }

            // Uses the same start-screen resolution as the back path but pops the account graph
            // instead. onLoginSucceeded runs on both branches.
            NorreNixState -> {
                val options = NavOptions.Builder()
                    .setPopUpTo(R.id.libreview_account_graph, true, false)
                    .build()
                val destination: String = startupViewModel.resolveStartFragment()
                if (destination == "HOME_FRAGMENT") {
                    navigateToHomeWithOptions(navController)
                } else {
                    val bundle = Bundle()
                    bundle.putString("norreNixDestination", destination)
                    navigateToNorreNixWithOptions(navController, bundle, options)
                }
                onLoginSucceeded()
            }

            OpenHomeState -> {
                navigateToNavGraph(navController)
            }

            AccountlessState -> {
                tridentMainViewModel.isAccountless()
                binding.progressBar.hide()
            }
            else -> {}
        }
    }

    /**
     * These observers are kept as fields, so the same instances are registered against
     * viewLifecycleOwner in onViewCreated. LiveData removes them when the view is destroyed.
     */
    private val recoverPasswordObserver = Observer { event: ResetPasswordEvent ->
        onRecoverPasswordStateChanged(event)
    }

    private val uiLoginObserver = Observer { event: LoginEvent ->
        onLoginStateChanged(event)
    }

    /**
     * The span applies one typeface to the whole message, from 0 to its length with flags 0. The
     * dialog cannot be cancelled, so the user must choose: yes continues past the delete warning,
     * and no completes a logout. The yes label is uppercased using the default locale.
     */
    private fun showChangeUserDialog() {
        val spannableString = SpannableString(getString(R.string.changeUserMessage))
        spannableString.setSpan(
            TypefaceSpan("font/source_sans_pro_regular"),
            0, spannableString.length, 0
        )

        AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert_NoTitle)
            .setMessage(spannableString)
            .setPositiveButton(
                getString(R.string.yes).uppercase(Locale.getDefault())
            ) { dialog, which -> onChangeUserConfirmed(dialog, which) }
            .setNegativeButton(
                getString(R.string.no)
            ) { dialog, which -> onChangeUserCancelled(dialog, which) }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * The dialog is closed before the view model reacts, so it is gone before any navigation
     * caused by the warning flow.
     */
    private fun onChangeUserConfirmed(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
        libreAccountLoginViewModel.processContinueDeleteWarning()
    }

    private fun onChangeUserCancelled(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
        libreAccountLoginViewModel.onLogoutComplete()
    }

    /**
     * Sets the account flag before the main view model is told of the login and settles the
     * post-welcome UI. Every caller navigates first.
     */
    private fun onLoginSucceeded() {
        libreAccountLoginViewModel.setAccountFlag(true)
        tridentMainViewModel.wasLoggedIn()
        tridentMainViewModel.settleUiAtPostWelcome()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = LoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun setupTextWatchers() {
        binding.edtEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // The email watcher enables the button from the password field's contents. For
            // example, with the password "p" set, typing any email character enables it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding.btnLoginSignIn.isEnabled =
                    binding.edtPassword.text.toString().isNotEmpty()
                email = s.toString()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        binding.edtPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Both fields must be non-empty. For example, email "a" and password "" leaves the
            // button disabled, and typing "x" as the password enables it.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding.btnLoginSignIn.isEnabled =
                    s.isNotEmpty() && binding.edtEmail.text.toString().isNotEmpty()
                password = s.toString()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // Submits only after isEmailValid passes. Its two booleans differ from the change-device
        // retry, which sends true and false.
        binding.btnLoginSignIn.setOnClickListener { view ->
            if (isEmailValid(email)) {
                binding.edtEmail.error = null
                hideKeyboard()
                libreAccountLoginViewModel.btnLoginClick(LoginForm(email, password, false, true))
            }
        }
    }

    private fun setupCreateAccountButton() {
        binding.btnLoginCreateAccount.setOnClickListener { view ->
            libreAccountLoginViewModel.navigateAfterLogin()
        }
    }

    private fun setupForgotPasswordButton() {
        binding.btnForgotPassword.setOnClickListener {
            // The reset dialog opens with an empty email and passes back whatever address the user
            // entered.
            EmailResetDialog.showEmailResetDialog(requireContext(), "") { recoverEmail ->
                hideKeyboard()
                libreAccountLoginViewModel.onForgotPasswordClick(recoverEmail)
            }
        }
    }

    /**
     * Hides progress first, so an error from either stream also ends the loading state.
     */
    private fun showErrorDialog(errorInfo: String) {
        binding.progressBar.hide()
        showDialog(requireContext()) {
            setMessage(errorInfo)
                .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                }
        }
    }

    /**
     * Has side effects on both outcomes. Invalid sets the field error, moves focus to the field
     * and logs an app_error analytics event with the reason key. Valid clears the error.
     */
    private fun isEmailValid(email: String): Boolean {
        return when (val result = InputValidator.validateEmail(
            email, tridentMainViewModel.getApplication<Application>().applicationContext
        )) {
            is ValidationResult.Invalid -> {
                binding.edtEmail.error = result.errorMsg
                binding.edtEmail.requestFocus()

                val raw = Bundle().apply {
                    putString("app_error_reason", "ns_invalid_user_name")
                }
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", raw)
                return false
            }
            ValidationResult.Valid -> {
                binding.edtEmail.error = null
                return true
            }
        }
    }

    private fun showChangeDeviceDialog() {
        if (!loginDialogShowing) return
        loginDialogShowing = false
        showDialog(requireContext()) {
            setCancelable(false)
                .setMessage(getString(R.string.changeDeviceMessage))
                .setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ ->
                    binding.progressBar.hide()
                    dialogInterface.dismiss()
                }
                .setPositiveButton(getString(R.string.ok)) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // Launched in the fragment's lifecycleScope, so the retry is cancelled if the
                    // fragment is destroyed before it runs.
                    lifecycleScope.launch {
                        libreAccountLoginViewModel.btnLoginClick(LoginForm(email, password, true, false))
                    }
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle, so the callback handles back only while the fragment
        // is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The UI is initialized first, then both observers are attached, before
        // handleLoginStateChange is asked to publish the current state.
        initializeUi()
        libreAccountLoginViewModel.getLoginEvents().observe(
            viewLifecycleOwner, uiLoginObserver
        )
        libreAccountLoginViewModel.getResetPasswordEvents().observe(
            viewLifecycleOwner, recoverPasswordObserver
        )
        libreAccountLoginViewModel.handleLoginStateChange()

        // Check for an updated privacy notice once onboarding is complete.
        if (LibreAccountManager.isSymptomsDoNotMatchEnabled()) {
            // The privacy-notice check runs in lifecycleScope and is cancelled with the fragment.
            lifecycleScope.launch {
                Bootstrapper.getAgreementsManager().checkUpdatedPrivacyNotice()
            }
        }
    }
}
