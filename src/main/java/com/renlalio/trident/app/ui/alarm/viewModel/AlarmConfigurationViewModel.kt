/*
 * Holds the alarm settings screen state: it loads one or all alarm configs from AppConfig into
 * LiveData, saves edited configs, and forwards each saved change to the alarm engine as an event
 * on the shared event bus. After a save through updateAlarm, it checks whether the user has
 * acknowledged signal-loss alarms. That check uses an in-memory flag backed by a shared
 * preference, and posts a one-shot dialog event when the user has not. Accepting the dialog
 * enables the signal-loss config and records the flag. One-shot navigation and dialog events go
 * through LiveEvent, while config data uses plain LiveData.
 */
package com.renlalio.trident.app.ui.alarm.viewModel

import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import banner.BannerState

import com.renlalio.trident.app.core.alarms.TridentMainViewModel
import com.renlalio.trident.app.core.alarms.model.PostNotificationRule
import com.renlalio.trident.app.core.appConfig.AlarmConfig
import com.renlalio.trident.app.core.appConfig.AppConfig
import com.renlalio.trident.app.entities.AlarmConfigEntity
import com.renlalio.trident.app.frameworks.eventbus.EventBus
import com.renlalio.trident.app.startup.Bootstrapper
import com.renlalio.trident.app.ui.alarm.model.CFAlarmConfigModifiedEvent
import com.renlalio.trident.app.ui.common.LiveEvent
import com.renlalio.trident.app.util.NotificationUtils

