/*
 * Collects a case number and an access code from two text fields and sends them as a
 * troubleshooting request through a view model scoped to the help navigation graph. Every
 * keystroke in either field asks the view model whether the pair is valid, which enables or
 * disables the send button. Outcomes come back through the view model's uiState LiveData: errors
 * appear on the access code field, and navigation states pop the back stack. onViewCreated wires
 * listeners first, then observes, then starts the view model.
 */
package com.renlalio.trident.app.ui.help.view

import model.TroubleshootingDataRequest
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import app.ui.binding.SendTroubleshootingDataBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel.TroubleshootingDataUiState
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.popBackStackInclusive
import com.renlalio.trident.app.util.popBackStackLogged
import com.freestylelibre3.app.de.R

/**
 * Fragment that lets the user send troubleshooting data using a case number and an access code.
 */
class SendTroubleshootingDataFragment :
    AbbottBaseFragment(),
    AppToolbar.NavigationClickListener,
    TextWatcher {

    private lateinit var binding: SendTroubleshootingDataBinding

    /**
     * Scoped to the help navigation graph, so other destinations in that graph get the same
     * instance.
     */
    private val eventLogViewModel: SendTroubleshootingDataViewModel by navGraphViewModels(R.id.help_graph)
    private fun getViewModel() = eventLogViewModel

    private val TAG = SendTroubleshootingDataFragment::class.java.name

    /**
     * Reads both fields at click time and does not re-validate them, so the button's enabled state
     * set by updateSendButton is the only check before sending.
     */
    private fun onSendClicked(view: View) {
        val caseNumber = binding.edtCaseNumber.text.toString()
        val accessCode = binding.edtAccessCode.text.toString()
        getViewModel().sendTroubleshootingData(
            TroubleshootingDataRequest(
                caseNumber = caseNumber,
                accessCode = accessCode
            )
        )
    }

    /**
     * A null state and any state not listed here fall through to the else branch and leave the UI
     * unchanged.
     */
    private fun handleUiState(it: TroubleshootingDataUiState?) {
        when (it) {
            is TroubleshootingDataUiState.ShowErrorState -> {
                // Every error message goes on the access code field, whichever input caused it.
                binding.edtAccessCode.error = it.message
            }
            TroubleshootingDataUiState.NavigateBackState -> {
                navController.popBackStackLogged()
            }
            TroubleshootingDataUiState.NavigateToEventLogState -> {
                // The keyboard is hidden before leaving so it is not left open over the
                // destination.
                hideKeyboard()
                navController.popBackStackInclusive(R.id.eventLogFragment, true)
            }
            else -> {
                // Upload responses need no UI update
            }
        }
    }

    /**
     * Held in a field so the same observer instance is registered with viewLifecycleOwner.
     */
    private val troubleshootingDataUiObserver = Observer<TroubleshootingDataUiState?> {
        handleUiState(it)
    }

    /**
     * Runs on every text change in either field, so the button state always matches the current
     * input.
     */
    private fun updateSendButton() {
        val caseNumber = binding.edtCaseNumber.text.toString()
        val accessCode = binding.edtAccessCode.text.toString()
        val isValid = getViewModel().isValid(caseNumber = caseNumber, accessCode = accessCode)
        if (isValid) {
            binding.btnSendTroubleshootingData.isEnabled = true
            binding.edtAccessCode.error = null
        } else {
            binding.btnSendTroubleshootingData.isEnabled = false
            // The typo error is only raised once both fields hold exactly 8 characters. For
            // example, a 7-character case number with an invalid code just disables the button and
            // shows no error.
            if (binding.edtAccessCode.text.length == 8 && binding.edtCaseNumber.text.length == 8) {
                val errorMessage = getString(R.string.logUploadErrorTypo)
                getViewModel().showError(errorMessage)
            }
        }
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.logUploadTitle,
            R.drawable.ic_arrow_back
        )
        binding.btnSendTroubleshootingData.setOnClickListener {
            onSendClicked(it)
        }
        // The fragment is the TextWatcher for both fields, so editing either one re-runs
        // updateSendButton.
        binding.edtCaseNumber.addTextChangedListener(this)
        binding.edtAccessCode.addTextChangedListener(this)
    }

    //region NavigationClickListener
    override fun onActionClick() {
        super.onActionClick()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }
    //endregion

    //region Override Methods from Fragment
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SendTroubleshootingDataBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed.
        // Registering it before start() lets it receive the states that start() triggers.
        getViewModel().uiState.observe(viewLifecycleOwner, troubleshootingDataUiObserver)
        getViewModel().start()
    }

    override fun onPause() {
        // The soft input mode belongs to the whole activity window, so the ADJUST_RESIZE set in
        // onResume is switched back to ADJUST_PAN when this screen pauses.
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        )
        hideKeyboard()
        super.onPause()
    }

    override fun onResume() {
        // Changing the behavior of hiding views when the keyboard is shown or hidden
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        super.onResume()
    }

    //endregion

    override fun beforeTextChanged(caseNumber: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(caseNumber: CharSequence?, start: Int, before: Int, count: Int) {
        updateSendButton()
    }

    override fun afterTextChanged(caseNumber: Editable?) {
    }
}
