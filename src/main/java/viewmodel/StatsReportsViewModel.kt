/*
 * Gives the reports screen BannerState's masked-mode flag, read anew on every call.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import banner.BannerState

/**
 * State of the reports screen: in masked mode only the sensor usage report is offered.
 */
class StatsReportsViewModel : ViewModel() {
    fun isMaskedMode(): Boolean = BannerState.isMaskedMode()
}