import app.glucose3.AlarmType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class AlarmConfigurationViewModel : ViewModel() {
  companion object {
    private const val PREFKEY_GLUCOSE_ALARM_USER_AWARE_SIGNAL_LOSS: String =
      "PREFKEY_GLUCOSE_ALARM_USER_AWARE_SIGNAL_LOSS"
  }

  private val preferences: SharedPreferences = Bootstrapper.getSharedPreferences()
  private val eventBus: EventBus = Bootstrapper.getEventBus()

  private val _alarmConfig = MutableLiveData<AlarmConfig>()
  val alarmConfig: LiveData<AlarmConfig> = _alarmConfig

  /**
   * Set only by userNavigateToChildScreen(); nothing in this class resets it to false.
   */
  var userNavigateToChildScreen = false
  private val _allAlarmConfigurations = MutableLiveData<List<AlarmConfig>>()
  val allAlarmConfigurations: LiveData<List<AlarmConfig>> = _allAlarmConfigurations

  /**
   * Null until first read from preferences; once true, later checks return at once without reading
   * the preference or the signal-loss config again.
   */
  private var userAwareSignalLoss: Boolean? = null

  sealed class AlarmScreenNavCommand {
    object GotoLearnMore : AlarmScreenNavCommand()
  }

  private val _alarmScreenNavigateLiveEvent = LiveEvent<AlarmScreenNavCommand>()
  val alarmScreenNavigateLiveEvent: LiveData<AlarmScreenNavCommand> =
    _alarmScreenNavigateLiveEvent

  sealed class AlarmSetupGlucoseEvent {
    object ShowSignalLossAwareDialog : AlarmSetupGlucoseEvent()
  }

  private val _alarmSetupGlucoseScreenLiveEvent = LiveEvent<AlarmSetupGlucoseEvent>()
  val alarmSetupGlucoseScreenLiveEvent: LiveData<AlarmSetupGlucoseEvent> =
    _alarmSetupGlucoseScreenLiveEvent

  fun initCurrentAlarmConfig(alarmType: Int) {
    _alarmConfig.postValue(AppConfig.retrieveAlarmConfigForType(alarmType))
  }

  fun isMaskedMode(): Boolean = BannerState.isMaskedMode()

  fun loadAllAlarmConfigs() {
    viewModelScope.launch {
      // Sorting by alarmType keeps the list order stable; a null result from AppConfig is posted
      // as null.
      val result = AppConfig.retrieveAlarmConfigAll()?.sortedBy { it.alarmType }
      _allAlarmConfigurations.postValue(result)
    }
  }

  /**
   * Update an individual alarm configuration. This refreshes the current config and notifies the
   * engine.
   */
  fun updateAlarm(alarmConfigEntity: AlarmConfigEntity, tridentMainViewModel: TridentMainViewModel) {
    AppConfig.updateAlarmConfig(alarmConfigEntity)
    // Posted: every caller saves off the main thread (IO dispatcher), where setValue throws.
    _alarmConfig.postValue(AlarmConfig.from(alarmConfigEntity))
    notifyAlarmEngineConfigChanged(alarmConfigEntity)
    // Runs after the save, so a signal-loss alarm enabled by this very update already counts when
    // awareness is checked.
    checkUserSignalLossAware()
    // runBlocking blocks the calling thread until the returned job finishes, so updateAlarm
    // returns only after the unavailability check completes.
    runBlocking { tridentMainViewModel.checkAlarmUnavailable(PostNotificationRule.PostIfChangeFromLastCheck).join() }
  }

  fun updateFlagIfAtleastOneAlarmEnabled() {
    // When no alarm is enabled nothing is written, so a true value stored earlier is kept; commit
    // writes synchronously.
    if (NotificationUtils.isAnyAlarmEnabled()) {
      preferences
        .edit()
        .putBoolean(PREFKEY_GLUCOSE_ALARM_USER_AWARE_SIGNAL_LOSS, true)
        .commit()
      userAwareSignalLoss = true
    }
  }

  private fun checkUserSignalLossAware() {
    // Null or false falls through, so the preference is read again on each save until awareness is
    // established.
    if (userAwareSignalLoss == true) return
    viewModelScope.launch(Dispatchers.Default) {
      val userAware =
        preferences.getBoolean(PREFKEY_GLUCOSE_ALARM_USER_AWARE_SIGNAL_LOSS, false)
      userAwareSignalLoss = userAware
      // Example: preference false and signal-loss config disabled or missing posts
      // ShowSignalLossAwareDialog and leaves the flag false, so the next save can ask again.
      if (userAware) return@launch

      val signalLossConfig = AppConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.value)
      if (signalLossConfig?.enabled == true) {
        // Counts as awareness in memory only; the preference is not written here.
        userAwareSignalLoss = true
      } else {
        _alarmSetupGlucoseScreenLiveEvent.postValue(
          AlarmSetupGlucoseEvent.ShowSignalLossAwareDialog
        )
      }
    }
  }

  fun userAwareSignalLossAccept() {
    viewModelScope.launch(Dispatchers.Default) {
      val signalLossConfig = AppConfig.retrieveAlarmConfigForType(AlarmType.signalLoss.value)
      // With no stored signal-loss config nothing is saved, no event is sent and the flag stays
      // unset.
      signalLossConfig?.let {
        val entity = it.toAlarmConfigEntity()
        entity.enabled = true
        AppConfig.updateAlarmConfig(entity)
        notifyAlarmEngineConfigChanged(entity)
        preferences
          .edit()
          .putBoolean(PREFKEY_GLUCOSE_ALARM_USER_AWARE_SIGNAL_LOSS, true)
          .commit()
        userAwareSignalLoss = true
      }
    }
  }

  fun userNavigateToChildScreen() {
    userNavigateToChildScreen = true
  }

  private fun notifyAlarmEngineConfigChanged(entity: AlarmConfigEntity) {
    // Maps the alarm type to an event code, e.g. a lowGlucose change sends
    // CFAlarmConfigModifiedEvent(1); any other type yields null, which is still handed to
    // sendEvent.
    val event =
      when (entity.alarmType) {
        AlarmType.fixedLowGlucose.value -> CFAlarmConfigModifiedEvent(2)
        AlarmType.lowGlucose.value -> CFAlarmConfigModifiedEvent(1)
        AlarmType.highGlucose.value -> CFAlarmConfigModifiedEvent(3)
        AlarmType.signalLoss.value -> CFAlarmConfigModifiedEvent(4)
        else -> null
      }
    eventBus.sendEvent(event)
  }
}
