/*
 * Drives the home screen's glucose dashboard on top of the shared chart fragment: it renders the
 * large scan-result banner, the sensor-life text and light bar, and the note, warning and alarm
 * dialogs opened from the banner. Banner and graph states come from HomeFragmentViewModel through
 * an observer that onCreateView adds with observeForever and onDetach removes. Remaining wear
 * comes both from AppCore.sensorState in onResume and from the view model's wear LiveData, and
 * each value is posted to a main-looper handler that picks the minutes, hours or days layout.
 * onResume is the main refresh point: it resets the chart's end date, redraws the banner, uploads
 * the latest unviewed reading and registers the event-bus receiver. Alarm-unavailable states are
 * skipped when their class matches the one stored in currentAlarmConditionFailure, which onStop
 * clears.
 */
package com.renlalio.trident.app.ui.home.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import banner.BannerError
import com.renlalio.trident.app.activities.TridentMainActivity
import com.renlalio.trident.app.core.alarms.AlarmUnavailableDialogHelper
import com.renlalio.trident.app.core.alarms.model.AlarmConditionFailure
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.core.appConfig.AppConfigConstKeys
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.database.GlucoseReadingRepository
import com.renlalio.trident.app.database.RealmDatabaseSetup.RealmTableName
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.NotesManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.utils.Logger
import com.renlalio.trident.app.repository.SensorBaseRepository
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.stats.DataLoadRange as GlucoseChartQuery
import com.renlalio.trident.app.stats.LLGlucoseChartFragment
import com.renlalio.trident.app.stats.TimezoneMode
import com.renlalio.trident.app.ui.home.viewmodel.HomeFragmentViewModel
import com.renlalio.trident.app.ui.home.viewmodel.HomeFragmentViewModel.BannerAndGraphState
import com.renlalio.trident.app.ui.home.viewmodel.HomeInfoType
import com.renlalio.trident.app.ui.home.viewmodel.WarningType
import com.renlalio.trident.app.ui.stats.SelectNoteDialogFragment
import com.renlalio.trident.app.upload.libreView.LVDataUploadEvent
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.AppUtils
import com.renlalio.trident.app.util.NotificationUtils
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.TextFormatUtils
import com.renlalio.trident.app.util.TimeProvider
import com.renlalio.trident.app.util.ViewUtils
import com.renlalio.trident.app.util.addCalendarField
import com.renlalio.trident.app.util.navigate
import com.renlalio.trident.app.views.charts.ChartScreenState
import com.renlalio.trident.app.views.charts.GlucoseGraphType as ChartType
import com.renlalio.trident.app.views.charts.NoteCluster as NoteGroup
import com.freestylelibre3.app.de.R
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import app.ui.binding.FragmentDashboardBinding
import glucose.DatabaseEvent
import glucose.SensorActivatedEvent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.joda.time.Period
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil

/**
 * Home-screen chart fragment: getChartType returns RESULTS, and getLayoutRes supplies the layout
 * whose inflated root onCreateView wraps in the binding.
 */
class DashboardFragment : LLGlucoseChartFragment() {

    companion object {
        fun createInstance(): DashboardFragment {
            return DashboardFragment()
        }
    }

    private val TAG = DashboardFragment::class.java.name
    private val RECEIVER_ID_DASHBOARD_FRAGMENT = "RECEIVER_ID_DASHBOARD_FRAGMENT"
    /**
     * Holds the AppCore object itself; applyModel reads the current sensor error through it.
     */
    private val appCore: AppCore = AppCore
    /**
     * Set in onResume to the local time, and in queryObservable's non-RESULTS branch to the UTC
     * time; onResume uses it as the chart end date when the last reading is not ahead of the
     * device clock.
     */
    private lateinit var currentTime: DateTime
    /**
     * Assigned in onCreateView, so listeners are wired in onViewCreated or later; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var binding: FragmentDashboardBinding
    /**
     * Main-looper handler created in onCreate; applyRemainingWear posts all its view changes
     * through it, so they run on the main thread after the current message finishes.
     */
    private lateinit var handler: Handler
    /**
     * Limits handed to TextFormatUtils.splitAtWordBoundary for the banner's two warning lines; a
     * message of at most 28 characters fits on line one and keeps line two hidden.
     */
    private val RESULT_MAX_CHAR_FIRST_LINE = 28
    private val RESULT_MAX_CHAR_SECOND_LINE = 56
    /**
     * Minute thresholds for the sensor-life formats: 60 minutes per hour and 60 * 24 = 1440
     * minutes per day.
     */
    private val MINUTES_IN_HOUR = 60
    private val MINUTES_IN_DAY = MINUTES_IN_HOUR * 24
    /**
     * Number of slots in the hour-format light bar, one for each hour of the last day.
     */
    private val HOURS_IN_DAY = 24

    /**
     * Fragment-scoped view model; the same instance serves the banner and graph flows, wear
     * updates, masked mode and the home-screen flag.
     */
    private val homeFragmentViewModel: HomeFragmentViewModel by viewModels()
    /**
     * Module-internal read-only access to the view model and log tag.
     */
    internal val homeViewModel: HomeFragmentViewModel get() = homeFragmentViewModel
    internal val logTag: String get() = TAG

    /** The end of the graph's range: setting it reloads the graph (and with it the banner). */
    internal var currentDate: DateTime
        get() = LLGlucoseChartFragment.currentDate.value!!
        set(value) = setCurrentDate(value)
    /**
     * Resolved lazily on first use, because parentFragmentManager throws while the fragment is not
     * attached.
     */
    private val fm: FragmentManager by lazy { parentFragmentManager }
    /**
     * Last alarm-unavailable failure applied to the banner; a new failure of the same class is
     * skipped, and the badge reopens this one's dialog. Cleared in onStop.
     */
    private var currentAlarmConditionFailure: AlarmConditionFailure? = null
    /**
     * Lazy because requireActivity only works once the fragment is attached; it is created on
     * first use by a badge tap, a failure state or onDestroyView.
     */
    private val alarmUnavailableDialogHelper: AlarmUnavailableDialogHelper by lazy { AlarmUnavailableDialogHelper(requireActivity(), this) }

