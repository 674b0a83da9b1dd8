/*
 * Applies one banner reading event to the dashboard screen. It logs the event and asks the
 * fragment to upload unviewed items when the user is on the home screen. It then sets the note
 * button label, hands the reading to the scan banner view model, and either moves the fragment's
 * current date or refreshes the glucose banner. Callers run it by invoking the handler with a
 * Context.
 */
package com.renlalio.trident.app.ui.home.view

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.renlalio.trident.app.ui.home.viewmodel.HomeFragmentViewModel
import com.renlalio.trident.app.util.AppUtils
import com.freestylelibre3.app.de.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.DateTime

/**
 * Wraps one event so it can be passed on as a Context callback; the handler holds no other state.
 */
internal class BannerUpdateHandler(
    private val dashboardFragment: DashboardFragment,
    private val bannerAndGraphUpdateEvent: HomeFragmentViewModel.BannerAndGraphState
) : (Context) -> Unit {
    override fun invoke(context: Context) {
        updateBanner(context)
    }

    fun updateBanner(context: Context) {
        // The event must be a BannerReadingState, because any other subtype throws
        // ClassCastException here; the cast also smart-casts the property for the rest of the
        // method.
        bannerAndGraphUpdateEvent as HomeFragmentViewModel.BannerAndGraphState.BannerReadingState
        log(tag = dashboardFragment.logTag) {
            "updateBanner lc ${bannerAndGraphUpdateEvent.bannerReading.glycemicAlarmStatus} " +
                    "reading ${bannerAndGraphUpdateEvent.bannerReading.resultRange} utc " +
                    "${bannerAndGraphUpdateEvent.realTimeUTC} addNote ${bannerAndGraphUpdateEvent.addNote}"
        }
        if (AppUtils.isUserOnHomeScreen()) {
            dashboardFragment.triggerUploadUnviewed()
        }
        // The label change is dispatched to the main thread rather than run inline, so it may land
        // after the steps below.
        dashboardFragment.lifecycleScope.launch(Dispatchers.Main) {
            if (bannerAndGraphUpdateEvent.addNote) {
                dashboardFragment.binding.dashboardScanResultAddNote.text = context.getString(R.string.addNote)
            } else {
                dashboardFragment.binding.dashboardScanResultAddNote.text = context.getString(R.string.editNote)
            }
        }
        dashboardFragment.scanBannerViewModel.updateReading(bannerAndGraphUpdateEvent.bannerReading)
        // Off the home screen, neither the date nor the banner is touched; masked mode refreshes
        // the banner instead of setting a new date.
        if (dashboardFragment.homeViewModel.isHomeScreen) {
            if (!dashboardFragment.homeViewModel.isMaskedMode) {
                dashboardFragment.currentDate = DateTime(bannerAndGraphUpdateEvent.realTimeUTC)
            } else {
                dashboardFragment.refreshGlucoseBanner()
            }
        }
    }
}
