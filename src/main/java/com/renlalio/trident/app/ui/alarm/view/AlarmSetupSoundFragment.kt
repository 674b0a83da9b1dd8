/*
 * Lists the alarm tones for one alarm type and saves the chosen tone into that alarm's
 * configuration. onViewCreated sets the toolbar title from args.menuName and then calls observeUi,
 * which loads the config for args.alarmType, wires the cancel and save buttons and builds the tone
 * list from a string array resource. The tone whose name matches the stored soundSetting starts
 * selected. Tapping a row calls onSoundSelected, which records the tone. onSaveClick then writes
 * that tone on the IO dispatcher and navigates back.
 */
package com.renlalio.trident.app.ui.alarm.view

import app.glucose3.AlarmType
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.renlalio.trident.app.ui.alarm.adapter.AlarmSoundAdapter
import com.renlalio.trident.app.ui.alarm.model.AlarmSoundItemData
import com.renlalio.trident.app.ui.widgets.AppToolbar
import com.freestylelibre3.app.de.R
import app.ui.binding.SoundSetupBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlarmSetupSoundFragment: AlarmsBaseFragment(), AppToolbar.NavigationClickListener,
    AlarmSoundAdapter.ClickListener {


  private lateinit var mRecyclerView: RecyclerView
  private var mAlarmToneList: List<AlarmSoundItemData>? = null
  private var mSelectedAlarmTone: AlarmSoundItemData? = null
  /**
   * Index of the tone whose name matches the stored soundSetting; it stays 0 when no name matches.
   */
  private var currentlySelectedIndex = 0
  /**
   * Set by onSoundSelected: a bundled raw-resource URI for index 0, otherwise the system
   * notification sound.
   */
  private var uri: Uri? = null
  private lateinit var binding: SoundSetupBinding


  private fun initClickListeners() {
    binding.cancelAction.setOnClickListener { onCancelClick() }
    binding.saveAction.setOnClickListener { onSaveClick() }
  }

  private fun observeUi() {
    // This is called before prepareSoundList, which reads alarmConfig.value to mark the stored
    // tone.
    alarmConfigurationViewModel.initCurrentAlarmConfig(args.alarmType)
    initClickListeners()
    prepareSoundList()
  }

  private fun onCancelClick() {
    onBackPressed()
  }

  private fun onSaveClick() {
    val selectedSoundIndex = mSelectedAlarmTone?.alarmSoundIndex
    val selectedSoundName = mSelectedAlarmTone?.alarmSoundName
    // Nothing is saved until a tone has been tapped, because mSelectedAlarmTone starts as null.
    if (selectedSoundIndex != null && selectedSoundName != null) {
      alarmConfigurationViewModel.alarmConfig.value?.let { currentAlarm ->
        lifecycleScope.launch {
          // The entity copy stores the tone's list index as soundType and its name as
          // soundSetting, and the update runs off the main thread.
          withContext(Dispatchers.IO) {
            currentAlarm.toAlarmConfigEntity().apply {
              soundType = selectedSoundIndex
              soundSetting = selectedSoundName
            }.also { updatedAlarm ->
              alarmConfigurationViewModel.updateAlarm(updatedAlarm, tridentMainViewModel)
            }
          }

          // This runs after withContext returns, so the update has finished before the screen
          // closes.
          onBackPressed()
        }
      }
    }
    selectedSoundName?.let(::onSaveClick)
  }

  private fun populateAdapter() {
    mRecyclerView = binding.soundListView
    binding.soundListView.addItemDecoration(
        DividerItemDecoration(
            context,
            DividerItemDecoration.VERTICAL
        )
    )
    val adapter = mAlarmToneList?.let {
      AlarmSoundAdapter(
          it,
          this,
          currentlySelectedIndex
      )
    }
    mRecyclerView.adapter = adapter
    mRecyclerView.adapter?.notifyDataSetChanged()
  }

  private fun prepareSoundList() {
    val alarmToneList = resources.getStringArray(R.array.alarmToneList)
    mAlarmToneList = ArrayList()
    // Each tone's position in the resource array becomes its alarmSoundIndex; for example, the
    // third entry gets 2.
    for (i in 0 until alarmToneList.size) {
      val wellnessProgrammesArray = alarmToneList[i]
      val alarmSoundItemData = AlarmSoundItemData().apply {
        alarmSoundName = wellnessProgrammesArray
        isSelected.set(false)
        alarmSoundIndex = i
      }
      alarmConfigurationViewModel.alarmConfig.value?.let { alarm ->
        if (wellnessProgrammesArray == alarm.soundSetting) {
          currentlySelectedIndex = i
          alarmSoundItemData.isSelected.set(true)
        }
        (mAlarmToneList!! as ArrayList).add(alarmSoundItemData)
        populateAdapter()
      }
    }
  }

  override fun onActionClick() {
    super.onActionClick()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    binding = SoundSetupBinding.inflate(inflater, container, false)
    return binding.rootView
  }

  override fun onNavigationClick() {
    onBackPressed()
  }

  override fun onSoundSelected(alarmSound: AlarmSoundItemData) {
    mSelectedAlarmTone = alarmSound

    // Maps the alarm type to its localized label; any other type gives an empty string.
    val alarmOfSelection = when (args.alarmType) {
      AlarmType.lowGlucose.value -> getString(R.string.alarm_low_glucose)
      AlarmType.highGlucose.value -> getString(R.string.alarm_high_glucose)
      AlarmType.signalLoss.value -> getString(R.string.alarm_signal_loss)
      else -> ""
    }

    // Index 0 plays a bundled tone chosen per alarm type. For a low-glucose type the label equals
    // alarm_low_glucose, so low_alarm_custom_tone is used. Signal-loss and unknown types fall
    // through to the else branch.
    if (alarmSound!!.alarmSoundIndex == 0) {
      val alarmToneToPlay = when (alarmOfSelection) {
        getString(R.string.alarm_low_glucose) -> R.raw.low_alarm_custom_tone
        getString(R.string.alarm_high_glucose) -> R.raw.high_alarm_custom_tone
        else -> R.raw.signal_loss_alarm_custom_tone
      }

      uri = Uri.parse("android.resource://${context?.packageName}/$alarmToneToPlay")
    } else {
      uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    binding.toolbar.toolbarLayout.setPageTitleRes(this, args.menuName, R.drawable.ic_arrow_back)
    observeUi()
  }
}
