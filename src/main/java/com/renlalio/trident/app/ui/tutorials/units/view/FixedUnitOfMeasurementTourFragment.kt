/*
 * Shows a read-only screen with a country name and its units as one step of the tutorial flow,
 * then moves on to the carbohydrates tour. When the view is created, the fragment sets the title
 * and the Next button and subscribes to the view model's fixed-tour events. Only after that does
 * it ask the view model to show the tour, so the FixedTourShown event that follows fills in the
 * two text fields. Next asks the view model to emit FixedTourDismissed, and the same observer
 * turns that event into navigation. Back presses are swallowed while the fragment is alive.
 */
package com.renlalio.trident.app.ui.tutorials.units.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.tutorials.units.viewModel.UnitOfMeasureTourViewModel
import com.renlalio.trident.app.ui.tutorials.units.viewModel.UnitOfMeasureTourViewModel.FixedUnitOfMeasureTourEvent
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.navigateToDirections
import com.freestylelibre3.app.de.R
import app.ui.binding.UnitOfMeasurementTourBinding
import tour.CountryUnitInfo

class FixedUnitOfMeasurementTourFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {
    /**
     * The factory comes from Bootstrapper, and viewModels scopes the instance to this fragment, so
     * it survives configuration changes of this fragment only.
     */
    private val unitOfMeasureTourViewModel by viewModels<UnitOfMeasureTourViewModel> {
        Bootstrapper.getUnitOfMeasureTourViewModelFactory()
    }

    private lateinit var binding: UnitOfMeasurementTourBinding

    /**
     * Kept as a field so that one observer instance is registered. FixedTourShown carries the data
     * to display, and FixedTourDismissed is the only path forward from this screen.
     */
    private val fixedUnitOfMeasureTourEventObserver =
        Observer<FixedUnitOfMeasureTourEvent> { event ->
            when (event) {
                is FixedUnitOfMeasureTourEvent.FixedTourShown -> {
                    showCountryAndUnits(event.unitOfMeasurementInfo)
                }
                FixedUnitOfMeasureTourEvent.FixedTourDismissed -> {
                    // Transition to Next Tour
                    navController.navigateToDirections(FixedUnitOfMeasurementTourFragmentDirections.createCarbohydratesTourAction()
                    )
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Passing false for attach leaves it to the fragment manager to add the root. binding is
        // assigned only here, so setupViews and showCountryAndUnits must not run before
        // onCreateView.
        binding = UnitOfMeasurementTourBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The callback is tied to the fragment's lifecycle and is enabled with an empty body, so it
     * consumes the system back press instead of letting the activity pop this screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Disabling Backpress on Unit of Measure Tour.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            /* Do nothing */
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()

        // Observing with viewLifecycleOwner drops the observer when the view is destroyed and
        // re-adds it when the view is recreated, so events never write to a binding that has been
        // discarded.
        unitOfMeasureTourViewModel.fixedUnitOfMeasureTourLiveEvent
            .observe(viewLifecycleOwner, fixedUnitOfMeasureTourEventObserver)

        // This is called after the observer is registered so that the FixedTourShown event it
        // triggers has a subscriber.
        unitOfMeasureTourViewModel.showFixedUnitOfMeasureTour()
    }

    private fun setupViews() {
        binding.toolbar.toolbarLayout.setPageTitle(getString(R.string.unitOfMeasurementTitle))
        binding.btnUnitMeasurementNext.setOnClickListener {
            unitOfMeasureTourViewModel.emitFixedTourDismiss()
        }
    }

    override fun onNavigationClick() {
        onBackPressed()
    }

    /**
     * Both values are copied straight into the text views, with no formatting or fallback.
     */
    private fun showCountryAndUnits(unitOfMeasurementInfo: CountryUnitInfo) {
        binding.txtCountryName.text = unitOfMeasurementInfo.countryName
        binding.txtUnits.text = unitOfMeasurementInfo.units
    }
}
