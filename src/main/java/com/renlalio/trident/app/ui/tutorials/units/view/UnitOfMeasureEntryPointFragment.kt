/*
 * Decides where the units tutorial begins and forwards there. When the fragment is attached, it
 * subscribes to the view model's entry-point events and then asks the view model to emit one.
 * EntryPointUnitPicker leads to the fixed units tour and EntryPointCompletedTour leads to the
 * select-units tour, and both remove this fragment from the back stack. EntryPointIdle skips the
 * tutorial: it settles the main UI state, clears the whole graph from the back stack, and goes
 * either home or to sensor activation.
 */
package com.renlalio.trident.app.ui.tutorials.units.view

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.tutorials.units.viewModel.UnitOfMeasureTourViewModel
import com.renlalio.trident.app.ui.tutorials.units.viewModel.UnitOfMeasureTourViewModel.UnitOfMeasureTourEntryPoint
import com.renlalio.trident.app.util.navigateToAction
import com.freestylelibre3.app.de.R
import app.norrenix.StartUpManager

class UnitOfMeasureEntryPointFragment : AbbottBaseFragment() {
    /**
     * This uses the same factory as the tour fragment, but scoping to this fragment gives it a
     * separate view model instance.
     */
    private val unitOfMeasureTourViewModel: UnitOfMeasureTourViewModel by viewModels {
        Bootstrapper.getUnitOfMeasureTourViewModelFactory()
    }

    private val unitOfMeasureTourEntryPointEventObserver =
        Observer<UnitOfMeasureTourEntryPoint> { event ->
            when (event) {
                is UnitOfMeasureTourEntryPoint.EntryPointUnitPicker -> {
                    navigateTo(R.id.action_UnitOfMeasureEntryPointFragment_To_FixedUnitOfMeasurementTourFragment)
                }
                UnitOfMeasureTourEntryPoint.EntryPointCompletedTour -> {
                    navigateTo(R.id.action_UnitOfMeasureEntryPointFragment_To_SelectUnitOfMeasurementTourFragment)
                }
                UnitOfMeasureTourEntryPoint.EntryPointIdle -> {
                    // Move to the next screen
                    tridentMainViewModel.settleUiAtPostWelcome()

                    // An inclusive pop to nav_graph clears every entry of the graph, so back
                    // cannot return into the tutorial or onboarding screens.
                    val navOptions = NavOptions.Builder()
                        .setPopUpTo(R.id.nav_graph, true)
                        .build()

                    // The start destination is resolved as a plain string name, and only the exact
                    // value HOME_FRAGMENT is treated specially.
                    val startDestination = StartUpManager.INSTANCE.resolveStartFragment()

                    val args: Bundle?
                    val actionId: Int
                    // HOME_FRAGMENT goes home without arguments. Any other value is passed to
                    // sensor activation as norreNixDestination.
                    if (startDestination == "HOME_FRAGMENT") {
                        args = null
                        actionId = R.id.action_global_homeFragment
                    } else {
                        args = Bundle().apply {
                            putString("norreNixDestination", startDestination)
                        }
                        actionId = R.id.action_global_sensor_activation
                    }
                    // args is null for home. Otherwise the bundle holds the resolved name under
                    // the single key that sensor activation reads.
                    findNavController().navigateToAction(actionId, args, navOptions)
                }
            }
        }

    /**
     * An inclusive pop up to this fragment means back from either tour skips this routing step.
     */
    private fun navigateTo(actionId: Int) {
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.unitOfMeasureEntryPointFragment, true)
            .build()

        findNavController().navigateToAction(actionId, null, navOptions)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment itself is the lifecycle owner because no view exists yet. emitEntryPoint
        // runs after the subscription so that the event it raises is observed.
        unitOfMeasureTourViewModel.unitOfMeasureTourEntryPointLiveEvent
            .observe(this, unitOfMeasureTourEntryPointEventObserver)

        unitOfMeasureTourViewModel.emitEntryPoint()
    }
}
