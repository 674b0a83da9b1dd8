/*
 * Forwards a click to the wrapped lambda only when more than debounceDelay milliseconds of
 * wall-clock time have passed since the previous click.
 */
package com.renlalio.trident.app.util

import android.view.View

/**
 * Debounce a click to ensure that double clicks are not processed.
 */
class DebouncedClickListener(
        private val liftedClickListener: (View) -> Unit,
        private val debounceDelay: Long) : View.OnClickListener {

    companion object DebounceCompanion {
        const val DEFAULT_DEBOUNCE_DELAY_MILLISECONDS = 1000L
    }

    private var lastClickTimestamp: Long = 0
    private var enabled: Boolean = true

    override fun onClick(view: View) {
        val previousClickTimestamp = lastClickTimestamp
        val currentTime = System.currentTimeMillis()
        // Stored before the check, so ignored clicks also restart the window: with a 1000 ms
        // delay, taps every 500 ms after the first are all dropped.
        lastClickTimestamp = currentTime
        if (currentTime - previousClickTimestamp > debounceDelay && enabled) {
            liftedClickListener.invoke(view)
        }
    }
}
