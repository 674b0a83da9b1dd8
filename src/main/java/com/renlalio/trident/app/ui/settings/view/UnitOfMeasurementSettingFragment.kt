/*
 * Shows read-only unit settings: the name and the glucose unit label held by UnitSettings, each
 * read once when the view is created. The OK button and the toolbar back arrow both just navigate
 * back, so nothing is changed on this screen.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.FragmentUnitOfMeasurementSettingsBinding
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.de.R

/**
 * Fragment to display Unit Settings country and units (mmol/L mg/dL) measurement.
 */
class UnitOfMeasurementSettingFragment :
    AbbottBaseFragment(),
    AppToolbar.NavigationClickListener {

    /**
     * Alias for the UnitSettings object, so every read gets its values at the time of the read.
     */
    private val settingsManager = UnitSettings
    private lateinit var binding: FragmentUnitOfMeasurementSettingsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentUnitOfMeasurementSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.unitOfMeasurementTitle,
            R.drawable.ic_arrow_back
        )
        // The country text view is filled from userName as it stands. Neither value is refreshed
        // if UnitSettings changes while this screen is open.
        binding.txtCountryName.text = settingsManager.userName
        binding.txtUnits.text = settingsManager.glucoseUnitLabel
        binding.btnUnitMeasurementOk.setOnClickListener {
            onBackPressed()
        }
    }

    //region Toolbar navigation.
    override fun onNavigationClick() {
        onBackPressed()
    }
    //endregion
}
