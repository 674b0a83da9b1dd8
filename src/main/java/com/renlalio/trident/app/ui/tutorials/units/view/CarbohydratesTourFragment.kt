/*
 * Lets the user pick grams or servings as the carbohydrate unit and, for servings, a serving size
 * on a half-gram SeekBar, then stores the choice and moves on to the welcome tutorial.
 * onViewCreated wires up the views, observes the view model's tour event and then calls the view
 * model. The Next button only asks the view model to move on. When CarbohydratesTourReady arrives,
 * the fragment writes the checked unit and the bar's gram value to UnitSettings and navigates. The
 * grams/progress helpers at the bottom convert both ways for the bar's range, its initial
 * position, its label and the saved value.
 */
package com.renlalio.trident.app.ui.tutorials.units.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.ui.tutorials.units.viewModel.UnitOfMeasureTourViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.setOnDebouncedClickListener
import com.renlalio.trident.app.views.viewModels.core.AppConstants
import com.freestylelibre3.app.de.R
import app.ui.binding.CarbohydratesUnitsTourBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.units.CarbUnit

class CarbohydratesTourFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Assigned in onCreateView, so every view access below depends on that having run first.
     */
    private lateinit var binding: CarbohydratesUnitsTourBinding

    private val settingsManager: UnitSettings = UnitSettings

    /**
     * Scoped to this fragment and built by the factory held on Bootstrapper.
     */
    private val unitOfMeasureTourViewModel: UnitOfMeasureTourViewModel by viewModels {
        Bootstrapper.unitOfMeasureTourViewModelFactory
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CarbohydratesUnitsTourBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onNavigationClick() {
        // The toolbar's back arrow behaves the same as a back press.
        onBackPressed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        // Once the tour reports it is ready, the selected units are saved and the welcome tutorial opens
        unitOfMeasureTourViewModel.carbohydratesTourLiveEventWrapper.observe(viewLifecycleOwner, carbohydratesTourObserver)
        // Runs after the observer is attached, so any event the view model emits in response is
        // received.
        unitOfMeasureTourViewModel.navigateToCarbohydratesTour()
    }

    private val carbohydratesTourObserver = Observer<UnitOfMeasureTourViewModel.CarbohydratesTourEvent> { event ->
        onTourStateChanged(event)
    }

    private fun onTourStateChanged(event: UnitOfMeasureTourViewModel.CarbohydratesTourEvent) {
        // Any other tour event is ignored.
        if (event == UnitOfMeasureTourViewModel.CarbohydratesTourEvent.CarbohydratesTourReady) {
            processSaveCarbohydratesUnits()
            // This runs right after the save is launched and does not wait for the save to finish.
            AppNavigation.navigateToTutorialAppTour(navController, "WELCOME_TUTORIAL_FRAGMENT")
        }
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.carbohydrateUnitsTitle, R.drawable.ic_arrow_back)
        setupUnitSelection()
        setupServingSizeBar()
        setupNextButton()
        updateNextButtonState()
    }

    private fun setupUnitSelection() {
        // The serving controls start enabled only when the stored unit is SERVINGS; GRAMS or null
        // leaves them disabled.
        updateServingSizeVisibility(AppUtils.getCarbohydrateUnits())

        binding.radioGroup.setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.grams -> {
                    updateServingSizeVisibility(CarbUnit.GRAMS)
                }

                R.id.servings -> {
                    updateServingSizeVisibility(CarbUnit.SERVINGS)
                }
            }
            // Runs on every check change, so Next becomes usable once either unit is chosen.
            updateNextButtonState()
        }
    }

    private fun updateServingSizeVisibility(carbUnit: CarbUnit?) {
        when (carbUnit) {
            CarbUnit.SERVINGS -> {
                setServingSizeEnabled(true)
            }

            CarbUnit.GRAMS -> {
                setServingSizeEnabled(false)
            }

            else -> {
                setServingSizeEnabled(false)
            }
        }
    }

    private fun setServingSizeEnabled(enabled: Boolean) {
        binding.txtServingSize.isEnabled = enabled
        binding.servingSizeBar.isEnabled = enabled
        binding.txtServingSizeMessage.isEnabled = enabled
    }

    private fun setupServingSizeBar() {
        // Configure SeekBar range
        binding.servingSizeBar.max = gramsToProgress(AppConstants.NutritionInputLimits.VALID_RANGE_SERVING_GRAMS.maximum.toFloat())
        // The minimum converts to progress 0, so the bar's range is 0 to the number of half-gram
        // steps in the valid range.
        binding.servingSizeBar.min = gramsToProgress(AppConstants.NutritionInputLimits.VALID_RANGE_SERVING_GRAMS.minimum.toFloat())
        // Set initial progress from the saved serving size, if any
        val savedServingSize = AppUtils.getDefaultServingSize()
        val initialProgress = if (savedServingSize != null) {
            val calculatedProgress = gramsToProgress(savedServingSize)
            binding.servingSizeBar.progress = calculatedProgress
            calculatedProgress
        } else {
            // With no saved size, the bar's progress is left unchanged and the label shows the
            // minimum serving size.
            0
        }

        binding.txtServingSize.text = getString(R.string.serving_size_in_grams, progressToGrams(initialProgress))

        binding.servingSizeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val grams = progressToGrams(progress)
                // Updates the label on every change, whether from the user or from code.
                binding.txtServingSize.text = getString(R.string.serving_size_in_grams, grams)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun setupNextButton() {
        binding.btnNext.setOnDebouncedClickListener {
            // Nothing is saved here; saving and navigation happen when the view model reports the
            // tour is ready.
            unitOfMeasureTourViewModel.navigateAfterTour()
        }
    }

    private fun updateNextButtonState() {
        // RadioGroup returns -1 when no button is checked.
        binding.btnNext.isEnabled = binding.radioGroup.checkedRadioButtonId != -1
    }

    private fun processSaveCarbohydratesUnits() {
        // The launch returns at once, and the settings writes run on the IO dispatcher.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                saveSelectedUnits()
            }
        }
    }

    private fun saveSelectedUnits() {
        val selectedId = binding.radioGroup.checkedRadioButtonId
        when (selectedId) {
            R.id.servings -> {
                settingsManager.setCarbUnit(CarbUnit.SERVINGS)
                // The serving size is taken from the bar's position at save time, converted back
                // to grams.
                val serving = progressToGrams(binding.servingSizeBar.progress)
                settingsManager.setServingSize(serving)
            }
            // Choosing grams stores only the unit and leaves any earlier serving size as it was.
            R.id.grams -> settingsManager.setCarbUnit(CarbUnit.GRAMS)
        }
    }

    // SeekBar progress counts half-gram steps above the minimum serving size
    private fun gramsToProgress(grams: Float): Int {
        // toInt truncates toward zero. For example, with a minimum of 10, 12.7 g gives 2.7 / 0.5 =
        // 5.4, which becomes progress 5, so values snap down to the half-gram step.
        return ((grams - AppConstants.NutritionInputLimits.VALID_RANGE_SERVING_GRAMS.minimum.toFloat()) / 0.5f).toInt()
    }

    private fun progressToGrams(progress: Int): Float {
        // This is the inverse of gramsToProgress. With a minimum of 10, progress 5 gives 10 + 2.5
        // = 12.5 g.
        return AppConstants.NutritionInputLimits.VALID_RANGE_SERVING_GRAMS.minimum.toFloat() + (progress * 0.5f)
    }
}
