/*
 * Runs the home screen: it shows a dashboard child fragment and, on every resume, works out which
 * glucose banner to show from the active sensor, its newest stored reading and the phone's
 * Bluetooth state. onResume calls observeUi, which first checks for sensor termination and then
 * sets either a live reading or a banner error (permissions, Bluetooth off, signal loss, zero
 * reading) on the two view models. A home-screen flag in HomeFragmentViewModel is set true in
 * onCreate and onResume and false in onPause and onDestroy. A terminated-sensor event triggers
 * navigation only while that flag is true. Shared preferences hold the one-time transition dialog
 * flag and the alarm flag read through sensorEventUtil.
 */
package com.renlalio.trident.app.ui.home.view

import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.viewModels
import banner.BannerError
import com.renlalio.trident.app.core.sensor.SensorState
import com.renlalio.trident.app.core.state.phone.PhoneState
import com.renlalio.trident.app.database.managers.GlucoseDataManager
import com.renlalio.trident.app.database.managers.SensorManager
import com.renlalio.trident.app.entities.GlucoseReadingEntity
import com.renlalio.trident.app.entities.SensorEntity
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.frameworks.ui.fragments.AbbottBaseFragment
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.UiEvent
import com.renlalio.trident.app.ui.home.viewmodel.GlucoseBannerViewModel
import com.renlalio.trident.app.ui.home.viewmodel.HomeFragmentViewModel
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.renlalio.trident.app.util.AppNavigation
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.TimeProvider
import com.renlalio.trident.app.util.popBackStackInclusive
import com.renlalio.trident.app.util.ViewUtils.showDialog
import com.freestylelibre3.app.de.R
import app.glucose3.SensorLifeState
import timber.log.Timber
import app.ui.binding.HomeBinding
import java.util.Calendar
import java.util.Date

/**
 * Implements the toolbar listener so the menu icon toggles the navigation drawer and the action
 * icon does nothing.
 */
class HomeFragment : AbbottBaseFragment(), AppToolbar.NavigationClickListener {

	private val TAG = HomeFragment::class.java.name
	/**
	 * Key for this fragment's event bus receiver; it is unregistered in observeUi, onPause and
	 * onDestroy.
	 */
	private val RECEIVER_ID_HOME_FRAGMENT = "RECEIVER_ID_HOME_FRAGMENT"
	private lateinit var binding: HomeBinding
	/**
	 * Both view models are scoped to this fragment and built by factories from Bootstrapper, so
	 * they live as long as the fragment, not the activity.
	 */
	private val homeFragmentViewModel: HomeFragmentViewModel by viewModels { Bootstrapper.homeFragmentViewModelFactory }
	private val prefs: SharedPreferences = Bootstrapper.sharedPreferences


	private val scanBannerViewModel: GlucoseBannerViewModel by viewModels { Bootstrapper.scanBannerViewModelFactory }
	private var handler: Handler? = null
	/**
	 * Equals 1,200,000 ms, the grace period after warmup before an old warmup reading counts as
	 * signal loss.
	 */
	private val MILLISECONDS_IN_TWENTY_MINUTES = 20 * 60 * 1000
	/**
	 * Its only use here is reading the sensor-terminated alarm flag from prefs.
	 */
	private val sensorEventUtil = Bootstrapper.getAlarmStatusChecker()


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		homeFragmentViewModel.setUserIsHomeScreen(true)
		// Back press on home closes the whole activity instead of popping the navigation back
		// stack.
		requireActivity().onBackPressedDispatcher.addCallback(this) { activity?.finish() }
		handler = Handler(Looper.getMainLooper())
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		binding = HomeBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		binding.toolbar.toolbarLayout.setPageImage(this, R.drawable.ic_toolbar_logo, R.drawable.ic_menu)
		binding.toolbar.toolbarLayout.setAccessibilityContentDescription(0)

