/*
 * Backs the reminders screen by reading alarm and timer reminders from the reminder manager,
 * saving edits, and scheduling or cancelling AlarmManager wake-ups keyed by each reminder's id. UI
 * state leaves through three LiveEvent streams: the list screen receives loaded lists and requests
 * to open the alarm or timer editor, and the editors receive a done signal. onResume pushes fresh
 * lists and subscribes to event-bus reminder and timer events that trigger another refresh, while
 * onPause drops that subscription so the next onResume can register again. Create and update work
 * runs on the IO dispatcher, and the done signal is set only after that work returns to the
 * coroutine's original context.
 */
package com.renlalio.trident.app.ui.reminders.viewModel

import reminders.alarm.GlucoseAlertType
import reminders.alarm.ReminderAlarmUtils
import reminders.alarm.ReminderKind
import android.app.AlarmManager
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renlalio.trident.app.database.managers.ReminderManager
import com.renlalio.trident.app.entities.reminders.ReminderEntity
import com.renlalio.trident.app.frameworks.core.AppCore
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.services.ServiceDirectory
import com.renlalio.trident.app.services.analytics.keys.AnalyticsKeys
import com.renlalio.trident.app.services.notificationEvents.NMUserReminderEvent
import com.renlalio.trident.app.services.notificationEvents.NMUserTimerEvent
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.util.DurationFormatter
import com.renlalio.trident.app.util.PermissionUtils
import com.renlalio.trident.app.util.TimeProvider
import com.renlalio.trident.app.util.formatDateTime
import com.freestylelibre3.app.de.R
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The defaults come from Bootstrapper, so a caller can pass its own AlarmManager and EventBus in
 * place of the defaults.
 */
