/*
 * Shows the settings screen: it fills in the glucose unit, the carbohydrate unit and the target
 * glucose range, then sends taps on each row to a navigation destination. All three values are
 * read once when the view is created, and the glucose values are fetched on the IO dispatcher
 * before the text is set inside lifecycleScope. The three account rows first ask a view model,
 * shared across the settings navigation graph, whether the account is linked. When it is not, they
 * log the same analytics event with a row-specific origin and go to the create-account
 * destination.
 */
package com.renlalio.trident.app.ui.settings.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navGraphViewModels
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import app.glucose3.GlucoseSettings
import app.network.NetworkStatusChecker
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import app.ui.binding.SettingsBinding
import com.renlalio.trident.app.ui.settings.data.UnitSettings
import com.renlalio.trident.app.ui.settings.viewModel.LibreSettingsViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import app.units.CarbUnit
import app.units.GlucoseUnit
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.navigateToDirections
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the toolbar's navigation listener, so the menu icon set in initializeUi calls
 * onNavigationClick.
 */
class SettingsFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    private val settingsManager = UnitSettings

    private lateinit var  binding: SettingsBinding

    /**
     * Scoped to the settings_graph back stack entry, so every fragment in that graph gets the same
     * instance; this fragment must be reached through that graph or the lookup fails.
     */
    private val settingsViewModel: LibreSettingsViewModel by navGraphViewModels(
        R.id.settings_graph
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handle back button pressed
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching, because the framework adds the returned root to the
        // container itself; binding must be set here before onViewCreated touches it.
        binding = SettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun updateCarbohydrateText() {
        // Only GRAMS and SERVINGS change the label, so any other value leaves whatever text the
        // layout already holds.
        if (settingsManager.getSettingsItem() == CarbUnit.GRAMS) {
            binding.txtCarbohydratesValues.text = resources.getText(R.string.grams)
        } else if (settingsManager.getSettingsItem() == CarbUnit.SERVINGS) {
            val gramValue = settingsManager.getFloatSetting().toString()
            // The servings label embeds the stored float value, passed as a Float format argument
            // to the string resource.
            binding.txtCarbohydratesValues.text =
                getString(R.string.servingsWithGramsEquivalent, gramValue.toFloat())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
    }

    private fun initializeUi() {
        binding.toolbar.toolbarLayout.setPageTitleRes(
            this,
            R.string.settingsMenuTitle,
            R.drawable.ic_menu
        )

        binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)

        // Each row's listener passes the tapped view on, but none of the handlers read it.
        binding.unitMeasurementLayout.setOnClickListener { onUnitMeasurementClick(it) }
        binding.reportSettingsLayout.setOnClickListener { onReportSettingsClick(it) }
        binding.carbohydrateUnitsLayout.setOnClickListener { onCarbohydrateUnitsClick(it) }
        binding.txtAccountPassword.setOnClickListener { onAccountPasswordClick(it) }
        binding.txtAccountSettings.setOnClickListener { onAccountSettingsClick(it) }
        binding.txtSettingAccountOptions.setOnClickListener { onAccountOptionsClick(it) }

        // Display G value
        initGlucoseUnitText()
        // Display Carbs unit
        updateCarbohydrateText()
        // display target glucose range.
        initTargetGlucoseRange()
    }

    private fun processBackPressed() {
        AppNavigation.navigateToNavGraph(navController)
    }


    override fun onNavigationClick() {
        // Only signals the shared main view model; the drawer itself is not opened here.
        tridentMainViewModel.shouldToggleDrawer()
    }

    private fun initGlucoseUnitText() {
        lifecycleScope.launch {
            // The first read of the lazy glucoseUnit happens on the IO dispatcher, so the settings
            // lookup runs off the main thread; the label is then set back on the main thread.
            val glucoseUnit = withContext(Dispatchers.IO) { glucoseUnit }
            binding.settingsGlucoseUnitText.text = glucoseUnit.getLabel(requireContext())
        }
    }

    private fun initTargetGlucoseRange() {
        lifecycleScope.launch {
            // Both bounds are read together in one IO hop and then split apart; they are always in
            // mg/dL whatever unit is displayed.
            val (minGlucose, maxGlucose) =
                withContext(Dispatchers.IO) {
                    Pair(GlucoseSettings.minGlucoseRangeMg, GlucoseSettings.maxGlucoseRangeMg)
                }
            val glucoseUnit = withContext(Dispatchers.IO) { glucoseUnit }

            // Any unit other than MG_PER_DECILITER, including future ones, is shown in mmol/L.
            when (glucoseUnit) {
                GlucoseUnit.MG_PER_DECILITER -> displayTargetRangeMgDl(minGlucose, maxGlucose)
                else -> displayTargetRangeMmolL(minGlucose, maxGlucose)
            }
        }
    }


    private fun onUnitMeasurementClick(v : View) {
        navController.navigateToDirections(SettingsFragmentDirections.actionToUnitMeasurement())
    }

    private fun onReportSettingsClick(v : View) {
        navController.navigateToDirections(SettingsFragmentDirections.actionToReportSettings())
    }

    private fun onCarbohydrateUnitsClick(v : View) {
        navController.navigateToDirections(SettingsFragmentDirections.actionToCarbohydrateUnits())
    }

    private fun onAccountPasswordClick(v : View) {
        if (settingsViewModel.isLibreLinked()) {
            if (AppUtils.isServerStatusOk()) {
                ViewUtils.showAlertDialog(requireContext()) {
                    setMessage(getString(R.string.feature_unavail))
                    setPositiveButton(context.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                }
            } else {
                navController.navigateToDirections(SettingsFragmentDirections.actionToAccountPassword())
            }
        } else {
            // The origin value tells the analytics event which row was tapped; the three account
            // rows differ only in this string.
            val origin = Bundle()
            origin.putString("origin", "account_password")
            val analyticsManager = ServiceDirectory.INSTANCE.analyticsManager
            analyticsManager.event(AnalyticsKeys.MissingLink.LibreViewAccountRequired.key, origin);
            // The string argument passed to the create-account action is the same for all three
            // account rows.
            navController.navigateToDirections(SettingsFragmentDirections.actionToCreateAnAccount("createAnAccountFragment"))
        }
    }

    private fun onAccountSettingsClick(v : View) {
        if (settingsViewModel.isLibreLinked()) {
            if (AppUtils.isServerStatusOk()) {
                ViewUtils.showAlertDialog(requireContext()) {
                    setMessage(getString(R.string.feature_unavail))
                    setPositiveButton(context.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                }
            } else {
                // Only this row checks the network, and only after the account has been found
                // linked.
                if (NetworkStatusChecker.isNetworkAvailable(requireContext())) {
                    navController.navigateToDirections(
                        SettingsFragmentDirections.actionToAccountSettings()
                    )
                } else {
                    ViewUtils.showAlertDialog(requireContext()) {
                        setMessage(getString(R.string.networkNotConnectedDefault))
                        setPositiveButton(context.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                    }
                }
            }
        } else {
            val origin = Bundle()
            origin.putString("origin", "account_settings")
            val analyticsManager = ServiceDirectory.INSTANCE.analyticsManager
            analyticsManager.event(AnalyticsKeys.MissingLink.LibreViewAccountRequired.key, origin);
            navController.navigateToDirections(SettingsFragmentDirections.actionToCreateAnAccount("createAnAccountFragment"))
        }
    }

    private fun onAccountOptionsClick(v : View) {
        if (settingsViewModel.isLibreLinked()) {
            // Unlike the other two account rows, this one navigates as soon as the account is
            // linked, with no server or network check.
            navController.navigateToDirections(SettingsFragmentDirections.actionToAccountOptions())
        } else {
            val origin = Bundle()
            origin.putString("origin", "accountOptionsTitle")
            val analyticsManager = ServiceDirectory.INSTANCE.analyticsManager
            analyticsManager.event(AnalyticsKeys.MissingLink.LibreViewAccountRequired.key, origin);
            navController.navigateToDirections(SettingsFragmentDirections.actionToCreateAnAccount("createAnAccountFragment"))
        }
    }

    private fun displayTargetRangeMgDl(minGlucoseRangeMg: Int, maxGlucoseRangeMg: Int) {
        // Values are shown as stored: min 70 and max 180 give "70 - 180 mg/dL".
        binding.txtTargetGlucoseRange.text = "$minGlucoseRangeMg - $maxGlucoseRangeMg mg/dL"
    }

    private fun displayTargetRangeMmolL(minGlucoseRangeMg: Int, maxGlucoseRangeMg: Int) {
        val unit = GlucoseUnit.MMOL_PER_LITER
        // convert takes the source unit as its second argument and returns the value in the
        // receiver's unit.
        val minGlucoseRange = unit.convert(minGlucoseRangeMg, GlucoseUnit.MG_PER_DECILITER)
        val maxGlucoseRange = unit.convert(maxGlucoseRangeMg, GlucoseUnit.MG_PER_DECILITER)
        // "%.1f" rounds to one decimal place and uses the default locale, so the decimal separator
        // may be a comma.
        val min = "%.1f".format(minGlucoseRange)
        val max = "%.1f".format(maxGlucoseRange)
        binding.txtTargetGlucoseRange.text = "$min - $max mmol/L"
    }

    /**
     * Read only once for each fragment instance, so a unit changed elsewhere shows up only after a
     * new instance is created; when no unit is stored, mg/dL is used.
     */
    private val glucoseUnit: GlucoseUnit by lazy {
        settingsManager.glucoseUnit ?: GlucoseUnit.MG_PER_DECILITER }

}