    /**
     * Kept in a field so that the same instance given to observeForever in onCreateView can be
     * passed to removeObserver in onDetach.
     */
    private val bannerAndGraphUpdateObserver =
        Observer<BannerAndGraphState> {
            handleBannerEvent(this@DashboardFragment, it)
        }


    /**
     * Shows the remaining sensor wear time (given in minutes) as minutes, hours or days.
     * Values in [1..60] are shown as minutes, [61..1440] as hours and anything larger as days;
     * the light bar is shown for hours and days only. Other values hide the sensor life views.
     */
    private fun applyRemainingWear(remainingWearDuration: Int) {
        // Worked examples: 45 gives "45 minutes" on the red background with no lights; 90 gives
        // ceil(90 / 60) = 2 hours with 2 of 24 lights; 2000 gives ceil(2000 / 1440) = 2 days; 0 or
        // a negative value hides all three sensor-life views.
        if (remainingWearDuration in 1..MINUTES_IN_HOUR) {
            handler.post {
                applyWearDurationMinutes(this, remainingWearDuration)
            }
        } else if (remainingWearDuration in (MINUTES_IN_HOUR + 1)..MINUTES_IN_DAY) {
            handler.post {
                applyWearDurationHours(remainingWearDuration, this)
            }
        } else if (remainingWearDuration in (MINUTES_IN_DAY + 1)..Int.MAX_VALUE) {
            handler.post {
                applyWearDurationDays(remainingWearDuration, this)
            }
        } else {
            handler.post {
                hideSensorLifeViews(this)
            }
        }
    }

    /**
     * Minutes format for the final hour: the text gets the red bar background and the light bar is
     * hidden. It runs later from a handler post, hence the context null check; any exception, such
     * as from getString on a detached fragment, is caught and logged.
     */
    private fun applyWearDurationMinutes(thisFragment: DashboardFragment, remainingWearDuration: Int) {
        try {
            if (thisFragment.context != null) {
                binding.sensorLifeText.background = ContextCompat.getDrawable(thisFragment.requireContext(),
                    R.color.light_bar_red_bar)
            }

            // sensorEndsIn is formatted with one argument, the plural minutes text;
            // updateSensorLifeText then styles the result around its first colon.
            var quantity = String.format(thisFragment.getString(R.string.sensorEndsIn),
                thisFragment.context?.resources?.getQuantityString(
                    R.plurals.minutes,
                    remainingWearDuration,
                    remainingWearDuration))
            updateSensorLifeText(binding.sensorLifeText, quantity)
            binding.sensorLifeText.visibility = TextView.VISIBLE
            binding.homeSensorLifeDuration.visibility =
                TextView.GONE          //X hide this textview, only used for getting the msg format

            binding.sensorLifeLights.visibility = TextView.GONE

            quantity = String.format(thisFragment.getString(R.string.sensorEndsIn),
                binding.homeSensorLifeDuration.text)

        } catch (ee: Exception) {
            Logger.error { "applyWearDurationMinutes failed: ${ee.message}" }
        }
    }

