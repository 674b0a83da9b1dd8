/*
 * Lets the user change their password. The layout is inflated into binding in onCreateView, and
 * onViewCreated then wires the UI, so binding must be set before any of the setup helpers run.
 * While the user types, an Rx stream over the three fields enables or disables the submit button.
 * On submit, the code checks the network, the new password's rules and the confirmation match in
 * turn, then hands a PasswordUpdateForm to ChangePasswordViewModel. The view model's
 * changePasswordLiveData answers with events that drive the progress bar, an error dialog, or
 * clearing the fields and leaving the screen.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import app.network.NetworkStatusChecker
import app.combine.BooleanCombiner
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.ui.common.InputValidator
import com.renlalio.trident.app.ui.libreview.data.form.PasswordUpdateForm
import com.renlalio.trident.app.ui.settings.viewModel.ChangePasswordViewModel
import app.ui.binding.ChangePasswordBinding
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.showAlertDialog
import com.freestylelibre3.app.de.R
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.disposables.Disposable
import text.checkInput
import com.jakewharton.rxbinding2.widget.textChanges

class ChangePasswordFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private val changePasswordViewModel: ChangePasswordViewModel by viewModels()

    private lateinit var binding: ChangePasswordBinding

    /**
     * Holds the form-validity subscription so onDestroy can dispose it. Each call to
     * observeFormValidity overwrites it.
     */
    private var passwordDisposable: Disposable? = null

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.changePassword, R.drawable.ic_arrow_back)
        setupCancelButton()
        setupSubmitButton()
        observeFormValidity()
    }

    private fun clearPasswordFields() {
        with(binding) {
            edtCurrentPassword.setText(null)
            edtNewPassword.setText(null)
            edtConfirmPassword.setText(null)
        }
    }

    private fun setupCancelButton() = binding.btnChangePasswordCancel.setOnClickListener { onBackPressed() }

    /**
     * The checks run in a fixed order: network, then password rules, then match. The first failure
     * stops submission, so with no network neither field gets an error and no analytics event is
     * sent.
     */
    private fun setupSubmitButton() = binding.btnChangePasswordSubmit.setOnClickListener {
        if (NetworkStatusChecker.isNetworkAvailable(requireContext())) {
            val newPassword = binding.edtNewPassword.text.toString()
            val confirmNewPassword = binding.edtConfirmPassword.text.toString()

            // Because these ifs are nested, validatePasswordsMatch, with its error text and
            // analytics event, runs only after the new password passes InputValidator.
            if (validateNewPassword(newPassword)) {
                if (validatePasswordsMatch(newPassword, confirmNewPassword)) {
                    hideKeyboard()
                    changePasswordViewModel.updatePassword(
                        PasswordUpdateForm(
                            binding.edtCurrentPassword.text.toString(),
                            newPassword
                        )
                    )
                }
            }
        } else requireContext().showAlertDialog {
            setMessage(R.string.networkNotConnectedDefault)
            setPositiveButton(getString(R.string.ok)) { dialog, which ->
                dialog.dismiss()
            }
        }
    }

    /**
     * For Invalid, the validator's message goes on the new-password field, which also takes focus,
     * and an analytics event is logged before returning false. For Valid, the old error is cleared
     * and the method returns true.
     */
    private fun validateNewPassword(password: String): Boolean {
        return when (
            val passwordValidationResult = InputValidator.validatePassword(
                password,
                tridentMainViewModel.getApplication<android.app.Application>().baseContext
            )

        ) {
            is InputValidator.ValidationResult.Invalid -> {
                with(binding) {
                    edtNewPassword.requestFocus()
                    edtNewPassword.error = passwordValidationResult.errorMsg
                }
                val eventMap = Bundle()
                eventMap.putString(
                    "app_error_reason",
                    "ns_invalid_password"
                )
                eventMap.putString(
                    "account_creation_success",
                    "password_requirements_error"
                )
                ServiceDirectory.INSTANCE.analyticsManager.logEvent("app_error ", eventMap)
                false
            }
            InputValidator.ValidationResult.Valid -> {
                binding.edtNewPassword.error = null
                true
            }
        }
    }

    /**
     * The comparison is exact and case-sensitive. For example, "Abc123" against "abc123" fails,
     * which focuses the confirm field, shows the mismatch string and sends an event under the
     * MissingLink.AccountCreation key.
     */
    private fun validatePasswordsMatch(password: String, confirmpassword: String): Boolean {
        if (password == confirmpassword) {
            binding.edtConfirmPassword.error = null
            return true
        } else {
            with(binding) {
                edtConfirmPassword.requestFocus()
                edtConfirmPassword.error =
                    getString(R.string.passwordMismatchErrorMessage)
            }
            ServiceDirectory.INSTANCE.analyticsManager.event(
                AnalyticsKeys.MissingLink.AccountCreation.key,
                Bundle().apply {
                    putString(
                        "account_creation_success",
                        "password_match_error"
                    )
                }
            )
            return false
        }
    }

    // Drives the submit button's enabled state from the text of all three password fields.
    private fun observeFormValidity() {
        // Each field's textChanges is mapped through checkInput, and BooleanCombiner.all merges
        // the three results into what reaches setEnabled. Editing the current password also clears
        // any mismatch error left on the confirm field. The bindView compose ends the stream once
        // the submit button leaves the window.
        passwordDisposable = BooleanCombiner.all(
            binding.edtCurrentPassword.textChanges().doAfterNext { binding.edtConfirmPassword.error = null }
                .map { it.checkInput() },
            binding.edtNewPassword.textChanges().map { it.checkInput() },
            binding.edtConfirmPassword.textChanges().map { it.checkInput() }
        ).compose(RxLifecycleAndroid.bindView(binding.btnChangePasswordSubmit))
            .subscribe(binding.btnChangePasswordSubmit::setEnabled)
    }

    /**
     * Delegates explicitly to the AppToolbar.NavigationClickListener implementation of
     * onActionClick.
     */
    override fun onActionClick() = super<AppToolbar.NavigationClickListener>.onActionClick()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inner return exits onCreateView from inside the inline let, so the binding is stored
        // and its root returned in one step.
        return ChangePasswordBinding.inflate(inflater, container, false).let {
            binding = it
            return it.root
        }
    }

    /**
     * Disposal happens only if the subscription exists and is still live, which covers a view that
     * was never created.
     */
    override fun onDestroy() {
        passwordDisposable?.let {
            if (it.isDisposed.not()) {
                it.dispose()
            }
        }
        super.onDestroy()
    }

    override fun onNavigationClick() = onBackPressed()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        with(changePasswordViewModel.changePasswordLiveData) {
            // Observing with viewLifecycleOwner removes the observer when the view is destroyed,
            // so events never touch a dead binding.
            observe(viewLifecycleOwner, changePasswordFlowObserver)
        }
    }

    /**
     * This property is initialized at construction, so it is ready before onViewCreated registers
     * it. Success only shows the progress bar, while Done is the terminal event that hides it and
     * closes the screen.
     */
    private val changePasswordFlowObserver = Observer<ChangePasswordViewModel.ChangePasswordEvent> {
        when (it) {
            ChangePasswordViewModel.ChangePasswordEvent.Success -> binding.progressBar.show()
            is ChangePasswordViewModel.ChangePasswordEvent.Error -> with(binding) {
                progressBar.hide()
                requireContext().showAlertDialog {
                    setMessage(it.errorMessage)
                    setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
            }
            is ChangePasswordViewModel.ChangePasswordEvent.Done -> binding.progressBar.hide().also {
                // The entered passwords are wiped from the fields before navigating back.
                clearPasswordFields()
                onBackPressed()
            }
        }
    }
}
