package com.renlalio.trident.app.ui.tutorials.alarmsInfo.viewModel

import app.tutorial.AlarmTutorialData
import androidx.lifecycle.ViewModel
import com.freestylelibre3.app.de.R

class AlarmTutorialViewModel : ViewModel() {

    /**
     * Pages appear in this order. Raw entries pair with isRawImage = true and drawables with
     * false.
     */
    private val alarmTutorialList = listOf(
        AlarmTutorialData(
            imageUri = R.raw.fls2_t2,
            isRawImage = true,
            title = R.string.alarms_tutorial_receive_alarms,
            subTitle = R.string.alarms_tutorial_receive_alarms_msg1,
            extraInfoTitle = 0
        ),
        AlarmTutorialData(
            imageUri = R.drawable.svg_headphones,
            isRawImage = false,
            title = R.string.audioAlarmsTutorial_Heading,
            subTitle = R.string.audioAlarmsTutorial_Subsection1,
            extraInfoTitle = R.string.audioAlarmsTutorial_Subsection2
        ),
        AlarmTutorialData(
            imageUri = R.raw.fls2_t4,
            isRawImage = true,
            title = R.string.alarms_tutorial_check_settings,
            subTitle = R.string.alarms_tutorial_check_settings_msg1,
            extraInfoTitle = 0
        ),
        AlarmTutorialData(
            imageUri = R.raw.dnd_lottie,
            isRawImage = true,
            title = R.string.dnd_title,
            subTitle = R.string.dnd_message_android,
            extraInfoTitle = 0
        )
    )

    /**
     * No locking. Every read returns the same list instance.
     */
    val uiModel: List<AlarmTutorialData> by lazy(LazyThreadSafetyMode.NONE) {
        alarmTutorialList
    }
}