class RemindersViewModel(
		private val alarmManager: AlarmManager = Bootstrapper.getAlarmServiceManager(),
		private val eventBus: EventBus = Bootstrapper.getEventBus()
) : ViewModel() {

	/**
	 * Read-only views of the private streams below, so observers cannot push state themselves.
	 */
	val remindersLiveData: LiveData<RemindersUiState>
	get() = remindersUiLiveEvent

	val timerConfigLiveData: LiveData<TimerConfigUiState>
	get() = timerConfigUiLiveEvent

	val alarmConfigLiveData: LiveData<AlarmConfigUiState>
	get() = alarmConfigUiLiveEvent
	
	private val serviceDirectory = ServiceDirectory.INSTANCE
	private val reminderManager = ReminderManager

	/**
	 * Methods already on the main thread set value directly, while code running inside
	 * Dispatchers.IO must use postValue, because LiveData only accepts setValue on the main
	 * thread.
	 */
	private val remindersUiLiveEvent = LiveEvent<RemindersUiState>()
	private val timerConfigUiLiveEvent = LiveEvent<TimerConfigUiState>()
	private val alarmConfigUiLiveEvent = LiveEvent<AlarmConfigUiState>()

	/**
	 * Keeps repeated onResume calls from adding duplicate handlers, and only onPause clears it.
	 */
	private var isNMReminderEventBusRegistered = false

	fun onResume() {
		dispatchRemindersData()
		registerNMReminderEvents()
	}

	fun onPause() {
		// Cleared before unregistering so the next onResume passes the guard and registers both
		// handlers again.
		isNMReminderEventBusRegistered = false
		eventBus.unRegisterReceiver(EVENT_BUS_REMINDER_RECEIVER_ID)
	}

	private fun registerNMReminderEvents() {
		if (!isNMReminderEventBusRegistered) {
			isNMReminderEventBusRegistered = true

			// Both handlers use the same receiver id that onPause passes to unRegisterReceiver,
			// and each one simply reloads both lists.
			eventBus.registerEvent(EVENT_BUS_REMINDER_RECEIVER_ID, NMUserReminderEvent::class.java, false) {
				dispatchRemindersData()
			}

			eventBus.registerEvent(EVENT_BUS_REMINDER_RECEIVER_ID, NMUserTimerEvent::class.java, false) {
				dispatchRemindersData()
			}
		}
	}

	//-- Reminder --------------------------------------------------------------------------------

	val allReminders
		get() = reminderManager.allReminders()

	/**
	 * Only persists the entity and returns the manager's result; it neither schedules nor cancels
	 * any alarm.
	 */
	fun saveReminder(reminder: ReminderEntity): Boolean {
		return reminderManager.updateReminder(reminder)
	}

	/**
	 * The pending alarm is cancelled through the entity's id after the row is removed. The
	 * returned list holds only REMINDER-kind entries, so timers are never part of it.
	 */
	fun deleteReminder(reminder: ReminderEntity): List<ReminderEntity> {
		reminderManager.deleteReminder(reminder)
		cancelAlarm(reminder)
		return alarmReminders
	}

	//-- Alarm -----------------------------------------------------------------------------------

	val alarmReminders
		get() = reminderManager.findByType(ReminderKind.REMINDER)

	/**
	 * Opens the alarm editor with a new, unsaved alarm reminder.
	 */
	fun startNewAlarmReminder() {
		// The id stays null because the entity is unsaved, and the firing time starts at the next
		// minute. scheduleAlarm must not see this object until createReminder has returned one
		// with an id.
		val dummyEntity = ReminderEntity(
			id = null,
			reminderType = ReminderKind.REMINDER.rawValue,
			enabled = true,
			reminderCode = ReminderKind.REMINDER.rawValue,
			repeatType = 0,
			description = serviceDirectory.application.getString(R.string.myReminder),
			intervalMillis = 0,
			intervalType = 0,
			createdTime = Date(),
			alarmFiringTime = ReminderAlarmUtils.nextMinuteTime(),
			timeZone = TimeProvider.getInstance().id
		)

		// The editor reads the action string and the serialized entity under these exact keys, so
		// renaming a key here breaks the handoff.
		val alarmReminderBundle = Bundle()
		alarmReminderBundle.putString("FIELD_ALARM_REMINDER_ACTION", "ALARM_REMINDER_ACTION_ADD")
		alarmReminderBundle.putSerializable("FIELD_ALARM_ENTITY", dummyEntity)
		// Uses value rather than postValue, so the caller must be on the main thread.
		remindersUiLiveEvent.value = RemindersUiState.OpenAlarmEditor(alarmReminderBundle)
	}

	/**
	 * This method will notify UI that user have clicked in "cancel" button
	 */
	fun cancelAlarmCreation() {
		// Records the cancel in analytics and closes the editor without saving anything.
		ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.AlarmCreateCancel.key)
		alarmConfigUiLiveEvent.value = AlarmConfigUiState.AlarmConfigDone
	}

	/**
	 * This method will be called when user have clicked in "done" button
	 */
	fun addNewAlarm(unsavedAlarmReminder: ReminderEntity) {
		viewModelScope.launch {
			withContext(Dispatchers.IO) {
				ServiceDirectory.INSTANCE.analyticsManager.event(AnalyticsKeys.ReminderTimer.AlarmCreateDone.key)
				// A fresh row is built from the edited fields. The returned entity, not the
				// unsaved one, is scheduled, because scheduleAlarm dereferences id with !!.
				val alarmReminder = reminderManager.createReminder(
					reminderType = unsavedAlarmReminder.reminderType,
					enabled = unsavedAlarmReminder.enabled,
					reminderCode = unsavedAlarmReminder.reminderCode,
					repeatType = unsavedAlarmReminder.repeatType,
					description = unsavedAlarmReminder.description,
					intervalMillis = unsavedAlarmReminder.intervalMillis,
					intervalType = unsavedAlarmReminder.intervalType,
					createdTime = unsavedAlarmReminder.createdTime,
					alarmFiringTime = unsavedAlarmReminder.alarmFiringTime,
					timeZone = unsavedAlarmReminder.timeZone
				)
				scheduleAlarm(alarmReminder)
			}
			// Runs after withContext has finished, so the editor closes only after the row is
			// saved and the alarm is registered.
			alarmConfigUiLiveEvent.value = AlarmConfigUiState.AlarmConfigDone
		}
	}

	/**
	 * When firingTimeChange is false only the row is saved, and any alarm already registered for
	 * this id stays as it was.
	 */
	fun updateExistingAlarm(alarmReminder: ReminderEntity, firingTimeChange: Boolean) {
		viewModelScope.launch {
			withContext(Dispatchers.IO) {
				reminderManager.updateReminder(alarmReminder)
				if (firingTimeChange) {
					scheduleAlarm(alarmReminder)
				}
			}
			alarmConfigUiLiveEvent.value = AlarmConfigUiState.AlarmConfigDone
		}
	}

	private fun scheduleAlarm(reminder: ReminderEntity) {
		// Throws on an unsaved entity with a null id. cancelAlarm rebuilds the intent from this
		// same id, which is how a later cancel reaches this alarm.
		val reminderId = reminder.id!!.toInt()
		val alarmIntent = ReminderAlarmUtils.buildAlarmPendingIntent(serviceDirectory.application, reminderId)

		// The wake-up instant is taken from expiryTime and written back through updateFiringTime
		// before it is handed to AlarmManager.
		val alarmFiringTime = reminder.expiryTime

		var isExactAlarmsEnabled: Boolean? = true
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			isExactAlarmsEnabled = alarmManager?.canScheduleExactAlarms()
		}

		// Scheduling details; the message is built but not emitted here.
		val schedulingMessage = {
			"ReminderViewModel Scheduling Alarm: $reminderId,\n                | Text: ${reminder.description}, " +
					"\n                | On: ${alarmFiringTime.formatDateTime()}, " +
					"\n                | Exact Alarm: $isExactAlarmsEnabled"
		}

		// The stored firing time is updated before registration, so the saved row matches the
		// scheduled instant.
		ReminderAlarmUtils.updateFiringTime(reminderManager, reminder, alarmFiringTime)

		// Both branches use RTC_WAKEUP, which treats the time as wall-clock epoch milliseconds and
		// wakes the device.
		if (PermissionUtils.isAndroid12OrAbove() && !alarmManager.canScheduleExactAlarms()) {
			// If we don't have permissions to execute the method setExactAndAllowWhileIdle,
			// the alarm scheduled will be inexact.
			alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmFiringTime.time, alarmIntent)
		} else {
			// This will set an alarm that will wake up the device while idle if
			// it is necessary (Doze mode).
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmFiringTime.time, alarmIntent)
		}
	}

	/**
	 * AlarmManager.cancel only removes an alarm whose PendingIntent matches, so this intent is
	 * built exactly as in scheduleAlarm.
	 */
	private fun cancelAlarm(entity: ReminderEntity) {
		val reminderId = entity.id!!.toInt()
		val intent = ReminderAlarmUtils.buildAlarmPendingIntent(serviceDirectory.application, reminderId)
		alarmManager.cancel(intent)
	}

	//-- Timer -----------------------------------------------------------------------------------

	val timerReminders
		get() = reminderManager.findByType(ReminderKind.TIMER)

	/**
	 * Follows the same create-then-schedule path as addNewAlarm but records no analytics and
	 * signals the timer editor instead.
	 */
	fun startNewTimer(unsavedTimerReminder: ReminderEntity) {
		viewModelScope.launch {
			withContext(Dispatchers.IO) {
				val timerReminder = reminderManager.createReminder(
					reminderType = unsavedTimerReminder.reminderType,
					enabled = unsavedTimerReminder.enabled,
					reminderCode = unsavedTimerReminder.reminderCode,
					repeatType = unsavedTimerReminder.repeatType,
					description = unsavedTimerReminder.description,
					intervalMillis = unsavedTimerReminder.intervalMillis,
					intervalType = unsavedTimerReminder.intervalType,
					createdTime = unsavedTimerReminder.createdTime,
					alarmFiringTime = unsavedTimerReminder.alarmFiringTime,
					timeZone = unsavedTimerReminder.timeZone
				)
				scheduleAlarm(timerReminder)
			}
			timerConfigUiLiveEvent.value = TimerConfigUiState.TimerConfigDone
		}
	}

	/**
	 * Unlike updateExistingAlarm, this always reschedules, because an edited timer restarts its
	 * countdown.
	 */
	fun updateExistingTimer(timerReminder: ReminderEntity) {
		viewModelScope.launch {
			withContext(Dispatchers.IO) {
				reminderManager.updateReminder(timerReminder)
				scheduleAlarm(timerReminder)
			}
			timerConfigUiLiveEvent.value = TimerConfigUiState.TimerConfigDone
		}
	}

	/**
	 * Nothing is saved here; it only tells the timer editor to close.
	 */
	fun cancelTimerCreation() {
		timerConfigUiLiveEvent.value = TimerConfigUiState.TimerConfigDone
	}

	/**
	 * Acts only on the first timer whose timerType is AUTOMATIC. It returns that changed entity,
	 * or null without touching anything when no such timer exists.
	 */
	suspend fun toggleTimer(isON: Boolean) = withContext(Dispatchers.IO) {
		val autoTimer = timerReminders.find { it.timerType == GlucoseAlertType.AUTOMATIC }
		autoTimer?.let {
			if (isON) {
				enableReminder(it)
			} else {
				disableReminder(it)
			}
		}
	}

	/**
	 * Picks which timer the editor should open. The automatic case takes the first timer with an
	 * AUTOMATIC intervalType, and otherwise the last timer with a high- or low-glucose
	 * intervalType is used.
	 */
	fun timerSectionClick(isAutoType: Boolean) {
		viewModelScope.launch {
			withContext(Dispatchers.IO) {
				val timerEntity = if (isAutoType) {
					timerReminders.find {
						it.intervalType == GlucoseAlertType.AUTOMATIC.value
					}
				} else {
					timerReminders.findLast {
						it.intervalType == GlucoseAlertType.HIGH_GLUCOSE.value || it.intervalType == GlucoseAlertType.LOW_GLUCOSE.value
					}
				}
				val timerBundle = Bundle()
				// A match opens the editor in modify mode carrying the entity, and no match opens
				// it in add mode with no entity.
				if (timerEntity != null) {
					timerBundle.putString("FIELD_TIMER_ACTION", "TIMER_ACTION_MODIFY")
					timerBundle.putSerializable("FIELD_TIMER_ENTITY", timerEntity)
				} else {
					timerBundle.putString("FIELD_TIMER_ACTION", "TIMER_ACTION_ADD")
				}
				// postValue is needed because this line runs inside Dispatchers.IO.
				remindersUiLiveEvent.postValue(RemindersUiState.OpenTimerEditor(timerBundle))
			}
		}
	}

	/**
	 * Saves enabled=false and then cancels the pending alarm by id, so the entity must already
	 * have an id.
	 */
	private fun disableReminder(entity: ReminderEntity): ReminderEntity {
		val currentTimeInMillis: Long = DurationFormatter.currentDateTime(AppCore.getTimeOsFunctions()).millis
		val createdTimeInMillis: Long = entity.createdTime.time
		val timerDurationInMillis: Int = entity.intervalMillis
		// Reminder is disabled
		entity.enabled = false
		saveReminder(entity)
		cancelAlarm(entity)
		return entity
	}

	/**
	 * Only a disabled-to-enabled switch restarts the timer. In that case createdTime is reset to
	 * now and the alarm is scheduled, while an already enabled timer is just saved again.
	 */
	private fun enableReminder(entity: ReminderEntity): ReminderEntity {
		val timeIsAlreadyEnabled = entity.enabled
		// If first time enabling timer
		if (!timeIsAlreadyEnabled) {
			val currentTimeInMillis: Long = DurationFormatter.currentDateTime(
					AppCore.getTimeOsFunctions()).millis
			entity.createdTime = Date(currentTimeInMillis)
		}

		// Reminder is enabled
		entity.enabled = true
		saveReminder(entity)
		if (!timeIsAlreadyEnabled) {
			scheduleAlarm(entity)
		}
		return entity
	}

	/**
	 * Runs on the caller's thread. It saves enabled=false for each high- or low-glucose timer and
	 * leaves alarm registration unchanged.
	 */
	fun disableGlucoseTimers() {
		// Get all existing timers
		val timers = reminderManager.findByType(ReminderKind.TIMER)
		val glucoseTimers: MutableList<ReminderEntity> = ArrayList<ReminderEntity>()

		// Keep only glucose up/down timers
		for (timer in timers) {
			if (timer.timerType == GlucoseAlertType.HIGH_GLUCOSE || timer.timerType == GlucoseAlertType.LOW_GLUCOSE) {
				glucoseTimers.add(timer)
			}
		}

		// Disable found glucose up/down timers
		for (glucoseTimer in glucoseTimers) {
			glucoseTimer.enabled = false
			reminderManager.updateReminder(glucoseTimer)
		}
	}

	/**
	 * The firing time is the current time plus intervalMillis, and the Int is widened to Long
	 * before the addition. For example, 900000 added to a now of T gives T+900000, fifteen minutes
	 * later. The result carries no id until createReminder saves it.
	 */
	fun createTimerEntity(intervalMillis: Int = 0, description: String, intervalType: Int = GlucoseAlertType.AUTOMATIC.value): ReminderEntity {
		val currentTimeInMillis: Long = DurationFormatter.currentDateTime(AppCore.getTimeOsFunctions()).millis
		val createdTime = Date(currentTimeInMillis)
		val firingTime = Date(currentTimeInMillis + intervalMillis)

		return ReminderEntity(
			reminderType = ReminderKind.TIMER.rawValue,
			enabled = true,
			reminderCode = ReminderKind.TIMER.rawValue,
			repeatType = 0,
			description = description,
			intervalMillis = intervalMillis,
			intervalType = intervalType,
			createdTime = createdTime,
			alarmFiringTime = firingTime,
			timeZone = TimeProvider.getInstance().id
		)
	}

	/**
	 * Mutates and returns the same instance, re-enabling it and restarting the countdown from now.
	 * Nothing is saved until a caller such as updateExistingTimer persists and reschedules it.
	 */
	fun updateTimerEntity(timerEntity: ReminderEntity, intervalMillis: Int, newDescription: String): ReminderEntity {
		val currentTimeInMillis: Long = DurationFormatter.currentDateTime(AppCore.getTimeOsFunctions()).millis
		val createdTime = Date(currentTimeInMillis)
		val firingTime = Date(currentTimeInMillis + intervalMillis)

		//Timer data
		timerEntity.enabled = true
		timerEntity.intervalMillis = intervalMillis
		timerEntity.createdTime = createdTime
		timerEntity.alarmFiringTime = firingTime
		timerEntity.description = newDescription

		return timerEntity
	}

	//--------------------------------------------------------------------------------------------

	sealed class RemindersUiState {
		class AlarmListState protected constructor() : RemindersUiState() {
			private var alarmReminderList: List<ReminderEntity>? = null

			fun getAlarmReminderEntities(): List<ReminderEntity>? {
				return alarmReminderList
			}
		}

		/**
		 * Carries both lists together, so one observer refreshes the alarm and timer sections at
		 * once.
		 */
		class AlarmsLoaded(val alarmReminderList: List<ReminderEntity>,
						val timerReminderList: List<ReminderEntity>) : RemindersUiState()

		class OpenAlarmEditor(val alarmReminderBundle: Bundle) : RemindersUiState()

		class OpenTimerEditor(val timerBundle: Bundle) : RemindersUiState()
	}

	sealed class AlarmConfigUiState  {
		/**
		 * The single state the alarm editor observes. Save and cancel both emit it, so the editor
		 * closes either way.
		 */
		object AlarmConfigDone : AlarmConfigUiState()
	}

	sealed class TimerConfigUiState {
		object TimerConfigDone : TimerConfigUiState()
	}

	/**
	 * Both lists are read on IO and posted, and onResume plus each event-bus handler reach this
	 * same refresh.
	 */
	private fun dispatchRemindersData() {
		viewModelScope.launch {
			withContext(Dispatchers.IO) {
				val alarmReminderList: List<ReminderEntity> = alarmReminders
				val timerReminderList: List<ReminderEntity> = timerReminders
				remindersUiLiveEvent.postValue(RemindersUiState.AlarmsLoaded(alarmReminderList, timerReminderList))
			}
		}
	}

	//--------------------------------------------------------------------------------------------

	companion object {
		/**
		 * The same key is used to register the event-bus handlers and to unregister them.
		 */
		private val EVENT_BUS_REMINDER_RECEIVER_ID = "RemindersViewModel"
	}

}
