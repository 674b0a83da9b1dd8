package com.renlalio.trident.app.util

import android.os.SystemClock
import android.view.View

/**
 * Basic throttle
 *
 * Fires on the first click and ignores further clicks within the interval.
 */
class ThrottledClickListener(

        /**
         * Minimum time in milliseconds between two handled clicks
         */
        private val defaultInterval: Int = 1000,

        /**
         * Called with the clicked view
         */
        private val onSingleClick: (View) -> Unit) : View.OnClickListener {

    private var lastTimeClicked: Long = 0

    override fun onClick(v: View) {
        // Elapsed realtime ignores wall clock changes. With lastTimeClicked starting at 0, the
        // first click passes once uptime exceeds the interval.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSingleClick(v)
    }
}
