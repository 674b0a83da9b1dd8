/*
 * Lets the user pick whether carbohydrates are counted in grams or servings, and set a serving
 * size in grams with a slider. onCreateView inflates and keeps the binding, and onViewCreated then
 * sets up the title bar, slider, radio buttons and save button. The slider works in half-gram
 * steps counted up from the range minimum, and two helpers convert between grams and slider
 * positions. The serving controls are enabled only while servings is chosen. Save writes both
 * values to UnitSettings and then goes back.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.views.viewModels.core.AppConstants
import com.freestylelibre3.app.de.R
import app.ui.binding.CarbohydratesUnitsSettingsBinding
import app.units.CarbUnit

class CarbohydratesSettingsFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Assigned in onCreateView; any setup that reads it before then throws.
     */
    private lateinit var binding: CarbohydratesUnitsSettingsBinding
    private val settingsManager = UnitSettings

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return CarbohydratesUnitsSettingsBinding.inflate(inflater, container, false)
            .also { binding = it }
            .root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.carbohydrateUnitsTitle,
            R.drawable.ic_arrow_back
        )

        setupServingSizeSlider()
        setupUnitSelection()
        setupSaveButton()
    }

    // region Serving Size Controls
    private fun setupServingSizeSlider() {
        val validRange = AppConstants.NutritionInputLimits.VALID_RANGE_SERVING_GRAMS

        // Both bounds go through gramsToProgress, so the minimum always maps to position 0.
        binding.servingSizeBar.max = gramsToProgress(validRange.maximum)
        binding.servingSizeBar.min = gramsToProgress(validRange.minimum)

        // Progress is only applied when a serving size has been stored
        val defaultSize = settingsManager.getFloatSetting()?.let { size ->
            gramsToProgress(size).also { binding.servingSizeBar.progress = it }
        } ?: 0
        // If no size is stored, the label shows progressToGrams(0), which is the range minimum.
        binding.txtServingSize.text = getString(R.string.serving_size_in_grams, progressToGrams(defaultSize))

        binding.servingSizeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                val currentServing = progressToGrams(progress)
                binding.txtServingSize.text = getString(R.string.serving_size_in_grams, currentServing)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    /**
     * Counts half-gram steps above the minimum, and toInt drops any fraction. For example, 1.7 g
     * above the minimum gives 3.4, which becomes 3 and shows as the minimum plus 1.5 g.
     */
    private fun gramsToProgress(grams: Float): Int {
        val minGrams: Float = AppConstants.NutritionInputLimits.VALID_RANGE_SERVING_GRAMS.minimum
        return ((grams - minGrams) / 0.5f).toInt()
    }

    /**
     * Reverses gramsToProgress, so position 6 means the minimum plus 3 g.
     */
    private fun progressToGrams(progress: Int): Float {
        val minGrams = AppConstants.NutritionInputLimits.VALID_RANGE_SERVING_GRAMS.minimum
        return minGrams + progress * 0.5f
    }
    // endregion

    // region Unit Selection
    private fun setupUnitSelection() {
        val setting = settingsManager.getSettingsItem()

        // Any stored value other than SERVINGS, including none, checks grams and disables the
        // serving controls.
        when(setting){
            CarbUnit.SERVINGS -> {
                binding.servings.isChecked = true
                setServingControlsEnabled(true)
            }
            else-> {
                binding.grams.isChecked = true
                setServingControlsEnabled(false)
            }
        }

        // Registered after the initial check, so only later user changes reach this listener.
        binding.radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.grams -> setServingControlsEnabled(false)
                R.id.servings -> setServingControlsEnabled(true)
            }
        }
    }

    private fun setServingControlsEnabled(enabled: Boolean) {
        binding.txtServingSize.isEnabled = enabled
        binding.servingSizeBar.isEnabled = enabled
        binding.txtServingSizeMessage.isEnabled = enabled
    }
    // endregion

    // region Save Settings
    private fun setupSaveButton() {
        binding.btnSaveCarbohydrates.setOnClickListener {
            // Saves before going back, so the values are stored before the screen closes.
            saveSelection()
            onBackPressed()
        }
    }

    private fun saveSelection() {

        // The serving size is stored even when grams is the chosen unit.
        val servingSize = progressToGrams(binding.servingSizeBar.progress)
        settingsManager.setServingSize(servingSize)

        // If no radio button is checked, the stored unit is left unchanged.
        when (binding.radioGroup.checkedRadioButtonId) {
            R.id.grams -> settingsManager.setCarbUnit(CarbUnit.GRAMS)
            R.id.servings -> settingsManager.setCarbUnit(CarbUnit.SERVINGS)
        }
    }
    // endregion

    // navigation
    override fun onNavigationClick() {
        onBackPressed()
    }
}