    /**
     * Hours format for 61 to 1440 minutes. The count is rounded up, so 61 minutes reads as 2 hours
     * and 1440 as 24; red lights show one per remaining hour.
     */
    private fun applyWearDurationHours(remainingWearDuration: Int, thisFragment: DashboardFragment) {
        try {
            val viewRemainingWear = ceil(remainingWearDuration.toFloat() / thisFragment.MINUTES_IN_HOUR).toInt()
            if (thisFragment.context != null) {
                binding.sensorLifeText.background = ContextCompat.getDrawable(thisFragment.requireContext(),
                    R.color.theme_sensor_life_text_background)
            }
            var quantity = String.format(thisFragment.getString(R.string.sensorEndsIn),
                thisFragment.context?.resources?.getQuantityString(
                    R.plurals.hours,
                    viewRemainingWear,
                    viewRemainingWear))
            updateSensorLifeText(binding.sensorLifeText, quantity)
            binding.sensorLifeText.visibility = TextView.VISIBLE
            binding.homeSensorLifeDuration.visibility =
                TextView.GONE          //X hide this textview, only used for getting the msg format

            binding.sensorLifeLights.visibility = TextView.VISIBLE
            binding.sensorLifeLights.background = ContextCompat
                .getDrawable(requireContext(),
                    R.color.theme_sensor_life_text_background)
            binding.sensorLifeLights.setLightDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.lightbar_background_red))
            // Bar size 24 against a count of 2 to 24 in this range, so the count never exceeds the
            // size.
            binding.sensorLifeLights.setLightBarSize(HOURS_IN_DAY)
            binding.sensorLifeLights.setLightCount(viewRemainingWear)
            quantity = String.format(thisFragment.getString(R.string.sensorEndsIn), binding.homeSensorLifeDuration.text)
        } catch (ee: Exception) {
            Logger.error { "applyWearDurationHours failed: ${ee.message}" }
        }
    }

    /**
     * Days format for more than 1440 minutes, rounded up, so 1441 minutes reads as 2 days; green
     * lights count the remaining days against a bar sized by the sensor's total wear in whole
     * days.
     */
    private fun applyWearDurationDays(remainingWearDuration: Int, thisFragment: DashboardFragment) {
        try {
            val viewRemainingWear = ceil(remainingWearDuration.toFloat() / thisFragment.MINUTES_IN_DAY).toInt()
            if (thisFragment.context != null) {
                binding.sensorLifeText.background = ContextCompat.getDrawable(thisFragment.requireContext(),
                    R.color.theme_sensor_life_text_background)
            }
            var quantity = String.format(thisFragment.getString(R.string.sensorEndsIn),
                thisFragment.context?.resources?.getQuantityString(
                    R.plurals.days,
                    viewRemainingWear,
                    viewRemainingWear))
            updateSensorLifeText(binding.sensorLifeText, quantity)
            binding.sensorLifeText.visibility = TextView.VISIBLE
            binding.homeSensorLifeDuration.visibility =
                TextView.GONE          //X hide this textview, only used for getting the msg format

            binding.sensorLifeLights.visibility = TextView.VISIBLE
            binding.sensorLifeLights.background = ContextCompat
                .getDrawable(requireContext(),
                    R.color.theme_sensor_life_text_background)
            binding.sensorLifeLights.setLightDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.lightbar_background_green))
            // Total wear comes from the current sensor and falls back to 0, which gives a bar size
            // of 0. Example: 20160 / 1440 = 14 slots; integer division drops any partial day.
            val totalWearMinutes = AppCore.sensorState?.sensor?.getWearDuration() ?: 0
            binding.sensorLifeLights.setLightBarSize(totalWearMinutes / thisFragment.MINUTES_IN_DAY)
            binding.sensorLifeLights.setLightCount(viewRemainingWear)
            quantity = String.format(thisFragment.getString(R.string.sensorEndsIn),
                binding.homeSensorLifeDuration.text)

        } catch (ee: Exception) {
            Logger.error { "applyWearDurationDays failed: ${ee.message}" }
        }
    }

    /**
     * Hides all three sensor-life views; used when the remaining wear is zero or negative.
     */
    private fun hideSensorLifeViews(thisFragment: DashboardFragment) {
        thisFragment.binding.sensorLifeLights.visibility = TextView.GONE
        thisFragment.binding.sensorLifeText.visibility = TextView.GONE
        thisFragment.binding.homeSensorLifeDuration.visibility = TextView.GONE
    }

    /**
     * A reading state updates the banner. Error and warm-up states leave the home screen through
     * navigateToNorreNixWithOptions; the warm-up one also passes a bundle with norreNixDestination
     * set to newSensorWarmupFragment.
     */
    private fun handleBannerEvent(thisFragment: DashboardFragment, it: BannerAndGraphState) {
        when (it) {
            is BannerAndGraphState.BannerReadingState -> {
                // The event's reading is applied only while the fragment is added and has a context.
                thisFragment.runIfAttached(BannerUpdateHandler(thisFragment, it))
            }
            is BannerAndGraphState.BannerErrorState -> {
                AppNavigation.navigateToNorreNixWithOptions(thisFragment.navController)
            }
            is BannerAndGraphState.BannerWarmupState -> {
                val bundle = Bundle()
                bundle.putString(
                    "norreNixDestination", "newSensorWarmupFragment")
                AppNavigation.navigateToNorreNixWithOptions(
                    thisFragment.navController,
                    bundle)
            }
        }
    }

    /**
     * Calls block with the context only when isAdded is true and context is non-null; otherwise it
     * logs a warning and does nothing, so banner events that arrive after detaching are dropped.
     */
    private fun runIfAttached(block: (Context) -> Unit) {
        if (isAdded) {
            context?.run {
                block(requireContext())
            } ?: Logger.warn(
                TAG,
                "checkIfFragmentAttached context is null"
            )
        } else {
            Logger.warn(
                TAG,
                "checkIfFragmentAttached isAdded is false"
            )
        }
    }

    /**
     * Blocking dialog with one uppercase continue button; setCancelable(false) means only that
     * button closes it. It opens from the trend view's nonactionable icon.
     */
    private fun showBloodGlucoseCheckDialog() {
        ViewUtils.showAlertDialog(requireContext()) {
            setTitle(getString(R.string.check_bg_message_title))
            setMessage(getString(R.string.checkBloodGlucoseMessage))
            setPositiveButton(getString(R.string.continue_UPPERCASE).uppercase(Locale.getDefault())) { dialog, _ ->
                dialog.dismiss()
            }
            setCancelable(false)
        }
    }

    /**
     * Builds the info dialog from the scan banner view model's current info type, title and
     * message; getInfoMessage must be non-null here, or the !! throws. After the dialog is shown,
     * its title and message views are restyled by type.
     */
    private fun showAlarmInfoDialog() {
        val infoType = scanBannerViewModel.getInfoType()
        AlertDialog.Builder(requireContext(), R.style.Abbott_Dialog_Alert_NoTitle)
            .setTitle(scanBannerViewModel.getInfoTitle())
            .setMessage(scanBannerViewModel.getInfoMessage()!!)
            .setCancelable(false).also {
                // Only the two temperature info types get the warning icon.
                if (infoType === HomeInfoType.INFO_SENSOR_TOO_COLD || infoType === HomeInfoType.INFO_SENSOR_TOO_HOT) {
                    it.setIcon(ContextCompat.getDrawable(requireContext(), scanBannerViewModel.getWarningIcon()))
                }

                // Check if it's info to grant permission
                if (infoType === HomeInfoType.INFO_APP_PERMISSION) {
                    // For the permission info type, Next casts the activity to TridentMainActivity
                    // and requests the BLE permissions; every other type gets a single OK button
                    // that cancels the dialog.
                    it.setPositiveButton(requireContext().getString(R.string.next), { dialog, _ ->
                        val activity = activity as TridentMainActivity
                        PermissionUtils.requestBlePermissions(activity)
                        dialog.dismiss()
                    }).setNegativeButton(it.context.getString(R.string.cancel), { dialog, _ -> dialog.dismiss() })
                } else {
                    it.setPositiveButton(getString(R.string.ok), { dialog, _ -> dialog.cancel() })
                }
            }.create().also { dialog ->
                dialog.show()

                // Restyling happens after show, because the alert dialog's content views exist
                // only once it has been shown.
                val alertMessage = dialog.findViewById<TextView>(android.R.id.message)
                alertMessage?.setTextAppearance(R.style.Abbott_TextAppearance_Dialog_Message)

                // The title view is looked up by the resource name alertTitle through
                // getIdentifier; if none is found, the error is logged and the title keeps its
                // default look.
                val alertTitle =
                    dialog.findViewById<TextView>(resources.getIdentifier("alertTitle", "id", requireContext().packageName))
                if (alertTitle != null) {
                    // Per-type title styles: Bluetooth-off gets the bold title and the
                    // text_size_BT3 size; sensor error and ESA also get the white_opacity_34
                    // color; signal loss gets text_size_L14 and the bold title appearance; all
                    // other types keep the default.
                    when (infoType) {
                        HomeInfoType.INFO_BLUETOOTH_OFF -> {
                            alertTitle.setTextAppearance(R.style.Abbott_TextAppearance_Bold_Title)
                            alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                alertTitle.resources.getDimension(R.dimen.text_size_BT3))
                        }
                        HomeInfoType.INFO_SENSOR_TOO_COLD, HomeInfoType.INFO_SENSOR_TOO_HOT -> {
                            alertTitle.setTextAppearance(R.style.Abbott_TextAppearance_Dialog_Description_Bold)
                        }
                        HomeInfoType.INFO_SENSOR_ERROR -> {
                            alertTitle.setTextAppearance(R.style.Abbott_TextAppearance_Dialog_Description_Bold)
                            alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                alertTitle.resources.getDimension(R.dimen.text_size_BT3))
                            alertTitle.setTextColor(requireContext().getColor(R.color.white_opacity_34))
                        }
                        HomeInfoType.INFO_ESA -> {
                            alertTitle.setTextAppearance(R.style.Abbott_TextAppearance_Dialog_Description_Bold)
                            alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                alertTitle.resources.getDimension(R.dimen.text_size_BT3))
                            alertTitle.setTextColor(requireContext().getColor(R.color.white_opacity_34))
                        }
                        HomeInfoType.INFO_SIGNAL_LOSS -> {
                            alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                alertTitle.resources.getDimension(R.dimen.text_size_L14))
                            alertTitle.setTextAppearance(R.style.TextAppearanceTitleBold)
                        }
                        else -> {}
                    }
                } else Logger.error { "alertTitle view not found" }
            }
    }

    /**
     * Picks the dialog by warning type. Temperature warnings get title, message and icon;
     * out-of-range warnings get only a message; the four glucose warnings get message plus detail
     * through ReminderDialogBuilder; any other type opens nothing.
     */
    private fun showWarningDialog() {
        when (val warningType = scanBannerViewModel.getWarningType()) {
            // Temperature errors should use temperature title
            WarningType.WARNING_SENSOR_TOO_COLD, WarningType.WARNING_SENSOR_TOO_HOT -> {
                ViewUtils.showAlertDialog(requireContext()) {
                    setTitle(scanBannerViewModel.getWarningTitle())
                    setMessage(scanBannerViewModel.getWarningMessage())
                    setIcon(ContextCompat.getDrawable(requireContext(), scanBannerViewModel.getWarningIcon()))
                    setPositiveButton(getString(R.string.ok).uppercase(Locale.getDefault())) { dialog, _ ->
                        dialog.dismiss()
                    }
                    setCancelable(false)
                }
            }
            WarningType.WARNING_LOW_OUT_OF_RANGE, WarningType.WARNING_HIGH_OUT_OF_RANGE -> {
                ViewUtils.showAlertDialog(requireContext()) {
                    setMessage(scanBannerViewModel.getWarningMessage())
                    setPositiveButton(getString(R.string.ok).uppercase(Locale.getDefault())) { dialog, _ ->
                        dialog.dismiss()
                    }
                    setCancelable(false)
                }
            }
            WarningType.WARNING_LOW_GLUCOSE, WarningType.WARNING_PROJECTED_LOW_GLUCOSE,
            WarningType.WARNING_PROJECTED_HIGH_GLUCOSE, WarningType.WARNING_HIGH_GLUCOSE -> {

                // Message and detail go on two lines of one spannable, so a single color span
                // covers both.
                val spannableString = SpannableStringBuilder()
                    .append(scanBannerViewModel.getWarningMessage())
                    .append("\n").append(
                        scanBannerViewModel.getWarningDetail()
                    )

                // Reduce font opacity for low glucose warnings
                if (warningType === WarningType.WARNING_LOW_GLUCOSE || warningType === WarningType.WARNING_PROJECTED_LOW_GLUCOSE) {
                    spannableString.setSpan(ForegroundColorSpan(requireContext().getColor(R.color.white_opacity_64)), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                ViewUtils.showAlertDialog(requireContext(), ReminderDialogBuilder(spannableString, this, warningType))
            }
            else -> {}
        }
    }

    /**
     * Wires the banner's tap targets each time the view is created. The alarm line opens the info
     * dialog while the info icon is visible and the warning dialog otherwise. It ends by uploading
     * the latest unviewed reading.
     */
    private fun setupBannerListeners() {

        binding.dashboardBannerScanResultLarge.also { largeBanner ->
            largeBanner.scanResultWarningImage.setOnClickListener { showWarningDialog() }

            largeBanner.scanResultAlarmLine1.setOnClickListener {
                if (largeBanner.scanResultAlarmInfoImage.visibility == View.VISIBLE) {
                    showAlarmInfoDialog()
                } else {
                    showWarningDialog()
                }
            }
            largeBanner.scanResultAlarmInfoImage.setOnClickListener {
                showAlarmInfoDialog()
            }
            largeBanner
                .scanResultTrend
                .findViewById<ImageView>(R.id.nonactionable_icon)
                .setOnClickListener {
                    showBloodGlucoseCheckDialog()
                }

            // Reopens the dialog for the stored failure, if there is one, and sends the analytics
            // event with origin home_screen in either case.
            largeBanner.alarmUnavailableBadge.setOnClickListener {
                currentAlarmConditionFailure?.let { failure ->
                    alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(
                        failure)
                }
                val parameters = Bundle().apply {
                    putString("origin", "home_screen")
                }
                ServiceDirectory.INSTANCE.analyticsManager.event(
                    AnalyticsKeys.AlarmUpdates.AlarmsUnavailableBanner.key,
                    parameters)

            }

        }

        binding.dashboardScanResultAddNote.setOnClickListener {
            openNoteEditor()
        }

        binding.dashboardScanResultAddNoteLayout.setOnClickListener {
            openNoteEditor()
        }

        uploadUnviewedReading()
    }

    /**
     * Accessibility text for the large banner: the given warning line, then the glucose info text,
     * except that temperature warnings append nothing after the line.
     */
    private fun updateContentDescription(parsedBannerPosition1String: String?) {
        binding.dashboardBannerScanResultLarge.scanResultLargeConstraintLayout.contentDescription =
            StringBuilder().also {
                it.append(parsedBannerPosition1String)
                val glucoseInfoText = scanBannerViewModel.getGlucoseInfoText()

                when (scanBannerViewModel.getWarningType()) {
                    // Temperature errors will be empty in content description
                    WarningType.WARNING_SENSOR_TOO_COLD, WarningType.WARNING_SENSOR_TOO_HOT -> {
                        it.append("")
                    }
                    else -> {
                        it.append(glucoseInfoText)
                    }
                }
            }.toString()

    }

    /**
     * Chooses the note editor's starting time in order. A note matching the latest glucose opens
     * in edit mode at that note's time; otherwise the latest reading's time is used if its glucose
     * is above 0 and the banner has no error; otherwise the current time is used.
     */
    private fun openNoteEditor() {
        ServiceDirectory.INSTANCE.analyticsManager.event(
            AnalyticsKeys.Notes.AddNote.key)
        val calendar = DateTime.now()
        val args = bundleOf(Pair("LogBookSourcePage", "HomeFragment"))
        val note = NotesManager.getNoteMatchingLatestGlucose()
        val glucoseEntity = NotesManager.getLatestGlucoseReading()
        // True only when the sensor error is SENSOR_NO_ERROR and the other error is
        // BannerError.None.
        var isReadingViable = (scanBannerViewModel.getBannerState().error == SensorState.SensorError.SENSOR_NO_ERROR)
                && (scanBannerViewModel.getBannerState().otherError == BannerError.None)
        if (note != null) {
            args.putSerializable(
                "com.freestylelibre3.app.de.extras.DATE_TIME",
                TimeProvider.toDateTime(note.timeZone, Date(note.timestampUTC)))
            args.putSerializable(
                "com.freestylelibre3.app.de.extras.NOTE",
                note.id)
            args.putSerializable(
                "editLogBook", true)
        } else if (glucoseEntity != null && glucoseEntity.currentGlucose > 0.0 && isReadingViable) {
            args.putSerializable(
                "com.freestylelibre3.app.de.extras.DATE_TIME",
                TimeProvider.toDateTime(glucoseEntity.timeZone, glucoseEntity.timestampUTC))
        } else {
            args.putSerializable(
                "com.freestylelibre3.app.de.extras.DATE_TIME", calendar)
        }
        // Every case navigates to the note entry action with LogBookSourcePage set to
        // HomeFragment.
        navigate(
            findNavController(),
            HomeNavigationDirections.noteEntryAction().actionId,
            args)
    }

    /**
     * Module-internal entry points to the private upload and banner-refresh methods.
     */
    internal fun triggerUploadUnviewed() = uploadUnviewedReading()

    internal fun refreshGlucoseBanner() = updateGlucoseBanner()

    /**
     * Marks the newest reading as viewed and posts an upload event for it. This happens only when
     * the reading is not yet viewed, its stored entity exists with dqFlag 0, and the account is
     * not in accountless mode. A null latest reading does nothing.
     */
    private fun uploadUnviewedReading() {
        val latestGlucose = GlucoseReadingRepository().getLatestReading()
        if (latestGlucose != null) {
            val glucoseReadingEntity = GlucoseDataManager.findReading(latestGlucose.sensorSerialNumber, latestGlucose.lifeCount)
            if (!latestGlucose.isViewed && glucoseReadingEntity != null && glucoseReadingEntity.dqFlag == 0) {
                if (!Bootstrapper.getLibreAccountManager().isAccountlessMode()) {
                    // The viewed update runs before the upload event is sent.
                    updateSensorLife(latestGlucose.sensorSerialNumber, latestGlucose.lifeCount)
                    EventBus.getInstance().sendEvent(
                        LVDataUploadEvent(
                            glucoseReadingEntity.compositeKey,
                            RealmTableName.VIEWED_READING))
                }
            }
        }
    }

    /**
     * Styles sensor-life text around its first colon; firstSpaceIndex holds that colon's index.
     * The text up to and including the colon gets a Typeface from the semibold asset. Text from
     * two characters past the colon gets white and the bold asset, and the whole text is 22 dp.
     * With no colon, the index stays -1, so the first range is empty and the second starts at
     * index 1.
     */
    private fun updateSensorLifeText(view: TextView, text: String) {
        var firstSpaceIndex = -1
        for (i in text.indices) {
            if (text[i] == ':') {
                firstSpaceIndex = i
                break
            }
        }
        val fontTextSize = 22
        // Example: in "Sensor ends in: 3 days" the colon is at 14, so this is 15; the first range
        // is 0 to 15 and the white range is 16 to 22.
        val dashboardLifeStartIndex = firstSpaceIndex + 1  // position just after the ':'
        val spannableString = SpannableStringBuilder()
        // The true flag makes 22 a dip value rather than pixels.
        val sizeSpan = AbsoluteSizeSpan(fontTextSize, true)
        spannableString.append(text)
        spannableString.setSpan(Typeface.createFromAsset(requireContext().assets, "fonts/SourceSansPro-Semibold.ttf"),
            0,
            dashboardLifeStartIndex,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.WHITE),
            dashboardLifeStartIndex + 1,
            text.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(Typeface.createFromAsset(requireContext().assets, "fonts/SourceSansPro-Bold.ttf"),
            dashboardLifeStartIndex + 1,
            text.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(sizeSpan, 0, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        view.text = spannableString
    }

    /**
     * Opens the alarm-unavailable dialog only when NotificationUtils.isAlarmsUnavailableDnd() is
     * true; otherwise only the badge shows the failure.
     */
    private fun showAlarmUnavailable(alarmConditionFailure: AlarmConditionFailure) {
        if (NotificationUtils.isAlarmsUnavailableDnd()) {
            alarmUnavailableDialogHelper.handleAlarmUnavailableFailure(alarmConditionFailure)
        }
    }

    /**
     * Applies remaining wear updates published by the view model.
     */
    private fun observeRemainingWear() {
        // Observes with viewLifecycleOwner, so updates stop when the view is destroyed; onResume
        // calls this method each time it runs.
        homeFragmentViewModel.wearDurationLiveData.observe(viewLifecycleOwner) {
            // run executes only for non-null content, which is converted to Int minutes.
            it.getContentIfNotHandled()?.toInt()?.run {
                // The value is dropped when isType4Sensor holds for the current sensor and the
                // user is not on the home screen; in every other case it is applied.
                if (SensorManager.isType4Sensor(SensorBaseRepository.getCurrentSensor()) && !homeFragmentViewModel.isHomeScreen) {
                    // Virtual sensor while the screen is not active: remaining wear is not applied
                } else {
                    applyRemainingWear(this)
                }

            }
        }
    }

    /**
     * Registers under a fixed receiver ID for DatabaseEvent; the callback passes each event on to
     * onSensorEventReceived.
     */
    private fun registerNorreNixEvent() {
        EventBus.getInstance().registerEvent(RECEIVER_ID_DASHBOARD_FRAGMENT,
            DatabaseEvent::class.java,
            false,
            fun(event: Any) {
                onSensorEventReceived(this, event)
            })
    }

    /**
     * Acts only on SensorActivatedEvent instances while the fragment is added: once the minutes
     * since activation reach the wear duration, the sensor-life views are hidden.
     */
    private fun onSensorEventReceived(thisFragment: DashboardFragment, userEvent: Any) {
        if (thisFragment.isAdded) {
            if (userEvent is SensorActivatedEvent) {
                var sensorActivatedEvent = userEvent as SensorActivatedEvent

                val now = TimeProvider.nowUtc().time
                // The millisecond difference is divided by 60000 and truncated. Example:
                // activation 20160 minutes ago with wearDuration 20160 gives 20160 >= 20160, so
                // the views hide.
                val diffInMinutes = ((now - sensorActivatedEvent.activationDateUTC.time) / (1000 * 60)).toInt()
                if (diffInMinutes >= sensorActivatedEvent.wearDuration) {
                    thisFragment.binding.sensorLifeLights.visibility = TextView.GONE
                    thisFragment.binding.sensorLifeText.visibility = TextView.GONE
                    thisFragment.binding.homeSensorLifeDuration.visibility = TextView.GONE
                }
            }
        }
    }

    private fun updateSensorLife(deviceSerialNumber: String, lifeCount: Int) {
        GlucoseDataManager.updateCurrentGlucoseDataHasBeenViewedBlocking(deviceSerialNumber, lifeCount)
    }

    /**
     * Redraws the large banner from scanBannerViewModel: warning lines, warning and info icons,
     * glucose classification and the add or edit note label, then the content description. An
     * exception part-way through is logged and leaves the banner partly updated.
     */
    private fun updateGlucoseBanner() {
        var glucoseReadingString = ""
        binding.dashboardBannerScanResultLarge.also { largeBanner ->
            try {
                // The AltGlucoseScreens setting is turned into a string and parsed; anything other
                // than "true", ignoring case, gives false.
                val clearLocalValue =
                    AppConfig.retrieveConfigurationForKey(AppConfigConstKeys.UserSettingsKeys.AltGlucoseScreens.toString())
                        .toString().toBoolean()

                // With any sensor or other error, the banner state's reading is forced to 0.0
                // before drawing.
                if (scanBannerViewModel.getBannerState().otherError != BannerError.None || scanBannerViewModel.getBannerState().error != SensorState.SensorError.SENSOR_NO_ERROR) {
                    scanBannerViewModel.getBannerState().reading = 0.0
                }
                largeBanner.scanResultAlarmLine1.tag = null
                largeBanner.scanResultLargeConstraintLayout.contentDescription = ""
                val bannerParams = largeBanner.scanResultAlarmConstraintLayout.layoutParams as ConstraintLayout.LayoutParams

                if (scanBannerViewModel.shouldShowWarningText()) {
                    val textColor = scanBannerViewModel.getWarningTextColor()
                    bannerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    val m = scanBannerViewModel.getWarningText()
                    // Example: a 40-character message is longer than 28, so line two shows
                    // twoLines.second and its text becomes the content-description string; a
                    // 20-character message keeps line two hidden and uses line one.
                    val twoLines = TextFormatUtils.splitAtWordBoundary(m, RESULT_MAX_CHAR_FIRST_LINE, RESULT_MAX_CHAR_SECOND_LINE)
                    largeBanner.scanResultAlarmLine1.text = twoLines.first
                    if (m.length <= RESULT_MAX_CHAR_FIRST_LINE) {
                        largeBanner.scanResultAlarmLine2.visibility = View.GONE
                        glucoseReadingString = largeBanner.scanResultAlarmLine1.text.toString()
                    } else {
                        largeBanner.scanResultAlarmLine2.text = twoLines.second
                        largeBanner.scanResultAlarmLine2.setTextColor(requireContext().getColor(textColor))
                        largeBanner.scanResultAlarmLine2.visibility = View.VISIBLE
                        glucoseReadingString = largeBanner.scanResultAlarmLine2.text.toString()
                    }
                    if (largeBanner.scanResultAlarmConstraintLayout.visibility != View.VISIBLE) {
                        largeBanner.scanResultAlarmConstraintLayout.visibility = View.VISIBLE
                    }
                    largeBanner.scanResultAlarmLine1.setTextColor(requireContext().getColor(textColor))
                    largeBanner.scanResultAlarmLine1.visibility = View.VISIBLE

                } else {
                    // Without warning text, the alarm area is set to the integer resource height
                    // and made INVISIBLE, so it still takes up that height.
                    bannerParams.height =
                        requireContext().resources.getInteger(R.integer.dashbaord_warning_height_hidden)
                    largeBanner.scanResultAlarmConstraintLayout.layoutParams = bannerParams
                    largeBanner.scanResultAlarmConstraintLayout.visibility = View.INVISIBLE
                }


                // The warning icon shows only when a warning line has text; the temperature icons
                // are set to 95 by 95 pixels.
                if (scanBannerViewModel.shouldShowWarningImage()) {
                    val shouldShowWarning = scanBannerViewModel.getWarningIcon()
                    largeBanner.scanResultWarningImage.let {
                        it.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                            shouldShowWarning))
                        when (shouldShowWarning) {
                            R.drawable.ic_sensorcold, R.drawable.ic_sensorhot -> {
                                val layoutParams: ViewGroup.LayoutParams = it.layoutParams
                                layoutParams.height = 95
                                layoutParams.width = 95
                                it.layoutParams = layoutParams
                            }
                        }
                    }
                    if ((largeBanner.scanResultAlarmLine1.text.isNotEmpty() || largeBanner.scanResultAlarmLine2.text.isNotEmpty())) {
                        largeBanner.scanResultWarningImage.visibility = View.VISIBLE
                    } else {
                        largeBanner.scanResultWarningImage.visibility = View.GONE
                    }
                } else {
                    largeBanner.scanResultWarningImage.visibility = View.GONE
                }
                if (scanBannerViewModel.shouldShowInfoImage()) {
                    largeBanner.scanResultAlarmInfoImage.visibility = View.VISIBLE
                } else {
                    largeBanner.scanResultAlarmInfoImage.visibility = View.GONE
                }
                largeBanner.scanResultState.setAltGlucoseScreensEnabled(clearLocalValue)
                largeBanner.scanResultState.setGlucoseLevelClassification(scanBannerViewModel.getGlucoseLevelClassification())
                largeBanner.scanResultTrend.setGlucoseLevelClassification(scanBannerViewModel)
                largeBanner.scanResultState.visibility = View.VISIBLE

                // The note lookup runs on the IO dispatcher, and the label is set back on the
                // lifecycle scope: editNote when a note matches the latest glucose, addNote
                // otherwise.
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) { NotesManager.getNoteMatchingLatestGlucose() }?.run {
                        binding.dashboardScanResultAddNote.setText(R.string.editNote)
                    } ?: binding.dashboardScanResultAddNote.setText(R.string.addNote)
                }
                updateContentDescription(glucoseReadingString)
            } catch (ee: Exception) {
                Logger.error { "updateGlucoseBanner failed: ${ee.message}" }
            }
        } //end largeBanner also
    }

    override fun getChartType(): ChartType {
        return ChartType.RESULTS
    }

    override fun getDialogIconRes(): Int {
        return R.drawable.ic_home
    }

    override fun getDialogMessageRes(): Int {
        return R.string.home
    }

    override fun getReportTitleRes(): Int {
        return R.string.home
    }

    /**
     * After the superclass applies the chart state, this highlights the selected scan unless
     * masked mode is on, redraws the banner, then in a coroutine marks the latest reading as
     * viewed and logs its dqFlag. With no latest reading and no signal loss on the banner, a
     * fallback reading from NotesManager is used when the sensor error is ESA check or none. That
     * reading must be unviewed, tied to a sensor and not backfilled.
     */
    override fun applyModel(chartScreenState: ChartScreenState?) {
        super.applyModel(chartScreenState)
        if (!homeFragmentViewModel.isMaskedMode && chartScreenState != null && glucoseChart != null) {
            glucoseChart?.highlightEntry(chartScreenState.getSelectedScan())
        }
        updateGlucoseBanner()
        lifecycleScope.launch {
            val currentGlucose = withContext(Dispatchers.IO) { GlucoseReadingRepository().getLatestReading() }
            if (currentGlucose != null) {
                updateSensorLife(currentGlucose.sensorSerialNumber, currentGlucose.lifeCount)
                val storedReading = GlucoseDataManager.findReading(currentGlucose.sensorSerialNumber, currentGlucose.lifeCount)
                homeFragmentViewModel.logReadingDqFlag(storedReading)
            } else if (tridentMainViewModel.getCurrentScanBannerViewModel()?.getBannerState()?.otherError != BannerError.SignalLoss) {
                // Read through appCore, the same AppCore object.
                val sensorError = appCore.sensorState?.sensorError
                if (sensorError == SensorState.SensorError.SENSOR_ESA_CHECK
                    || sensorError == SensorState.SensorError.SENSOR_NO_ERROR) {
                    val latestReading = withContext(Dispatchers.IO) { NotesManager.getLatestGlucoseReading() }
                    if (latestReading != null && !latestReading.viewed && latestReading.sensor != null && !latestReading.isBackfilled) {
                        updateSensorLife(latestReading.sensor!!.serialNumber, latestReading.lifeCount)
                        homeFragmentViewModel.logReadingDqFlag(latestReading)
                    }
                }
            }
        }
    }

    /**
     * Registers this fragment's scan banner view model with the main view model, which applyModel
     * reads back through getCurrentScanBannerViewModel. The handler is created here, before any
     * view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tridentMainViewModel.setCurrentScanBannerViewModel(scanBannerViewModel)
        handler = Handler(Looper.getMainLooper())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The superclass inflates the view, which must be non-null for the !!; the binding wraps
        // that root.
        binding = FragmentDashboardBinding.bind(super.onCreateView(inflater, container, savedInstanceState)!!)
        // listener is null when the parent is not a ChartListener.
        listener = parentFragment as? LLGlucoseChartFragment.ChartListener
        // Starts the view model's collections each time a view is created.
        homeFragmentViewModel.collectBannerAndGraphUpdates()
        homeFragmentViewModel.collectSignalLossAndAlarmState()
        homeFragmentViewModel.collectHistoricalRecordsAvailableState()

        try {
            // observeForever is not tied to any lifecycle, so the observer is added only when the
            // LiveData has none and is removed explicitly in onDetach. LiveData throws
            // IllegalArgumentException when the observer is already attached with a lifecycle
            // owner, and that case is swallowed.
            if (!homeFragmentViewModel.bannerAndGraph.hasObservers() && !homeFragmentViewModel.bannerAndGraph.hasActiveObservers()) {
                homeFragmentViewModel.bannerAndGraph.observeForever(bannerAndGraphUpdateObserver)
            }
        } catch (exception: IllegalArgumentException) {
            // Observer registration failed; it is ignored
        }

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        // The home-screen flag is true from onResume until onDestroy, so it stays true while the
        // fragment is paused or stopped.
        homeFragmentViewModel.setUserIsHomeScreen(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes any alarm-unavailable dialog along with the view; this also creates the lazy
        // helper if it was never used.
        alarmUnavailableDialogHelper.dismissDialog()
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with observeForever in onCreateView; without it the view model would keep calling
        // into the detached fragment.
        homeFragmentViewModel.bannerAndGraph.removeObserver(bannerAndGraphUpdateObserver)
        listener = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Marks the home screen as active before the wear and upload checks below read it.
        homeFragmentViewModel.setUserIsHomeScreen(true)
        currentTime = DateTime.now()
        // In masked mode the chart's end date is left unchanged.
        if (!homeFragmentViewModel.isMaskedMode) {
            val lastReading = homeFragmentViewModel.reading
            val lastReadingTimeLocal = Date(lastReading.timestampUTC.time)
            // DST savings are added only when the current moment is in daylight time in the
            // default zone.
            val inDstPeriodOffset = when (TimeZone.getDefault().inDaylightTime(Date())) {
                true -> TimeZone.getDefault().dstSavings
                else -> 0
            }
            val calendarInstanceTime = Date()
            // Example: last reading at 10:00 UTC, device clock at 09:30 UTC, zone UTC+1 without
            // DST: the end date becomes the reading time plus 3,600,000 ms. Otherwise the end date
            // is currentTime.
            if (calendarInstanceTime.time < lastReadingTimeLocal.time) {
                val newDateLastReadingTime = lastReadingTimeLocal.addCalendarField(
                    Calendar.MILLISECOND, TimeZone.getDefault().rawOffset + inDstPeriodOffset)
                setCurrentDate(DateTime(newDateLastReadingTime))
            } else {
                setCurrentDate(currentTime)
            }
        }
        updateGlucoseBanner()
        // Uploads only when AppUtils reports that the user is on the home screen.
        if (AppUtils.isUserOnHomeScreen()) uploadUnviewedReading()
        registerNorreNixEvent()
        observeRemainingWear()

        // The remaining wear currently held in AppCore is applied at once; the view-model stream
        // covers later changes.
        val remainingWear = AppCore.sensorState?.remainingWear
        remainingWear?.run {
            applyRemainingWear(this)
        }

        // These visibility changes run now, before the posted applyRemainingWear work, which then
        // sets the final visibility for the value.
        if (remainingWear != null) {
            binding.sensorLifeLights.visibility = TextView.VISIBLE
            binding.sensorLifeText.visibility = TextView.VISIBLE
            binding.homeSensorLifeDuration.visibility =
                TextView.GONE                              //X hide this textview, only used for getting the msg format
        } else {
            binding.sensorLifeLights.visibility = TextView.GONE
            binding.sensorLifeText.visibility = TextView.GONE
            binding.homeSensorLifeDuration.visibility =
                TextView.GONE                              //X hide this textview, only used for getting the msg format
        }
    }

    override fun onStop() {
        super.onStop()
        // Clearing lets the first failure after a restart be applied, and its dialog shown, even
        // if it has the same class as the one seen before stopping.
        currentAlarmConditionFailure = null
    }

    /**
     * Opens the note selector when a note group is selected on the chart.
     */
    override fun onValueSelected(scan: Entry?, dataSetHighlight: Highlight?) {
        // A null scan or highlight does nothing, not even the superclass call.
        if (scan != null && dataSetHighlight != null) {
            if (scan.data is NoteGroup) {
                val noteGroup = scan.data as NoteGroup
                // Removes any earlier note selector in its own committed transaction before
                // showing a new one; both tags are the class's simple name, so the lookup finds
                // dialogs shown here.
                val ft = fm.beginTransaction()
                fm.findFragmentByTag(SelectNoteDialogFragment::class.simpleName)?.run {
                    ft.remove(this)
                }
                ft.commit()
                // Only note IDs are passed, as a list under NOTES_ENTITY.
                val notes = noteGroup.notes.map { note -> note.id }
                val args = bundleOf(
                    "NOTES_ENTITY" to notes,
                )
                val noteSelector = SelectNoteDialogFragment.newInstance()
                noteSelector.arguments = args
                noteSelector.show(fm, SelectNoteDialogFragment::class.java.simpleName)
            } else {
                super.onValueSelected(scan, dataSetHighlight)
            }
        }
    }

    /**
     * Sets the badge by failure type. A failure of the same class as the stored one returns early.
     * Success hides the badge and dismisses the dialog; Bluetooth, DND access and nearby-devices
     * failures show it and may open the dialog; any other failure shows it and dismisses the
     * dialog.
     */
    override fun handleAlarmsUnavailableStateChange(alarmConditionFailure: AlarmConditionFailure) {
        binding.dashboardBannerScanResultLarge.also { large ->
            if (currentAlarmConditionFailure?.javaClass == alarmConditionFailure.javaClass) return

            currentAlarmConditionFailure = alarmConditionFailure

            when (alarmConditionFailure) {
                AlarmConditionFailure.Success -> {
                    large.alarmUnavailableBadge.visibility = View.GONE
                    alarmUnavailableDialogHelper.dismissDialog()
                }
                is AlarmConditionFailure.BluetoothFailed -> {
                    large.alarmUnavailableBadge.visibility = View.VISIBLE
                    showAlarmUnavailable(alarmConditionFailure)
                }
                is AlarmConditionFailure.DndAccessFailed -> {
                    large.alarmUnavailableBadge.visibility = View.VISIBLE
                    showAlarmUnavailable(alarmConditionFailure)
                }
                is AlarmConditionFailure.NearByDevicesFailed -> {
                    large.alarmUnavailableBadge.visibility = View.VISIBLE
                    showAlarmUnavailable(alarmConditionFailure)
                }
                else -> {
                    large.alarmUnavailableBadge.visibility = View.VISIBLE
                    alarmUnavailableDialogHelper.dismissDialog()
                }
            }
        }
    }

    /**
     * Always false for this screen.
     */
    override fun allowDefaultNavigationDrawerLockBehavior(): Boolean {
        return false
    }

    /**
     * Listeners are wired after the superclass has set up the view, since they need the binding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBannerListeners()
    }

    /**
     * For RESULTS, which getChartType returns here, the superclass query is used and each
     * subscription is handed to addDisposable. The other branch emits a single query for the 24
     * hours ending at the current UTC time.
     */
    override fun queryObservable(): Observable<GlucoseChartQuery> {
        return when (getChartType()) {
            ChartType.RESULTS -> {
                super.queryObservable()
                    .doOnSubscribe { disposable: Disposable -> addDisposable(disposable) }
            }

            else -> {
                currentTime = DateTime(TimeProvider.nowUtc())
                Observable.just(GlucoseChartQuery(null, currentTime, Period.hours(24), 2, TimezoneMode.UTC_AS_LOCAL))
            }
        }
    }

    /**
     * Layout that the superclass inflates and onCreateView binds.
     */
    override fun getLayoutRes() = R.layout.fragment_dashboard

}

/** A debug line of the home screen under [tag]. */
internal inline fun log(tag: String, message: () -> String) = Logger.debug(tag, message())
