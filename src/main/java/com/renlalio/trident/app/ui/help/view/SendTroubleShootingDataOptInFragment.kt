/*
 * Shows an opt-in screen for sending troubleshooting data. Accept and privacy-notice taps are
 * forwarded to the view model. The fragment reacts only to the UI state that the view model
 * publishes, moving either to the privacy notice or to the send-data screen. Decline, and the
 * toolbar back arrow, just go back. In onViewCreated, the click listeners are set first, then the
 * state observer is attached, and only then is loadUiState called.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel
import com.renlalio.trident.app.ui.help.viewModel.SendTroubleshootingDataViewModel.TroubleshootingOptInUiState
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateTo
import com.freestylelibre3.app.de.R
import app.ui.binding.SendTroubleshootingDataOptinBinding

class SendTroubleShootingDataOptInFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    /**
     * Scoped to the help_graph navigation graph, so every destination in that graph that asks for
     * this view model gets the same instance.
     */
    private val eventLogViewModel: SendTroubleshootingDataViewModel by navGraphViewModels(R.id.help_graph)

    private lateinit var binding: SendTroubleshootingDataOptinBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SendTroubleshootingDataOptinBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Tied to viewLifecycleOwner, so updates stop when this fragment's view is destroyed. It
        // is attached before loadUiState runs.
        eventLogViewModel.getUiState().observe(viewLifecycleOwner, troubleshootingOptinUiObserver)
        eventLogViewModel.loadUiState()
    }

    /**
     * A property initialised at construction, so it already exists when onViewCreated registers
     * it.
     */
    private val troubleshootingOptinUiObserver = Observer<TroubleshootingOptInUiState?> { onUiStateChanged(it) }

    private fun onUiStateChanged(uiState: TroubleshootingOptInUiState?) {
        // Only two states cause navigation; null and any other state leave the screen as it is.
        if (uiState == TroubleshootingOptInUiState.ShowPrivacyNotice) {
            // The privacy-notice destination receives this anchor under the key anchorString.
            val data = bundleOf(
                "anchorString" to "#+Diagnostic_Data_Use"
            )
            navController.navigateTo(
                R.id.dataOPTInFragment_To_PrivacyNoticeFragment,
                data
            )
        } else if (uiState == TroubleshootingOptInUiState.ShowTroubleshootingData) {
            navController.navigateTo(
                R.id.dataOPTInFragment_To_SendTroubleshootingDataFragment,
            )
        }
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.logUploadTitle,
            R.drawable.ic_arrow_back
        )
        setPrivacyNoticeListener()
        setDeclineListener()
        setAcceptListener()
    }

    private fun setAcceptListener() {
        binding.btnAccept.setOnClickListener {
            onAcceptClicked(it)
        }
    }

    /**
     * Only notifies the view model. Any move to the send-data screen happens later, in
     * onUiStateChanged, if the view model emits ShowTroubleshootingData.
     */
    private fun onAcceptClicked(view: View) {
        eventLogViewModel.onAcceptClicked()
    }

    private fun setDeclineListener() {
        binding.btnDecline.setOnClickListener {
            onDeclineClicked(it)
        }
    }

    /**
     * Declining does not involve the view model; it simply leaves the screen.
     */
    private fun onDeclineClicked(view: View) {
        onBackPressed()
    }

    private fun setPrivacyNoticeListener() {
        binding.btnViewPrivacyNotice.setOnClickListener {
            onPrivacyNoticeClicked(view = it)
        }
    }

    /**
     * Navigation to the privacy notice happens only once the view model emits ShowPrivacyNotice.
     */
    private fun onPrivacyNoticeClicked(view: View) {
        eventLogViewModel.onPrivacyNoticeClicked()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }
}
