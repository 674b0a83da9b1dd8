/*
 * Runs the adult account-creation screen: the create button is enabled from a stream built over
 * the three text fields and the contact radio group, and a click validates email, password and
 * confirmation in that order before passing an AdultRegistrationForm to
 * LibreAccountSignupViewModel. The view model answers through a LiveData of SingleUseEvent values,
 * which handleRegistrationEvent turns into progress-bar changes, dialogs, analytics events and
 * navigation. initializeUi must set isHipaaEnable before the validity stream is built, because
 * that stream reads the flag. Back presses and the toolbar arrow both go to the same view-model
 * call instead of popping the back stack here.
 */
package com.renlalio.trident.app.ui.libreview.view.signup

import android.app.Application
import android.os.Bundle
import android.text.SpannableString
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.navGraphViewModels
import app.combine.BooleanCombiner
import app.ui.binding.AdultRegistrationBinding
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.ui.libreview.data.form.AdultRegistrationForm
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountSignupViewModel
import com.renlalio.trident.app.ui.startup.viewModel.StartupViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.upload.LibreViewManager
import com.renlalio.trident.app.util.AppLanguageTracker
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.popBackStackLogged
import com.renlalio.trident.app.util.ViewUtils.showDialog
import com.freestylelibre3.app.de.R
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import textutil.ListJoiner
import com.jakewharton.rxbinding2.widget.RxRadioGroup
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Locale

/**
 * Implements NavigationClickListener so the back arrow that initializeUi sets on the toolbar
 * reports to onNavigationClick.
 */
class AdultRegistrationFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: AdultRegistrationBinding
    /**
     * Set once per view in initializeUi. When true, the contact radio group is hidden and no
     * choice is needed for the form to count as filled.
     */
    private var isHipaaEnable: Boolean = false
    /**
     * Both view models come from navGraphViewModels, so they are shared with other destinations of
     * the same graph and outlive this fragment. The signup view model is cleared once
     * libreview_account_graph leaves the back stack.
     */
    private val startupViewModel by navGraphViewModels<StartupViewModel>(R.id.nav_graph)
    private val libreAccountSignupViewModel by navGraphViewModels<LibreAccountSignupViewModel>(R.id.libreview_account_graph)
    /**
     * Holds the subscription that drives btnCreateAccount's enabled state. The subscription is
     * also bound to the button's attachment and is disposed in onDestroy.
     */
    private var adultRegistrationObservable: Disposable? = null

    /**
     * Kept as a field so one observer instance is reused. It is registered with
     * viewLifecycleOwner, so it stops receiving events when the view is destroyed.
     */
    private val adultRegistrationObserver =
        Observer<SingleUseEvent<LibreAccountSignupViewModel.AdultRegistrationEvent>> { singleUseEvent ->
            handleRegistrationEvent(singleUseEvent)
        }

    /**
     * On rejection, focuses the email field with the validator's message, logs an app_error
     * analytics event and returns false. The click handler stops at that point, so the password
     * and confirmation are not checked.
     */
    private fun validateEmailInput(email: String): Boolean {
        val result = InputValidator.validateEmail(
            email,
            tridentMainViewModel.getApplication<Application>().baseContext
        )
        return if (result is InputValidator.ValidationResult.Invalid) {
            binding.edtRegistrationEmail.apply {
                requestFocus()
                error = result.errorMsg
            }
            Bundle().apply {
                putString("app_error_reason", "ns_invalid_user_name")
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", this)
            }
            false
        } else {
            binding.edtRegistrationPassword.error = null
            true
        }
    }

    /**
     * Follows the email check's pattern, but a rejection is recorded as
     * password_requirements_error under the account-creation analytics key instead of as an
     * app_error.
     */
    private fun validatePasswordInput(password: String): Boolean {
        val result = InputValidator.validatePassword(
            password,
            tridentMainViewModel.getApplication<Application>().baseContext
        )
        return if (result is InputValidator.ValidationResult.Invalid) {
            Bundle().apply {
                putString("account_creation_success", "password_requirements_error")
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.MissingLink.AccountCreation.key,
                    this
                )
            }
            binding.edtRegistrationPassword.apply {
                requestFocus()
                error = result.errorMsg
            }
            false
        } else {
            binding.edtRegistrationPassword.error = null
            true
        }
    }

    /**
     * Uses plain string inequality, so any difference in case or whitespace counts as a mismatch
     * and shows passwordMismatchErrorMessage on the confirmation field.
     */
    private fun confirmPasswordMatches(confirm: String, password: String): Boolean {
        return if (confirm != password) {
            Bundle().apply {
                putString("account_creation_success", "password_match_error")
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.MissingLink.AccountCreation.key,
                    this
                )
            }
            binding.edtRegistrationConfirm.apply {
                requestFocus()
                error = getString(R.string.passwordMismatchErrorMessage)
            }
            false
        } else {
            binding.edtRegistrationConfirm.error = null
            true
        }
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.adultRegistrationTitle,
            R.drawable.ic_arrow_back
        )

        // Read before setupCreateAccountButton runs, so the radio entry of the validity stream
        // sees the current value. INVISIBLE, rather than GONE, keeps the group's space in the
        // layout.
        isHipaaEnable = AgreementsManager.isHipaaEnabled()
        binding.radioGroupLayout.visibility = if (isHipaaEnable) View.INVISIBLE else View.VISIBLE

        setupCreateAccountButton()
    }

    /**
     * contentIfNotHandled is read once. If it returns null, no branch matches, the when falls to
     * else and nothing happens. This matters because LiveData hands its latest value to each newly
     * attached observer.
     */
    private fun handleRegistrationEvent(singleUseEvent: SingleUseEvent<LibreAccountSignupViewModel.AdultRegistrationEvent>) {
        val event = singleUseEvent.contentIfNotHandled
        when (event) {
            // The reset event runs the same completion steps as a successful signup where the
            // account has not changed.
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationResetEvent -> {
                onSignupSuccess()
            }
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationNavigateEvent -> {
                // Hides the progress bar shown by the in-progress event.
                tridentMainViewModel.isAccountless()
                binding.progressBar.hide()
            }
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationStartedEvent -> {
                navController.popBackStackLogged()
            }
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationInProgressEvent -> {
                binding.progressBar.show()
            }
            is LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationErrorEvent -> {
                // Every error branch hides the progress bar and logs other_error before a
                // non-cancelable dialog shows the view model's errorInfo.
                binding.progressBar.hide()

                Bundle().apply {
                    putString("account_creation_success", "other_error")
                    ServiceDirectory.INSTANCE.analyticsManager.event(
                        AnalyticsKeys.MissingLink.AccountCreation.key,
                        this
                    )
                }

                if (event.statusCode == 12) // Code for existing user
                {
                    // Offers a sign-in shortcut. The login action pops libreview_account_graph
                    // inclusively, so back from login does not return to this form and the shared
                    // signup view model is cleared.
                    showDialog(requireContext()) {
                        setMessage(event.errorInfo)
                        setCancelable(false)
                        setNegativeButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        setPositiveButton(getString(R.string.signIn)) { dialog, _ ->
                            dialog.dismiss()
                            navigateToAction(
                                navController,
                                R.id.action_AdultRegistrationFragment_to_LoginFragment,
                                null,
                                NavOptions.Builder()
                                    .setPopUpTo(R.id.libreview_account_graph, true)
                                    .build()
                            )
                        }

                        // This runs while the dialog is being built, so the duplicate-user event
                        // is logged once each time the dialog is shown, not when a button is
                        // pressed.
                        Bundle().apply {
                            putString("app_error_reason", "ns_duplicate_user")
                            ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", this)
                        }
                    }
                } else {
                    showDialog(requireContext()) {
                        setMessage(event.errorInfo)
                        setCancelable(false)
                        setNegativeButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }
                }
            }
            // Logs two analytics events, then either asks about replacing the last signed-in
            // user's data or finishes at once through onSignupSuccess.
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationSuccessEvent -> {
                Bundle().apply {
                    putString("account_creation_success", "success")
                    ServiceDirectory.INSTANCE.analyticsManager.event(
                        AnalyticsKeys.MissingLink.AccountCreation.key,
                        this
                    )
                }
                Bundle().apply {
                    putString("exit", "create account")
                    ServiceDirectory.INSTANCE.analyticsManager.event(
                        AnalyticsKeys.MissingLink.LibreViewAccountRequired.key,
                        this
                    )
                }

                if (Bootstrapper.getLibreAccountManager().isDifferentAccountThanLastLogin()) {
                    showChangeUserDialog()
                } else {
                    onSignupSuccess()
                }
                // brazeManager may be null, and in that case the user change and the language
                // report are both skipped.
                TridentMainApplication.brazeManager?.let {
                    it.changeUser(ProfileSessionStore.getAccountId())
                    AppLanguageTracker.reportAppLanguage(resources)
                }

                Bootstrapper.getSharedPreferences().edit().putBoolean("LAST_USER_ACCOUNT_ID", true).apply()
            }
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationSensorResultsEvent -> {
                // Popping libreview_account_graph inclusively removes the signup screens from the
                // back stack. For example, a result of "HOME_FRAGMENT" goes home, and any other
                // string goes to sensor activation as the norreNixDestination argument.
                val options = NavOptions.Builder()
                    .setPopUpTo(R.id.libreview_account_graph, true)
                    .build()
                when (val sensorDestination = startupViewModel.resolveStartFragment()) {
                    "HOME_FRAGMENT" -> {
                        navigateToAction(
                            navController,
                            R.id.action_global_homeFragment,
                            null,
                            options
                        )
                    }
                    else -> {
                        val bundle = Bundle().apply {
                            putString(
                                "norreNixDestination",
                                sensorDestination
                            )
                        }
                        navigateToAction(
                            navController,
                            R.id.action_global_sensor_activation,
                            bundle,
                            options
                        )
                    }
                }
            }
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationTutorialEvent -> {
                // Passes the same navController that every other branch uses. The choice of
                // destination rests on this event alone.
                AppNavigation.navigateToUnitOfMeasurement(navController)
            }
            LibreAccountSignupViewModel.AdultRegistrationEvent.AdultRegistrationPhoneWarningsEvent -> {
                AppNavigation.navigateToAgreementsGraph(navController, "phoneWarningsNoticeAcceptanceFragment")
            }
            else -> Unit
        }
    }

    /**
     * Shared by the reset event and by the success path where the account is unchanged. The next
     * screen is not picked here: processNextDestination(true) leaves that choice to the view
     * model.
     */
    private fun onSignupSuccess() {
        LibreViewManager.updateUploadRecordsLimit()
        Bundle().apply {
            putString("account_creation_success", "success")
            ServiceDirectory.INSTANCE.analyticsManager.event(
                AnalyticsKeys.MissingLink.AccountCreation.key, this
            )
        }
        ServiceDirectory.INSTANCE.analyticsManager.event("signup_attempt")
        libreAccountSignupViewModel.processNextDestination(true)
        AlarmManager.addAppEventForAlarmConfigChange()
        tridentMainViewModel.wasLoggedIn()
        tridentMainViewModel.settleUiAtPostWelcome()
    }

    /**
     * Serves both the system back callback and the toolbar arrow, so the fragment never pops
     * itself on back and leaves that decision to the view model.
     */
    private fun processBackPressed() {
        libreAccountSignupViewModel.showAdultRegistration()
    }

    private fun setupCreateAccountButton() {

        val isAdultFormValidObservable: Observable<Boolean> = buildFormValidObservable()

        // RxLifecycle's bindView ends the stream when the button detaches from its window. Each
        // Boolean emitted is passed directly to setEnabled.
        adultRegistrationObservable =
            isAdultFormValidObservable
                .compose(RxLifecycleAndroid.bindView<Boolean>(binding.btnCreateAccount))
                .subscribe(binding.btnCreateAccount::setEnabled)

        // The checks run in order and stop at the first failure, so only the first failing field
        // gets focus and a new error on each click.
        binding.btnCreateAccount.setOnClickListener {
            val email = binding.edtRegistrationEmail.text.toString()

            if (!validateEmailInput(email)) return@setOnClickListener

            val password = binding.edtRegistrationPassword.text.toString()

            if (!validatePasswordInput(password)) return@setOnClickListener

            val confirm = binding.edtRegistrationConfirm.text.toString()

            if (!confirmPasswordMatches(confirm, password)) return@setOnClickListener

            // Maps the yes and no ids directly. No selection, for example a hidden group that was
            // never touched (checkedRadioButtonId -1), falls to else and gives false.
            val optIn =
                when (binding.accountContactOptIn.checkedRadioButtonId) {
                    R.id.yes -> true
                    R.id.no -> false
                    else -> false
                }

            // The keyboard is hidden only after every check passes, so on a failed check it stays
            // open on the field that has focus.
            hideKeyboard()
            libreAccountSignupViewModel.btnCreateAdultAccountClick(
                AdultRegistrationForm(
                    email = email,
                    password = password,
                    contactOptIn = optIn
                )
            )
        }
    }

    /**
     * Shown when the new account differs from the last login. Yes hands off to the view model's
     * delete-previous-data step. No resets pending registration events and leaves the signup graph
     * for home or sensor activation, in the same way as the sensor-results event.
     */
    private fun showChangeUserDialog() {
        val message = SpannableString(getString(R.string.changeUserMessage))
        // The span covers the whole message, from 0 to its length, so all of the text uses the
        // regular font.
        message.setSpan(
            TypefaceSpan("font/source_sans_pro_regular"),
            0,
            message.length,
            0
        )
        AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert_NoTitle)
            .setMessage(message)
            .setPositiveButton(getString(R.string.yes).uppercase(Locale.getDefault())) { dialog, _ ->
                dialog?.cancel()
                libreAccountSignupViewModel.processContinueDeletePreviousUserDataWarning()
            }
            .setNegativeButton(getString(R.string.no)) { dialog, _ ->
                dialog?.cancel()
                libreAccountSignupViewModel.resetRegistrationEvents()
                val options = NavOptions.Builder()
                    .setPopUpTo(R.id.libreview_account_graph, true)
                    .build()
                when (val sensorDestination = startupViewModel.resolveStartFragment()) {
                    "HOME_FRAGMENT" -> AppNavigation.navigateToHomeWithOptions(navController)
                    else -> {
                        AppNavigation.navigateToNorreNixWithOptions(
                            navController,
                            Bundle().apply { putString("newSensorApplyFragment", sensorDestination) },
                            options
                        )
                    }
                }
            }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * Passes BooleanCombiner.all one boolean stream per required input. RxBinding's text and
     * checked streams emit their current value on subscribe, so each entry starts from the form's
     * present state.
     */
    private fun buildFormValidObservable(): Observable<Boolean> = BooleanCombiner.all(
        RxTextView.textChanges(binding.edtRegistrationEmail).map { cs: CharSequence -> ListJoiner.hasContent(cs) },
        RxTextView.textChanges(binding.edtRegistrationPassword).map { cs: CharSequence -> ListJoiner.hasContent(cs) },
        RxTextView.textChanges(binding.edtRegistrationConfirm).map { cs: CharSequence -> ListJoiner.hasContent(cs) },
        // A contact choice is only required while the radio group is shown
        RxRadioGroup.checkedChanges(binding.accountContactOptIn).map { checkedId: Int -> isHipaaEnable || checkedId != -1 }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate with the fragment as owner, so the callback follows the
        // fragment's lifecycle rather than the view's and takes the back press while it is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = AdultRegistrationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initializeUi runs first because it sets isHipaaEnable and builds the button's validity
        // stream.
        initializeUi()
        // The observer is attached before navigateAdultRegistration runs, so any event that call
        // emits already has a listener.
        libreAccountSignupViewModel.adultRegistrationEvents.observe(viewLifecycleOwner, adultRegistrationObserver)
        libreAccountSignupViewModel.navigateAdultRegistration()
    }

    override fun onDestroy() {
        // The subscription is replaced on each onViewCreated but checked and disposed here only
        // once. bindView ends the earlier subscriptions when their button detaches.
        adultRegistrationObservable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        super.onDestroy()
    }

    override fun onNavigationClick() {
       processBackPressed()
    }

    override fun onActionClick() {
        super.onActionClick()
    }
}
