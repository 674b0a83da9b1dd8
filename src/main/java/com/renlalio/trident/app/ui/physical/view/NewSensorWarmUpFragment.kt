/*
 * Shows the warm-up screen of a newly started sensor: the view model's counter and warmupCompleted
 * live data feed a WarmupObserver bound to the layout. onViewCreated registers both observers
 * before initiateWarmupTracking starts the tracking, and onDestroyView unregisters the view
 * model's receiver before the view goes. The toolbar's navigation button toggles the drawer
 * through the shared main view model, and its action button does nothing.
 */
package com.renlalio.trident.app.ui.physical.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.common.observers.WarmupObserver
import com.renlalio.trident.app.ui.physical.viewModel.NewNorreNixViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.de.R
import app.ui.binding.NewSensorWarmupBinding

/**
 * The started sensor's warm-up: the minutes left count down from the sensor's events, and home
 * opens when warm-up completes.
 */
class NewSensorWarmUpFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Set in onCreateView; being lateinit, it throws if it is read before then.
     */
    private lateinit var binding: NewSensorWarmupBinding
    private val viewModel: NewNorreNixViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = NewSensorWarmupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.setPageImage(this, R.drawable.ic_toolbar_logo, R.drawable.ic_menu)
        val warmupObserver = WarmupObserver(this, binding)
        // Observed with the view's lifecycle, so updates stop once the view is destroyed and a
        // recreated view registers fresh observers.
        viewModel.counter.observe(viewLifecycleOwner, warmupObserver.getWarmupCountDownObserverProperty())
        viewModel.warmupCompleted.observe(viewLifecycleOwner, warmupObserver.getWarmupCompletedObserverProperty())
        // Started only after both observers are registered, so they already receive its updates.
        viewModel.initiateWarmupTracking()
    }

    override fun onDestroyView() {
        viewModel.unregisterDefaultReceiver()
        super.onDestroyView()
    }

    override fun onActionClick() = AppToolbar.NavigationClickListener.ToolbarListenerDefaults.noOp(this)

    override fun onNavigationClick() {
        tridentMainViewModel.shouldToggleDrawer()
    }
}
