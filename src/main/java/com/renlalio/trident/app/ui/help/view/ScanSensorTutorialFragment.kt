/*
 * Shows a paged sensor-scanning tutorial. onCreateView inflates the binding; onViewCreated then
 * sets the toolbar title and back icon and wires the pager. The pager is given an adapter built
 * from the view model's uiModel, and the page indicator is attached to that pager. The toolbar's
 * back arrow calls onBackPressed.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.help.adapter.ScanSensorAdapter
import com.renlalio.trident.app.ui.help.viewModel.ScanSensorViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.de.R
import app.ui.binding.ScanSensorTutorialBinding

class ScanSensorTutorialFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * The viewModels() delegate scopes this view model to the fragment, so uiModel is kept across
     * recreations of the fragment's view.
     */
    private val scanSensorViewModel: ScanSensorViewModel by viewModels()
    /**
     * Assigned in onCreateView; any access before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ScanSensorTutorialBinding
    private lateinit var scanSensorAdapter: ScanSensorAdapter

    private fun setUpViewPager() {
        val context = requireContext()
        val modelList = scanSensorViewModel.uiModel
        scanSensorAdapter = ScanSensorAdapter(context, modelList)
        binding.startSensorViewPager.adapter = scanSensorAdapter
        // Runs after the adapter is assigned, so the indicator is attached to a pager that already
        // has its adapter.
        binding.startSensorIndicator.setViewPager(binding.startSensorViewPager)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ScanSensorTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes this fragment to the toolbar, the same object that implements
        // NavigationClickListener.
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.helpItemTitleScanSensor,
            R.drawable.ic_arrow_back
        )
        setUpViewPager()
    }

    override fun onNavigationClick() {
        onBackPressed()
    }
}
