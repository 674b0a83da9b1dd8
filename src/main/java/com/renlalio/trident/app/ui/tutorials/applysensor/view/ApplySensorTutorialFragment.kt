/*
 * Shows the apply-sensor tutorial as a paged view with a page indicator, under a toolbar whose
 * back arrow leaves the screen. onCreateView inflates the binding, and onViewCreated then sets the
 * toolbar title and wires the pager and indicator, so this order must hold. The adapter receives
 * the view model's uiModel list itself, which onDestroy empties unless the activity is only being
 * recreated.
 */
package com.renlalio.trident.app.ui.tutorials.applysensor.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.tutorials.applysensor.adapter.ApplySensorAdapter
import com.renlalio.trident.app.ui.tutorials.applysensor.viewModel.ApplySensorViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.de.R
import app.ui.binding.ApplySensorBinding

class ApplySensorTutorialFragment : AbbottBaseFragment(),AppToolbar.NavigationClickListener {

    /**
     * Set in onCreateView. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ApplySensorBinding
    /**
     * Scoped to this fragment, so the same instance and its list survive configuration changes.
     */
    private val applySensorTutorialViewModel by viewModels<ApplySensorViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.applySensorTitle, R.drawable.ic_arrow_back)
        setupViewPager()
    }

    private fun setupViewPager() = binding.applySensorViewPager.run {
        adapter = ApplySensorAdapter(requireContext(),applySensorTutorialViewModel.uiModel)
        binding.applySensorIndicator.setViewPager(binding.applySensorViewPager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ApplySensorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null activity also makes this condition true, so the list is kept only when the
        // activity is being recreated, for example on rotation.
        if (activity?.isChangingConfigurations != true) {
            // Empties the same list instance the adapter was given.
            applySensorTutorialViewModel.uiModel.clear()
        }
    }

    override fun onActionClick() = AppToolbar.NavigationClickListener.ToolbarListenerDefaults.noOp(this)

    override fun onNavigationClick() {
        this.onBackPressed()
    }
}
