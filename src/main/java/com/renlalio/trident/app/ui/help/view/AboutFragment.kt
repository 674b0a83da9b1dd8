/*
 * Fills an About screen with app, device, regulatory and recent-sensor details taken from app
 * configuration, the startup system configuration, the sensor store and platform build fields. The
 * binding is inflated in onCreateView, then onViewCreated sets up the toolbar and calls
 * populateAboutInfo. That method writes the direct values itself and hands each flag- or
 * country-driven section to its own update helper, which sets the visibility of its views. Back
 * presses go to the navigation graph, and the toolbar navigation click toggles the drawer through
 * the main view model.
 */
package com.renlalio.trident.app.ui.help.view

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.database.managers.AppConfigManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.frameworks.core.AppClock
import com.renlalio.trident.app.frameworks.mobileservices.libre3.libre3DPCRLInterface
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.addMinutes
import com.renlalio.trident.app.views.viewModels.core.AppConstants
import com.freestylelibre3.app.de.R
import app.ui.binding.AboutBinding
import app.norrenix.StartUpManager
import java.util.Date

/**
 * Implements the toolbar listener and passes itself to setPageTitleRes, so the toolbar's
 * navigation tap arrives in onNavigationClick.
 */
class AboutFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

    /**
     * Assigned in onCreateView, and every helper below reads it, so none of them may run before
     * the view is created.
     */
    private lateinit var binding: AboutBinding
    private val TAG = javaClass.name
    private val startupManager = StartUpManager.INSTANCE
    /**
     * Compared with each sensor's status in updateLastSensors to give the warranty lookup its
     * ended-early flag.
     */
    private val SENSOR_STATUS_ENDED_EARLY = 4


    // Resolves the branded app name from the string resource named by the configured key
    private fun resolveAppName(): String {
        var appName: String
        appName = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AboutMenuBranding.toString()).toString()
        try {
            // getIdentifier returns 0 when no string has that name, and getString(0) then throws,
            // so the empty catch leaves appName as the raw configured text.
            val resId = resources.getIdentifier(appName, "string", context?.packageName)
            appName = resources.getString(resId)
        } catch (e: Exception) {
        }

        return appName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the fragment as lifecycle owner, the callback stops taking back presses once the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            processBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AboutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.toolbarLayout.setPageTitleRes(this, R.string.about, R.drawable.ic_menu)
        binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)
        populateAboutInfo()
    }

    private fun updateBuildDate() {
        // toBoolean is true only for "true" in any letter case, so a null result, which toString
        // turns into "null", hides the build date.
        val shouldShowBuildDate = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.ShowBuildDateOnAboutScreen.toString()).toString().toBoolean()
        if(shouldShowBuildDate) {
            val textBuildDate = getString(R.string.dateOfManufacture) + "\n" + "2024-07-08"
            binding.buildDateIcon.visibility = View.VISIBLE
            binding.buildDateLabel.visibility = View.VISIBLE
            binding.buildDateLabel.text = textBuildDate
        } else {
            binding.buildDateLabel.visibility = View.GONE
            binding.buildDateIcon.visibility = View.GONE
        }
    }


    private fun updateCeMarkVisibility() {
        val showCeMark = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.ShowCeMark.toString()).toString().toBoolean()
        if(showCeMark) {
            binding.ceMark.visibility = View.VISIBLE
            binding.ecrepIcon.visibility = View.VISIBLE
            binding.mailingAddress.visibility = View.VISIBLE
        } else {
            binding.ceMark.visibility = View.GONE
            binding.ecrepIcon.visibility = View.GONE
            binding.mailingAddress.visibility = View.GONE
        }
    }


    private fun updateChRepVisibility() {
        // Only the exact code "CH" shows the Swiss representative views, because equals here is
        // case-sensitive.
        val showCeMark = AppUtils.getCountryCode().equals("CH")
        if(showCeMark) {
            binding.imageViewChRep.visibility = View.VISIBLE
            binding.textViewChRepMailngAddress.visibility = View.VISIBLE
        } else {
            binding.imageViewChRep.visibility = View.GONE
            binding.textViewChRepMailngAddress.visibility = View.GONE
        }
    }


    private fun populateAboutInfo() {

        binding.appNameValue.text = resolveAppName()

        // Same flag pattern as the helpers: any value other than "true" hides the line.
        val shouldShowPartOfFamilyMessage = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.ShowPartOfFamilyMessage.toString()).toString().toBoolean()
        if(shouldShowPartOfFamilyMessage) {
            binding.partOfSystemText.visibility = View.VISIBLE
        } else {
            binding.partOfSystemText.visibility = View.GONE
        }

        val tridentVersion = "3.6.0"
        // Keeps only the part before the first dot, so "3.6.0" splits into 3, 6 and 0 and shows
        // "3". dropLastWhile removes empty pieces left by a trailing dot.
        val currentVersion = tridentVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        binding.softwareReleaseVersion.text = currentVersion

        val systemConfiguration =  startupManager.systemConfiguration
        // When the value is blank, or the system configuration is null, these views are left
        // untouched and keep the visibility the layout gives them.
        val regNumber   = systemConfiguration?.appRegistrationNumber
        if (!regNumber.isNullOrBlank()) {
            binding.registrationNumberLabel.visibility = View.VISIBLE
            binding.registrationNumberValue.visibility = View.VISIBLE
            binding.registrationNumberValue.text = regNumber
        }
        val productStandardNo = systemConfiguration?.appProductStandardNumber
        if (!productStandardNo.isNullOrBlank()) {
            binding.productStandardNumberLabel.visibility = View.VISIBLE
            binding.productStandardNumberValue.visibility = View.VISIBLE
            binding.productStandardNumberValue.text = productStandardNo
        }

        // Android Device Info
        binding.osVersion.text = Build.VERSION.RELEASE
        // Shows the model followed by the manufacturer in parentheses.
        binding.phoneModel.text = String.format("%s (%s)", Build.MODEL, Build.MANUFACTURER)

        binding.appCountry.text = AppConstants.getLocalizedCountryName(requireContext(), AppUtils.getCountryCode())

        // A missing entry makes data null, and configValue.toString() then shows the text "null".
        var data = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.ManufacturerAddress.toString())
        binding.manufacturerAddress.text = data?.configValue.toString()

        data = AppConfigManager.findAppConfig(AppConfigConstKeys.UserSettingsKeys.SkuNumber.toString())
        binding.skuNumber.text = data?.configValue.toString()


        updateLastSensors()
        updateBuildDate()
        updateMedicalDeviceVisibility()
        updateCeMarkVisibility()
        updateChRepVisibility()
        updateUdiInfo()
        updateUkCaMarkVisibility()

    }
    /**
     *  Update list of last 3 sensors
     */
    private fun updateLastSensors() {
        val sensorList = SensorManager.allSensors
        if (sensorList.isEmpty()) {
            binding.last3sensors.setText(getString(R.string.sensorNotPresent))
            return
        }
        val sensorInfo = StringBuilder()

        // The list is reversed and cut to three. With entries A to E in allSensors the screen
        // shows E, D, C. Nulls are dropped after the cut, so fewer than three may appear.
        val sensorsToDisplay = if (sensorList.size > 3)  SensorManager.allSensors.reversed().subList(0,3) else SensorManager.allSensors.reversed()
        for ((i, sensor) in sensorsToDisplay.filterNotNull().withIndex()) {
            // A newline goes between sensors but not before the first, so each sensor takes two
            // lines: its serial and its status.
            if (i > 0) sensorInfo.append("\n")

            var endedEarly = sensor.status == SENSOR_STATUS_ENDED_EARLY
            var remainingLifeDays =  sensor.currentLifeCount
            // A life count is a minute. addMinutes changes its receiver, so it gets a copy of the
            // activation date, which goes in beside it.
            var warrantyCode = libre3DPCRLInterface.getInstance().getWarrantyCode(sensor.serialNumber, sensor.productType,
                sensor.activationDateUTC,
                Date(sensor.activationDateUTC.time).addMinutes(remainingLifeDays),
                AppClock.getCurrentTime(),
                endedEarly)

            // The serial is written after the warranty lookup, and the status line formats the
            // returned code into the sensorStatus string.
            sensorInfo.append(sensor.serialNumber)
            sensorInfo.append('\n')
            sensorInfo.append(getString(R.string.sensorStatus,warrantyCode))
        }

        // If every chosen entry was null, nothing was appended and the view keeps its earlier text
        // instead of the not-present message.
        if (sensorInfo.isNotEmpty()) binding.last3sensors.text = sensorInfo.toString()
    }

    private fun updateMedicalDeviceVisibility() {
        val showCeMark = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.ShowMedicalDeviceOnAboutScreen.toString()).toString().toBoolean()
        if(showCeMark) {
            binding.medicalDeviceLabel.visibility = View.VISIBLE
        } else {
            binding.medicalDeviceLabel.visibility = View.GONE
        }
    }


    private fun updateUdiInfo() {
        val showUdi:Boolean = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.ShowUdi.toString()).toString().toBoolean()

        // Read even when showUdi is false, because the check below needs both values.
        val udiNumber: String = AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AndroidUdi.toString()).toString()

        var currentVersion = "3.6.0.11193"


        // The full version is set before the UDI check, so it shows even when the UDI line is
        // hidden.
        binding.softwareFullVersion.text = currentVersion

        // Needs both the flag and a non-empty UDI. For example, UDI U gives
        // "(01)U(8012)3.6.0.11193", pairing the UDI with the full version shown above.
        if (showUdi && udiNumber.isNotEmpty()) {
            binding.udiValue.text = String.format("(01)%s(8012)%s", udiNumber, currentVersion)
        } else {
            binding.udiLabel.visibility = View.GONE
            binding.udiValue.visibility = View.GONE
        }


    }

    private fun updateUkCaMarkVisibility() {
        // Reuses the ShowCeMark flag and also requires country code "GB", so with the flag on, no
        // other country sees this mark.
        val showUkCaMark = (AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.ShowCeMark.toString()).toString().toBoolean()
                && (AppUtils.getCountryCode().equals("GB")))
        if(showUkCaMark) {
            binding.ukCAMark.visibility = View.VISIBLE
        } else {
            binding.ukCAMark.visibility = View.GONE
        }
    }
    private fun processBackPressed() {
        // The dispatcher callback consumes the press, so back leads to the navigation graph rather
        // than simply popping this fragment.
        AppNavigation.navigateToNavGraph(navController)
    }

    override fun onNavigationClick() {
        // The toolbar's navigation tap opens or closes the drawer through the shared main view
        // model.
        tridentMainViewModel.shouldToggleDrawer()
    }
}
