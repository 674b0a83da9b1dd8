/*
 * Holds the fixed, ordered steps of a six-page sensor-application tutorial for the UI to page
 * through. Each step pairs an image drawable, an anchor for aligning that image, title and body
 * string resource ids, and a second subtitle that is already resolved text. The list is built once
 * when the view model is created, and uiModel hands out that same list.
 */
package com.renlalio.trident.app.ui.tutorials.applysensor.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.renlalio.trident.app.util.Anchor
import com.freestylelibre3.app.de.R
import com.renlalio.trident.app.sensor.ApplySensorTutorialData as SensorTutorialData

class ApplySensorViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built while the view model is being constructed. getApplication works here because the
     * AndroidViewModel constructor has already stored the application before these initializers
     * run. subTitleTwo is resolved text, not an id, so steps 3 and 4 use the locale current at
     * creation, and the other steps pass an empty string when they have no second subtitle.
     */
    private val applySensorTutorialList = arrayListOf(
        SensorTutorialData(
            imageUri = R.drawable.svg_apply_sensor_tutorial_1_v3,
            scaleAlignment = Anchor.Center,
            title = R.string.applySensorTitleStep1,
            subTitle = R.string.applySensorTextStep1,
            subTitleTwo = ""
        ),
        SensorTutorialData(
            imageUri = R.drawable.svg_apply_sensor_tutorial_2_v3,
            scaleAlignment = Anchor.Start,
            title = R.string.applySensorTitleStep2,
            subTitle = R.string.applySensorTextStep2,
            subTitleTwo = ""
        ),
        SensorTutorialData(
            imageUri = R.drawable.svg_apply_sensor_tutorial_3_v3,
            scaleAlignment = Anchor.End,
            title = R.string.applySensorTitleStep3,
            subTitle = R.string.applySensorTextStep3,
            subTitleTwo = getApplication<Application>().resources.getString(R.string.applySensorSubTextStep3),
        ),
        SensorTutorialData(
            imageUri = R.drawable.svg_apply_sensor_tutorial_4_v3,
            scaleAlignment = Anchor.End,
            title = R.string.applySensorTitleStep4,
            subTitle = R.string.applySensorTextStep4,
            subTitleTwo = getApplication<Application>().resources.getString(R.string.applySensorSubTextStep4)
        ),
        SensorTutorialData(
            imageUri = R.drawable.svg_apply_sensor_tutorial_5_v3,
            scaleAlignment = Anchor.End,
            title = R.string.applySensorTitleStep5,
            subTitle = R.string.applySensorTextStep5,
            subTitleTwo = ""
        ),
        SensorTutorialData(
            imageUri = R.drawable.svg_apply_sensor_tutorial_6_v3,
            scaleAlignment = Anchor.Start,
            title = R.string.applySensorTitleStep6,
            subTitle = R.string.applySensorTextStep6,
            subTitleTwo = ""
        )
    )

    /**
     * Returns the very ArrayList built above rather than a copy, so a caller that changes it
     * changes every later read. LazyThreadSafetyMode.NONE does no locking, so it is only
     * dependable when read from one thread.
     */
    val uiModel: ArrayList<SensorTutorialData> by lazy(LazyThreadSafetyMode.NONE) { applySensorTutorialList }
}
