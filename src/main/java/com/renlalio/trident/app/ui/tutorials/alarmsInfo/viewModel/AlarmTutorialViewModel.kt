/*
 * Keeps a fixed list of four alarm tutorial pages and hands it out through uiModel. The three
 * raw-resource entries pass true and 0 as their last fields, while the headphones drawable entry
 * passes false and a second subsection string.
 */
package com.renlalio.trident.app.ui.tutorials.alarmsInfo.viewModel

import app.tutorial.AlarmTutorialData
import androidx.lifecycle.ViewModel
import com.freestylelibre3.app.de.R

class AlarmTutorialViewModel : ViewModel() {

    private val alarmTutorialList = listOf(
        AlarmTutorialData(
            R.raw.fls2_t2,
            true,
            R.string.alarms_tutorial_receive_alarms,
            R.string.alarms_tutorial_receive_alarms_msg1,
            0
        ),
        AlarmTutorialData(
            R.drawable.svg_headphones,
            false,
            R.string.audioAlarmsTutorial_Heading,
            R.string.audioAlarmsTutorial_Subsection1,
            R.string.audioAlarmsTutorial_Subsection2
        ),
        AlarmTutorialData(
            R.raw.fls2_t4,
            true,
            R.string.alarms_tutorial_check_settings,
            R.string.alarms_tutorial_check_settings_msg1,
            0
        ),
        AlarmTutorialData(
            R.raw.dnd_lottie,
            true,
            R.string.dnd_title,
            R.string.dnd_message_android,
            0
        )
    )

    /**
     * Built on first read and then cached, so every access returns the same list. NONE skips
     * locking, so the first read should come from a single thread.
     */
    val uiModel: List<AlarmTutorialData> by lazy(LazyThreadSafetyMode.NONE) {
        alarmTutorialList
    }
}
