/*
 * Drives the guardian-and-minor LibreView account sign-up screen. Six RxBinding streams from the
 * form feed BooleanCombiner.all, and its output enables or disables the Create Account button. A
 * click re-checks the email, the password and the password match, then passes a
 * ChildRegistrationForm to the shared LibreAccountSignupViewModel. The view model answers through
 * single-use MinorRegistrationEvent values. Their observer shows progress and error dialogs, logs
 * analytics and chooses the next destination: login, home, sensor activation, tutorial or
 * agreements. Back presses and the toolbar arrow also go through the view model rather than
 * popping the back stack here.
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
import com.renlalio.trident.app.TridentMainApplication
import com.renlalio.trident.app.frameworks.alarms.AlarmManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.agreements.data.AgreementsManager
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.ui.common.InputValidator.ValidationResult
import com.renlalio.trident.app.ui.common.SingleUseEvent
import com.renlalio.trident.app.ui.libreview.data.ProfileSessionStore
import com.renlalio.trident.app.ui.libreview.data.form.ChildRegistrationForm
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountSignupViewModel
import com.renlalio.trident.app.ui.libreview.viewModel.LibreAccountSignupViewModel.MinorRegistrationEvent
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
import app.ui.binding.MinorRegistrationBinding
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Locale
import app.combine.BooleanCombiner

/**
 * Implements the toolbar listener so the arrow and the system back button share
 * processBackPressed.
 */
class MinorRegistrationFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    /**
     * Assigned in onCreateView, so it must not be read before that point; every other method here
     * assumes it is set.
     */
    private lateinit var binding: MinorRegistrationBinding
    /**
     * Read inside the opt-in stream's map lambda, so it must be set before that stream is
     * subscribed in initializeUi.
     */
    private  var isHipaaEnable = false
    /**
     * Created only in initializeUi, so it stays uninitialized if the fragment is destroyed before
     * its view exists.
     */
    private lateinit var minorDetailsDisposable: Disposable
    /**
     * Scoped to the LibreView account navigation graph, so every destination in that graph shares
     * this instance and its pending events.
     */
    private  val libreAccountSignupViewModel: LibreAccountSignupViewModel by navGraphViewModels(R.id.libreview_account_graph)
    /**
     * Scoped to the app-wide graph; it is used here only to work out the start destination after
     * registration.
     */
    private val startupViewModel: StartupViewModel by navGraphViewModels(R.id.nav_graph)


    /**
     * The observer is attached before navigateChildRegistration runs, so any event that call
     * produces reaches this view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        libreAccountSignupViewModel.minorRegistrationEvents.observe(viewLifecycleOwner, childRegistrationObserver)
        libreAccountSignupViewModel.navigateChildRegistration()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MinorRegistrationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onNavigationClick() {
        processBackPressed()
    }

    /**
     * The callback is tied to this fragment's lifecycle and only runs while the fragment is at
     * least started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Handle the back press on the minor screen
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    /**
     * The isInitialized check covers a fragment destroyed before onViewCreated ran, where dispose
     * would otherwise throw on the uninitialized property.
     */
    override fun onDestroy() {
        if (::minorDetailsDisposable.isInitialized && !minorDetailsDisposable.isDisposed) {
            minorDetailsDisposable.dispose()
        }
        super.onDestroy()
    }


    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(this,R.string.minorRegistrationTitle, R.drawable.ic_arrow_back)

        // This is read before the subscription below because RxBinding emits the current radio
        // state as soon as a stream is subscribed.
        isHipaaEnable = AgreementsManager.isHipaaEnabled()
        // Manage dynamic enabled/disabled state of the Create Account button
        minorDetailsDisposable = createFormValidObservable()
            .compose(RxLifecycleAndroid.bindView(binding.btnCreateAccount))
            .subscribe(binding.btnCreateAccount::setEnabled)
        // With HIPAA on, the opt-in group is hidden but keeps its layout space, and
        // isOptInSelected treats it as satisfied.
        if(isHipaaEnable)
        {
            binding.radioGroupLayout.visibility =  View.INVISIBLE
        }
        else
        {
            binding.radioGroupLayout.visibility =  View.VISIBLE
        }

        bindCreateAccountClick()
    }

    /**
     * The button's enabled state follows whatever BooleanCombiner.all emits from these six
     * streams, each of which emits once on subscribe and again on every change.
     */
    private fun createFormValidObservable(): Observable<Boolean> =
        BooleanCombiner.all(
            guardianFirstNameValid(),
            guardianLastNameValid(),
            guardianEmailValid(),
            minorPasswordValid(),
            confirmMinorPasswordValid(),
            isOptInSelected()
        )

    /**
     * The four text checks and the confirm check below test only for non-empty input; format and
     * strength rules are applied on click.
     */
    private fun guardianFirstNameValid() =
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(binding.edtGuardianFirstName).map { org.apache.commons.lang3.StringUtils.isNotEmpty(it) }

    private fun guardianLastNameValid() =
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(binding.edtGuardianLastName).map { org.apache.commons.lang3.StringUtils.isNotEmpty(it) }

    private fun guardianEmailValid() =
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(binding.edtGuardianEmail).map { org.apache.commons.lang3.StringUtils.isNotEmpty(it) }

    private fun confirmMinorPasswordValid() =
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(binding.edtMinorConfirmPassword).map { org.apache.commons.lang3.StringUtils.isNotEmpty(it) }

    private fun minorPasswordValid() =
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(binding.edtMinorPassword).map { org.apache.commons.lang3.StringUtils.isNotEmpty(it) }

    /**
     * A checked id of -1 means no radio button is selected. For example, with no choice made and
     * HIPAA off this maps to false, while with HIPAA on it maps to true whatever is checked.
     */
    private fun isOptInSelected() =
     com.jakewharton.rxbinding2.widget.RxRadioGroup.checkedChanges(binding.accountContactOptIn).map { it !=  -1 || isHipaaEnable }

    /**
     * No navigation happens here directly; any screen change comes back as an event handled by
     * childRegistrationObserver.
     */
    private fun processBackPressed() {
        libreAccountSignupViewModel.showMinorRegistration()
    }

    /**
     * The checks run in order email, password, then match, and the first failure returns early. So
     * an invalid email leaves the password fields unchecked and only one field shows an error.
     */
    private fun bindCreateAccountClick() {
        binding.btnCreateAccount.setOnClickListener {
            val guardianFirstName = binding.edtGuardianFirstName.text.toString()
            val guardianLastName = binding.edtGuardianLastName.text.toString()
            val guardianEmail = binding.edtGuardianEmail.text.toString()
            val minorPassword = binding.edtMinorPassword.text.toString()
            if (!validateGuardianEmail(guardianEmail)) return@setOnClickListener
            if (!validateMinorPassword(minorPassword)) return@setOnClickListener
            val minorConfirmPassword = binding.edtMinorConfirmPassword.text.toString()
            if (!validatePasswordsMatch(minorConfirmPassword, minorPassword)) return@setOnClickListener

            // This is the fallback opt-in value used when neither radio button is checked, as
            // happens when the group is hidden.
            val email = false
            val optInStatus = binding.accountContactOptIn.checkedRadioButtonId
            // Maps the radio choice to a Boolean: "no" gives false, "yes" gives true, and an
            // unchecked group (id -1) gives false.
            val isOptInSelected = when (optInStatus) {
                R.id.no -> false
                R.id.yes -> true
                else -> email
            }

            hideKeyboard()

            libreAccountSignupViewModel.btnCreateMinorAccountClick(
                ChildRegistrationForm(
                    parentFirstName = guardianFirstName,
                    parentLastName = guardianLastName,
                    email = guardianEmail,
                    password = minorPassword,
                    contactOptIn = isOptInSelected
                )
            )
        }
    }

    /**
     * Each event is handled once through getContentIfNotHandled. A null result or any unlisted
     * event falls to the empty else branch.
     */
    private val childRegistrationObserver =
        Observer<SingleUseEvent<MinorRegistrationEvent>> { event ->
                when (val registrationEvent = event.getContentIfNotHandled()) {
                    // Hides any spinner that a previous in-progress event left showing.
                    MinorRegistrationEvent.MinorRegistrationResetEvent -> {
                        tridentMainViewModel.isAccountless()
                        binding.progressBar.hide()
                    }

                    MinorRegistrationEvent.MinorRegistrationCancelEvent -> finishRegistration()

                    MinorRegistrationEvent.MinorRegistrationShowEvent -> {
                        navController.popBackStackLogged()
                    }

                    MinorRegistrationEvent.MinorRegistrationInProgressEvent -> {
                        binding.progressBar.show()
                    }

                    is MinorRegistrationEvent.MinorRegistrationErrorEvent -> {
                        // The spinner is hidden before either dialog so it cannot stay visible
                        // behind the message.
                        binding.progressBar.hide()
                        // Duplicate user: offer to sign in instead
                        if(registrationEvent.statusCode == 12){
                            // Non-cancelable, so the user must pick OK to stay or Sign In to leave
                            // for login.
                            showDialog(requireContext()) {
                                setMessage(registrationEvent.errorInfo)
                                setCancelable(false)
                                setNegativeButton(getString(R.string.ok)) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                setPositiveButton(getString(R.string.signIn)) { dialog, _ ->
                                    dialog.dismiss()
                                    // Popping up to and including the account graph removes every
                                    // sign-up screen, so back from login does not return here.
                                    navController.navigateToAction(
                                        R.id.action_MinorRegistrationFragment_to_LoginFragment,
                                        bundle = null,
                                        navOptions = NavOptions.Builder()
                                            .setPopUpTo(R.id.libreview_account_graph, true)
                                            .build()
                                    )
                                }
                            }
                            val accountMap = Bundle()
                            accountMap.putString("app_error_reason", "ns_duplicate_user")
                            ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", accountMap)
                        }else {
                            // Any other status code shows only the server's message with a single
                            // OK button.
                            showDialog(requireContext()) {
                                setMessage(registrationEvent.errorInfo)
                                setCancelable(false)
                                setNegativeButton(getString(R.string.ok)) { dialog, _ ->
                                    dialog.dismiss()
                                }
                            }
                        }
                    }

                    // Two analytics events are logged before navigating: one marks the account as
                    // created, the other records the exit reason.
                    MinorRegistrationEvent.MinorRegistrationSuccessEvent -> {
                        val creationMap = Bundle()
                        creationMap.putString("account_creation_success", "success")
                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, creationMap)
                        val exitMap = Bundle()
                        exitMap.putString("exit", "create account")
                        ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.LibreViewAccountRequired.key, exitMap)
                        // The change-user dialog does not block, so the Braze and preference steps
                        // below run at once, whichever button is later pressed.
                        if (Bootstrapper.libreAccountManager.isDifferentAccountThanLastLogin())
                            showChangeUserDialog()
                        else
                            finishRegistration()
                        // Skipped entirely when getBrazeManager returns null; otherwise the user
                        // id and app language are reported together.
                        TridentMainApplication.getBrazeManager()?.let {
                            it.changeUser(ProfileSessionStore.getAccountId())
                            AppLanguageTracker.reportAppLanguage(resources)
                        }
                        // Both flags are written asynchronously with apply, after the navigation
                        // choice above has been made.
                        Bootstrapper.sharedPreferences.edit()
                            .putBoolean("LAST_USER_ACCOUNT_ID",true)
                            .putBoolean("INITIAL_ACCOUNT_CREATED_IS_MINOR",true)
                            .apply()
                    }

                    // Clears the whole account graph from the back stack on either path, so back
                    // does not reopen registration.
                    MinorRegistrationEvent.MinorRegistrationSensorResultsEvent -> {
                    val navOptions = NavOptions.Builder()
                        .setPopUpTo(R.id.libreview_account_graph, true)
                        .build()
                    // Any value other than "HOME_FRAGMENT" is treated as a sensor-activation
                    // target and passed on as the navigation argument.
                    val connected = startupViewModel.resolveStartFragment()
                    if (connected == "HOME_FRAGMENT") {
                        navController.navigateToAction(
                            R.id.action_global_homeFragment,
                            bundle = null,
                            navOptions = navOptions
                        )
                    } else {
                        val bundle = Bundle()
                        bundle.putString("norreNixDestination",connected)
                        navController.navigateToAction(
                            R.id.action_global_sensor_activation,
                            bundle = bundle,
                            navOptions = navOptions
                        )
                    }
                    }

                MinorRegistrationEvent.MinorRegistrationTutorialEvent -> {
                    AppNavigation.navigateToUnitOfMeasurement(navController)
                }

                MinorRegistrationEvent.MinorRegistrationPhoneWarningsEvent -> {
                    AppNavigation.navigateToAgreementsGraph(navController,"phoneWarningsNoticeAcceptanceFragment")
                }

                else -> {
                }
            }
        }
    /**
     * Called on cancel, on success with the same account as the last login, and from neither
     * dialog button. The progress bar is hidden here because an in-progress event may have shown
     * it.
     */
    private fun finishRegistration() {
        LibreViewManager.updateUploadRecordsLimit()
        binding.progressBar.hide()
        // The account flag is set before processNextDestination runs, so the next-destination
        // logic sees an account as present.
        libreAccountSignupViewModel.setLibreAccountFlag(true)
        libreAccountSignupViewModel.processNextDestination(false)
        AlarmManager.addAppEventForAlarmConfigChange()
        tridentMainViewModel.wasLoggedIn()

        tridentMainViewModel.settleUiAtPostWelcome()

    }

    /**
     * Validation uses the application's base context, not the fragment's, to build the message.
     */
    private fun validateGuardianEmail(email: String): Boolean {
        // An invalid result focuses the email field, shows the error inline and logs an app_error
        // event; a valid result clears any earlier error.
        InputValidator.validateEmail(email, tridentMainViewModel.getApplication<Application>().baseContext).also { ivr ->
            return when(ivr) {
                is ValidationResult.Invalid -> {
                    binding.edtGuardianEmail.requestFocus()
                    binding.edtGuardianEmail.error = ivr.errorMsg
                    val accountMap = Bundle()
                    accountMap.putString("app_error_reason", "ns_invalid_user_name")
                    ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", accountMap)
                    false
                }

                ValidationResult.Valid -> {
                    binding.edtGuardianEmail.error = null
                    true
                }
            }
        }
    }

    /**
     * Shown on success when the new account differs from the last signed-in one. The dialog is
     * non-cancelable, so the user must choose.
     */
    private fun showChangeUserDialog() {
        val ssb = SpannableString(getString(R.string.changeUserMessage))
        // The span covers the whole message, from 0 to its full length, so the entire text uses
        // the named font family.
        ssb.setSpan(TypefaceSpan("font/source_sans_pro_regular"), 0, ssb.length, 0)
        AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert_NoTitle)
            .setMessage(ssb)
            .setPositiveButton(getString(R.string.yes).uppercase(Locale.getDefault())) { dialog, _ ->
                dialog?.cancel()
                // Yes hands the previous-user data warning back to the view model, which moves on
                // through its own events.
                libreAccountSignupViewModel.processContinueDeletePreviousUserDataWarning()
            }
            .setNegativeButton(getString(R.string.no)) { dialog, _ ->
                dialog?.cancel()
                // Declining continues on to home or sensor activation, using the same destination
                // logic as the NorreNix event.
                libreAccountSignupViewModel.resetRegistrationEvents()
                // These options are passed only on the sensor-activation path; the home path
                // relies on navigateToHomeWithOptions alone.
                val navOptions = NavOptions.Builder()
                    .setPopUpTo(R.id.libreview_account_graph, true)
                    .build()
                val connected = startupViewModel.resolveStartFragment()
                if (connected == "HOME_FRAGMENT") {
                    AppNavigation.navigateToHomeWithOptions(
                        navController,
                    )
                } else {
                    val bundle = Bundle()
                    bundle.putString("newSensorApplyFragment",connected)
                    AppNavigation.navigateToNorreNixWithOptions(
                        navController,
                        bundle,
                        navOptions
                    )
                }
            }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * Clearing the error first means an earlier message disappears once the password passes.
     */
    private fun validateMinorPassword(password: String) : Boolean {
        binding.edtMinorPassword.error = null
        InputValidator.validatePassword(password, tridentMainViewModel.getApplication<Application>().baseContext).also { ivr ->
            return when(ivr) {
                is ValidationResult.Invalid -> {
                    // On failure one analytics event carries two keys, the error reason and the
                    // account-creation outcome.
                    binding.edtMinorPassword.requestFocus()
                    binding.edtMinorPassword.error = ivr.errorMsg
                    val accountMap = Bundle()
                    accountMap.putString("app_error_reason", "ns_invalid_password")
                    accountMap.putString( "account_creation_success",
                        "password_requirements_error")
                    ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", accountMap)
                    false
                }

                ValidationResult.Valid -> true
            }
        }
    }

    /**
     * The comparison is exact and case-sensitive, so trailing spaces in either field count as a
     * mismatch. For example, "Abc1" and "abc1" fail.
     */
    private fun validatePasswordsMatch(confirmPassword: String, password: String) : Boolean {
        return if (confirmPassword == password) {
            binding.edtMinorConfirmPassword.error = null
            true
        } else {
            binding.edtMinorConfirmPassword.error =
                getString( R.string.passwordMismatchErrorMessage)
            // Missing Link - Log error state
            val accountMap = Bundle()
            // The mismatch is logged under the account-creation key, not as an app_error event
            // like the other two checks.
            accountMap.putString("account_creation_success", "password_match_error")
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, accountMap)
            false
        }
    }
}