		// replace, not add, keeps a single dashboard child in homeContent when the view is
		// recreated.
		childFragmentManager.beginTransaction().replace(R.id.homeContent, DashboardFragment.createInstance()).commit()
		tridentMainViewModel.checkDrawerMenuItem(UiEvent.MenuSelected(R.id.navigation_item_home))
	}

	override fun onResume() {
		super.onResume()

		// Set again here because onPause cleared it; without this, terminated-sensor events after
		// a pause would not navigate.
		homeFragmentViewModel.setUserIsHomeScreen(true)

		// Ongoing glucose alarms are re-processed on each return to the screen.
		tridentMainViewModel.getPostedAlarmsHandler().processOnGoingGlucoseAlarms()

		observeUi()

		// Display the sensor transition dialog with the OK button once, when it applies
		if (Bootstrapper.getLibreAccountManager().isSignedInUser()) {
			// The flag is written with a synchronous commit() inside the builder block, not in the
			// OK callback, so it is stored when the dialog is built, whether or not OK is pressed.
			if (!prefs.getBoolean("SENSOR_TRANSITION_SHOWN_STATE", false)) {
				showDialog(requireContext()) {

					setMessage(getString(R.string.sensorTransitionModal))
					setPositiveButton(getString(R.string.ok)) { di: DialogInterface, _: Int ->
						di.dismiss()
					}

					// store the fact that we've shown this dialog
					prefs.edit().putBoolean("SENSOR_TRANSITION_SHOWN_STATE", true).commit()
				}
			}
		} 
	}

	/**
	 * Mirrors onPause and also unregisters the view model's event receiver, which onPause leaves
	 * in place.
	 */
	override fun onDestroy() {
		super.onDestroy()

		EventBus.getInstance().unRegisterReceiver(RECEIVER_ID_HOME_FRAGMENT)
		homeFragmentViewModel.setUserIsHomeScreen(false)
		homeFragmentViewModel.unregisterEventReceiver()
	}

	override fun onPause() {
		super.onPause()

		EventBus.getInstance().unRegisterReceiver(RECEIVER_ID_HOME_FRAGMENT)
		homeFragmentViewModel.setUserIsHomeScreen(false)
	}

	private fun observeUi() {

		// Removes any receiver still held under this fragment's id, so each resume starts without
		// one.
		if (EventBus.getInstance().isReceiverRegistered(RECEIVER_ID_HOME_FRAGMENT)) {
			EventBus.getInstance().unRegisterReceiver(RECEIVER_ID_HOME_FRAGMENT)
		}

		// Termination runs first: if it navigates away, the banner work below still runs but for a
		// screen that is leaving.
		processOrObserveSensorTerminatedEvents()

		observePatchFromBootstrap()

	}

	private fun observePatchFromBootstrap() {

		val sensorState = AppCore.getSensorState()
		val serialNumber = sensorState?.sensor?.getSerialNumber()
		Timber.v("observePatchFromBootstrap serialNumber %s", serialNumber)

		// With no sensor state, no serial number or no database row for it, the method leaves the
		// banner untouched.
		val sensorEntityActive: SensorEntity? = if (serialNumber != null) SensorManager.findSensorBySerial(serialNumber) else null
		val isActiveSensorInDb = sensorEntityActive != null

		Timber.v("observePatchFromBootstrap active sensor in db is %s", isActiveSensorInDb)

		if (sensorEntityActive != null) {

			val isVirtualSensor = SensorManager.isType4Sensor(sensorEntityActive)
			val dateActivationUTC = sensorEntityActive.activationDateUTC
			val dateActivationUTCTime = sensorEntityActive.activationDateUTC.time
			Timber.v("observePatchFromBootstrap isVirtualSensor %s activationDateUTC %s %s", isVirtualSensor, dateActivationUTC, dateActivationUTCTime)

			var glucoseReadingEntity: GlucoseReadingEntity? = GlucoseDataManager.getLatestReadingByTimestamp(sensorEntityActive)
			// Reference time: for a sensor where isType4Sensor holds and a reading exists, it is
			// that reading's timestamp (or now if it is null); otherwise it is the current time.
			val dateNOW: Date = if (isVirtualSensor && glucoseReadingEntity != null) {

				glucoseReadingEntity.timestampUTC ?: TimeProvider.now()

			} else {
				TimeProvider.now()
			}


			// Missing permissions or Bluetooth off: show the matching banner error
			if (!PermissionUtils.hasBlePermissions() && Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
				homeFragmentViewModel.setReadingTime(dateNOW)
				scanBannerViewModel.bannerReading?.otherError = BannerError.AppPermissionsRequired
			} else if (AppCore.phoneState.getPhoneServiceState(PhoneState.PhoneService.BLE) == PhoneState.PhoneServiceState.DISABLE) {
				homeFragmentViewModel.setReadingTime(dateNOW)
				scanBannerViewModel.bannerReading?.otherError = BannerError.BleOff
			} else {

				// For a type-4 sensor the comparison time equals dateNOW, which is the reading's
				// own timestamp, so the five-minute staleness test below can never fire for it.
				val calendarInstanceTime: Date = if (isVirtualSensor) {
					dateNOW
				} else {
					Calendar.getInstance().time

				}

				val calendarInstanceTimeTime = calendarInstanceTime.time
				val now = dateNOW
				val nowTime = now.time
				Timber.v("observePatchFromBootstrap calendarInstanceTime %s %s dateNOW %s dateNOW.time %s", calendarInstanceTime, calendarInstanceTimeTime, now, nowTime)

				var lc: Int
				var mgdl: Double
				if (glucoseReadingEntity == null) {
					// No reading yet: Signal Loss if the sensor is ready or active without error, else Zero Reading
					homeFragmentViewModel.setReadingTime(dateNOW)

					val sensorState = AppCore.getSensorState()
					if (sensorState != null) {

						val sensorError = sensorState.sensorError.name
						val sensorLifeState = sensorState.sensorLifeState.name
						val sensorStateRaw = sensorState.state.rawValue
						val sensorStateName = sensorState.state.name
						val remainingWarmup = sensorState.remainingWarmup
						val remainingWear = sensorState.remainingWear
						Timber.v(
								"observePatchFromBootstrap listReadingsLast is empty SensorState.SensorError %s  SensorState.SensorLifeState %s SensorState.SensorState.raw %s" + " SensorState.SensorState.name %s" + " SensorState.RemainingWarmUp %s" + " SensorState.RemainingWear %s",
								sensorError,
								sensorLifeState,
								sensorStateRaw,
								sensorStateName,
								remainingWarmup,
								remainingWear
						)
						// Both the error and the life state are compared by identity, which works
						// because they are enum constants.
						if ((sensorState.sensorError === SensorState.SensorError.SENSOR_NO_ERROR) && (sensorState.sensorLifeState === SensorLifeState.READY || sensorState.sensorLifeState === SensorLifeState.ACTIVE)) {
							scanBannerViewModel.bannerReading!!.otherError = BannerError.SignalLoss
						} else {
							scanBannerViewModel.bannerReading!!.otherError = BannerError.ZeroReading
						}
					}
				} else {
					val glucoseReadingEntitySN = glucoseReadingEntity.sensor?.serialNumber
					val sensorEntitySN = sensorEntityActive.serialNumber
					// Serial numbers are compared with ==, so a reading whose sensor is null never
					// matches a non-null serial.
					if (glucoseReadingEntitySN == sensorEntitySN) {
						lc = glucoseReadingEntity.lifeCount
						mgdl = glucoseReadingEntity.currentGlucose
						val timestampUTC = glucoseReadingEntity.timestampUTC
						val timestampUTCTime = glucoseReadingEntity.timestampUTC.time
						val activationDateUTC = sensorEntityActive.activationDateUTC
						val activationDateUTCTime = sensorEntityActive.activationDateUTC.time
						Timber.v("observePatchFromBootstrap lc %s currentGlucose %s glucoseReadingEntity.timestampUTC %s  %s activationDateUTC %s %s", lc, mgdl, timestampUTC, timestampUTCTime, activationDateUTC, activationDateUTCTime)


						//Warmup end date (warmup duration is in minutes).
						val warmupDate = sensorEntityActive.activationDateUTC.time + sensorEntityActive.warmupDuration * 60000


						// Example: activation at time T with warmupDuration 60 gives warmupDate =
						// T + 3,600,000 ms; a comparison time of T + 30 min is below that, so
						// ZeroReading is shown.
						if (calendarInstanceTime.time < warmupDate) {

							//Still in warmup: SHOW ZERO READING
							homeFragmentViewModel.setReadingTime(dateNOW)
							scanBannerViewModel.bannerReading?.otherError = BannerError.ZeroReading

						} else if (glucoseReadingEntity.timestampUTC.time < warmupDate) {

							//Warmup is over but the latest reading is from the warmup period:
							//Signal Loss once 20 minutes past warmup end have elapsed, else Zero Reading

							if (calendarInstanceTime.time > warmupDate + MILLISECONDS_IN_TWENTY_MINUTES) {
								// Example: warmup ends at W; a comparison time of W + 25 min
								// exceeds W + 1,200,000 ms and gives SignalLoss, while W + 15 min
								// falls to the ZeroReading branch.
								homeFragmentViewModel.setReadingTime(dateNOW)
								scanBannerViewModel.bannerReading?.otherError = BannerError.SignalLoss

							} else {
								homeFragmentViewModel.setReadingTime(dateNOW)
								scanBannerViewModel.bannerReading?.otherError = BannerError.ZeroReading

							}


						} else if (glucoseReadingEntity.timestampUTC.time < (calendarInstanceTime.time - 300000)) {
							//APPEARS STALLED: SHOW SignalLoss when the latest reading is more than 5 minutes old.
							homeFragmentViewModel.setReadingTime(dateNOW)
							// Example: a reading taken 6 minutes before the comparison time is
							// 360,000 ms old, which is over 300,000, so SignalLoss is shown.
							scanBannerViewModel.bannerReading?.otherError = BannerError.SignalLoss

						} else {

							//SHOW LATEST GLUCOSE READING
							lc = glucoseReadingEntity.lifeCount
							// Only this branch passes the reading itself to both view models;
							// every other branch sets just the reference time and a banner error.
							mgdl = glucoseReadingEntity.currentGlucose
							val timestampUTC1 = glucoseReadingEntity.timestampUTC
							val timestampUTCTime1 = glucoseReadingEntity.timestampUTC.time
							Timber.v("observePatchFromBootstrap warmup finished. Show reading.glucoseReadingEntity lc %s mgdl %s utc %s %s", lc, mgdl, timestampUTC1, timestampUTCTime1)
							homeFragmentViewModel.updateReadingFromEntity(glucoseReadingEntity)
							scanBannerViewModel.setBannerFromEntity(glucoseReadingEntity)


						}
					} else {

						//Latest GlucoseReading belongs to a previous sensor
						//SHOW ZERO READING

						homeFragmentViewModel.setReadingTime(dateNOW)
						scanBannerViewModel.bannerReading?.otherError = BannerError.ZeroReading

					}
				}
			}
		} 
	}


	private fun processOrObserveSensorTerminatedEvents() {

		// Either a stored alarm flag or an inactive sensor sends the user straight to the
		// new-sensor screen without waiting for an event.
		val sensorHasBeenTerminated = sensorEventUtil.hasAlarmFlagSet(prefs)
		val isNotActive = !Bootstrapper.isSensorActive()
		Timber.d("processOrObserveSensorTerminatedEvents sensorHasBeenTerminated %s, !Bootstrapper.isSensorActive() %s", sensorHasBeenTerminated, isNotActive)

		if (sensorHasBeenTerminated || !Bootstrapper.isSensorActive()) { //sensor already terminated or inactive: go straight to the new sensor prompt

			val event = tridentMainViewModel.sensorTerminatedLiveData.value
			event?.contentIfNotHandled //consume the pending event so it won't fire again

			navigateToNewSensorApply()

		} else {
			// Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed;
			// LiveData hands it the latest value on subscribe.
			tridentMainViewModel.sensorTerminatedLiveData.observe(viewLifecycleOwner) { event ->
				Timber.tag(TAG).d("processOrObserveSensorTerminatedEvents Sensor terminated")

				// contentIfNotHandled gives true only the first time, so a value already consumed
				// (for example by the branch above) is ignored on redelivery.
				if (event.contentIfNotHandled != true) {
					Timber.tag(TAG).d("processOrObserveSensorTerminatedEvents Sensor not ended")
					return@observe
				}
				// The home-screen flag stops navigation when the event arrives while the fragment
				// is paused.
				if (homeFragmentViewModel.isHomeScreen) {
					Timber.tag(TAG).d("processOrObserveSensorTerminatedEvents navigate to NewSensorApplyFragment")
					navigateToNewSensorApply()
				}
			}
		}
	}



	private fun navigateToNewSensorApply() {
		// popBackStackInclusive runs only when tryNavigate reports success; otherwise
		// navigateToNorreNix is given the destination's name instead.
		if (AppNavigation.tryNavigate(navController, R.id.newSensorApplyFragment)) {
			navController.popBackStackInclusive(R.id.newSensorApplyFragment, false)
		} else {
			AppNavigation.navigateToNorreNix(navController, "newSensorApplyFragment")
		}
	}


	override fun onNavigationClick() {
		tridentMainViewModel.shouldToggleDrawer()
	}

	override fun onActionClick() {
		AppToolbar.NavigationClickListener.ToolbarListenerDefaults.noOp(this)
	}

	companion object {

		const val HOME_FRAGMENT = "HOME_FRAGMENT"
	}
}
