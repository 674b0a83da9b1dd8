package com.renlalio.trident.app.util

import android.view.View

/**
 * Sets a click listener that ignores repeated clicks within the default interval
 */
fun View.setOnSingleClickListener(onSingleClick: (View) -> Unit) {
    // Uses the default 1000 ms interval; each call installs a fresh listener with its own timer.
    setOnClickListener(ThrottledClickListener(onSingleClick = { onSingleClick(it) }))
}
