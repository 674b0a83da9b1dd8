/*
 * Holds a fixed three-step sensor scanning tutorial, where each step has a drawable, an Anchor, a
 * string resource and a link string, and exposes the steps unchanged as uiModel.
 */
package com.renlalio.trident.app.ui.help.viewModel

import model.ScanSensorItem
import androidx.lifecycle.ViewModel
import com.renlalio.trident.app.util.Anchor
import com.freestylelibre3.app.de.R

class ScanSensorViewModel : ViewModel() {

    private val scanSensorList = listOf(
        ScanSensorItem(
            R.drawable.svg_start_sensor_tutorial_1_v3,
            Anchor.Center,
            R.string.scanSensorTextStep1Android,
            "www.google.com"
        ),
        ScanSensorItem(
            R.drawable.svg_start_sensor_tutorial_2_v3,
            Anchor.Start,
            R.string.scanSensorTextStep2Android,
            "www.yahoo.com"
        ),
        ScanSensorItem(
            R.drawable.svg_start_sensor_tutorial_3_v3,
            Anchor.Center,
            R.string.scanSensorTextStep3,
            "www.rediff.com"
        )
    )

    /**
     * The lazy block only returns the prebuilt list, so every read gets the same read-only
     * instance, and NONE skips synchronization.
     */
    val uiModel: List<ScanSensorItem> by lazy(LazyThreadSafetyMode.NONE) {
        scanSensorList
    }
}
