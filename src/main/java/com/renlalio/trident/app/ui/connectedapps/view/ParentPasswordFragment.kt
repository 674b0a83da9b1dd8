/*
 * Shows a password screen that gates the connected-apps settings. The typed password is first
 * checked locally, then handed to a view model shared across the navigation graph, and that view
 * model's UI state drives the spinner, error dialogs and navigation. Because the view model is
 * scoped to the nav_graph back stack entry, its state is shared beyond this screen. The submit
 * button's enabled flag follows the text field through an Rx subscription, and the system back
 * button always navigates to the nav graph.
 */
package com.renlalio.trident.app.ui.connectedapps.view

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import app.combine.BooleanCombiner
import app.ui.binding.FragmentParentPasswordBinding
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.ui.connectedapps.viewModel.ConnectedAppsViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.EmailResetDialog
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.navigateToAction
import com.renlalio.trident.app.util.popBackStackInclusive
import com.renlalio.trident.app.util.popBackStackLogged
import com.freestylelibre3.app.de.R
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import com.jakewharton.rxbinding2.widget.RxTextView
import textutil.ListJoiner

class ParentPasswordFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private lateinit var binding: FragmentParentPasswordBinding
    private var passwordDisposable: Disposable? = null

    /**
     * Resolved lazily because findNavController needs the fragment to be attached. The nav_graph
     * entry stays on the back stack while this screen comes and goes, so its store keeps the view
     * model after this fragment is popped.
     */
    private val backStackEntryDelegate = lazy { findNavController().getBackStackEntry(R.id.nav_graph) }
    /**
     * Store, extras and factory all come from the same graph entry. Any fragment that asks that
     * entry's store therefore receives this same instance, not a per-fragment one.
     */
    private val connectedAppsViewModelDelegate = createViewModelLazy(
        viewModelClass = ConnectedAppsViewModel::class,
        storeProducer = { backStackEntryDelegate.value.viewModelStore },
        extrasProducer = {
            backStackEntryDelegate.value.defaultViewModelCreationExtras
        },
        factoryProducer = {
            backStackEntryDelegate.value.defaultViewModelProviderFactory
        }
    )
    /**
     * Kept as one field so the same observer instance is registered each time. It forwards to the
     * companion handler with this fragment passed in explicitly.
     */
    private val parentPasswordUiObserver = Observer<ConnectedAppsViewModel.ParentPasswordUiState> {
        onParentPasswordUiStateChanged(this, it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = requireActivity().onBackPressedDispatcher

        // With this fragment as lifecycle owner, the callback is removed when the fragment is
        // destroyed. While it is registered, system back always goes to the nav graph instead of a
        // normal pop.
        callback.addCallback(this) { processBackPressed() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentParentPasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // isDisposed is checked first because bindView in bindSubmitButtonState may already have
        // ended the subscription when the button detached.
        if (passwordDisposable?.isDisposed == false) {
            passwordDisposable?.dispose()
        }
        super.onDestroy()
    }

    override fun onNavigationClick() {
        // Without a sensor, return to whichever sensor setup screen is on the back stack.
        val sensorAvailable: Boolean = SensorManager.getSensorFromLastEvent() != null
        // The first tryNavigate that returns true picks the branch, and the matching
        // popBackStackInclusive gets that same destination with inclusive = false. For example,
        // with no sensor, if the apply check fails but the warm-up check passes, the warm-up
        // branch runs and scan and home are never tried.
        when {
            !sensorAvailable -> when {
                AppNavigation.tryNavigate(navController, R.id.newSensorApplyFragment) -> {
                    popBackStackInclusive(navController, R.id.newSensorApplyFragment, inclusive = false)
                }

                AppNavigation.tryNavigate(navController, R.id.newSensorWarmUpFragment) -> {
                    popBackStackInclusive(navController, R.id.newSensorWarmUpFragment, inclusive = false)
                }

                AppNavigation.tryNavigate(navController, R.id.newSensorScanFragment) -> {
                    popBackStackInclusive(navController, R.id.newSensorScanFragment, inclusive = false)
                }

                AppNavigation.tryNavigate(navController, R.id.homeFragment) -> {
                    popBackStackInclusive(navController, R.id.homeFragment, inclusive = false)
                }

                else -> processBackPressed()
            }

            else -> when {
                // With a sensor present, only home is tried before falling back to the nav graph.
                AppNavigation.tryNavigate(navController, R.id.homeFragment) -> {
                    popBackStackInclusive(navController, R.id.homeFragment, inclusive = false)
                }

                else -> processBackPressed()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Observed with viewLifecycleOwner so that updates stop once the view is destroyed. The
        // handler touches binding and would otherwise reach a dead view.
        getConnectedAppsViewModel().parentPasswordUiState.observe(viewLifecycleOwner, parentPasswordUiObserver)
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.connected_apps, R.drawable.ic_arrow_back)
        setupForgotPasswordListener()
        setupSubmitListener()
        // Runs after onCreateView has assigned binding; any of these steps called earlier would
        // hit an uninitialized lateinit.
        bindSubmitButtonState()
    }

    private fun clearPasswordField() {
        // Setting null empties the field, which sends a new value through the text stream that
        // drives the submit button.
        binding.password.setText(null)
    }

    private fun getConnectedAppsViewModel(): ConnectedAppsViewModel = connectedAppsViewModelDelegate.value

    private fun setupForgotPasswordListener() {
        binding.forgotPassword.setOnClickListener {
            val context = requireContext()
            // Without a stored account email, the click returns early and no dialog is shown.
            val email = getConnectedAppsViewModel().getLibreAccount()?.email ?: return@setOnClickListener
            // The callback runs only once the dialog yields a validated email. Only then is the
            // keyboard hidden and the recovery request sent.
            EmailResetDialog.showEmailResetDialog(context, email) { validatedEmail ->
                hideKeyboard()
                getConnectedAppsViewModel().sendPasswordRecoveryEmail(validatedEmail)
            }
        }
    }

    private fun setupSubmitListener() {
        binding.submitBtn.setOnClickListener {
            // Trimmed before both validation and submission, so "  abc  " is checked and sent as
            // "abc".
            val password = binding.password.text
                .toString()
                .trim()

            // On a failed local check, the field shows the error and nothing reaches the view
            // model.
            if (!validatePassword(password)) {
                return@setOnClickListener
            }

            hideKeyboard()
            getConnectedAppsViewModel().validateParentPassword(password)
        }
    }

    /**
     * Shared fallback for system back and for the toolbar when none of its target destinations is
     * reachable.
     */
    private fun processBackPressed() = AppNavigation.navigateToNavGraph(navController)

    /**
     * Messages are resolved with the application's base context taken from the main view model.
     * Returns true only for Valid.
     */
    private fun validatePassword(password: String): Boolean = when (val validationResult = InputValidator.validatePassword(password, tridentMainViewModel.getApplication<Application>().baseContext)) {
        is InputValidator.ValidationResult.Invalid -> {
            binding.password.error = validationResult.errorMsg
            // Each failed check logs two analytics events: one under the account-creation key and
            // one generic app error.
            val failureBundle = Bundle().apply {
                putString("account_creation_success", "password_requirements_error")
            }
            ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.MissingLink.AccountCreation.key, failureBundle)

            val bundle = Bundle().apply {
                putString("app_error_reason", "ns_invalid_password")
            }
            ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", bundle)
            false
        }

        InputValidator.ValidationResult.Valid -> {
            // Clears any earlier error once the input passes.
            binding.password.error = null
            true
        }
    }

    private fun bindSubmitButtonState() {
        val passwordChangeObservable: Observable<CharSequence> = RxTextView.textChanges(binding.password)
        // The single predicate maps every text change of the field through isValidInput. The
        // combined result is then pushed into the button's setEnabled.
        val validationPredicates: Array<Observable<Boolean>> = arrayOf(
            passwordChangeObservable.map { ListJoiner.isValidInput(it) }
        )

        // bindView ends the subscription when the button detaches. The disposable is also kept so
        // that onDestroy can end it.
        passwordDisposable = BooleanCombiner.all(*validationPredicates)
            .compose(RxLifecycleAndroid.bindView<Boolean>(binding.submitBtn))
            .subscribe(binding.submitBtn::setEnabled)
    }

    companion object {
        /**
         * Lives in the companion, so the fragment arrives as a parameter. It reads binding, which
         * is safe only while the view exists, as guaranteed by the viewLifecycleOwner observation.
         */
        private fun onParentPasswordUiStateChanged(fragment: ParentPasswordFragment, task: ConnectedAppsViewModel.ParentPasswordUiState) {
            when (task) {
                ConnectedAppsViewModel.ParentPasswordUiState.Idle -> {
                    fragment.binding.loadingProgressBar.hide()
                    // Reaching Idle hides the spinner and pops this screen, leaving the password
                    // page.
                    popBackStackLogged(fragment.navController)
                }

                ConnectedAppsViewModel.ParentPasswordUiState.Success -> {
                    ServiceDirectory.INSTANCE.analyticsManager.event(
                        AnalyticsKeys.MissingLink.AccountCreation.key,
                        Bundle().apply { putString("account_creation_success", "existing") }
                    )
                    fragment.binding.loadingProgressBar.hide()

                    // Opens the connected apps screen with parentPasswordValidated set to true for
                    // that destination to read.
                    fragment.navController.navigateToAction(
                        actionId = R.id.connectedAppsFragment,
                        bundle = Bundle().apply { putBoolean("parentPasswordValidated", true) }
                    )
                }

                is ConnectedAppsViewModel.ParentPasswordUiState.Error -> {
                    fragment.binding.loadingProgressBar.hide()
                    // On error, the spinner stops, the typed password is wiped, and the message
                    // appears in a dialog whose only button dismisses it.
                    fragment.clearPasswordField()
                    ViewUtils.showDialog(fragment.requireContext()) {
                        setMessage(task.msg)
                        setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                    }
                    ViewUtils.showDialog(fragment.requireContext()) {
                        setMessage(task.msg)
                        setPositiveButton(fragment.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                    }
                }

                // Loading and Validating both only show the spinner; the screen stays until a
                // later Idle, Success or Error state.
                ConnectedAppsViewModel.ParentPasswordUiState.Loading -> {
                    fragment.binding.loadingProgressBar.show()
                }

                ConnectedAppsViewModel.ParentPasswordUiState.Validating -> {
                    fragment.binding.loadingProgressBar.show()
                }
            }
        }
    }
}
