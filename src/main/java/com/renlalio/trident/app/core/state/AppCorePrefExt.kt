package com.renlalio.trident.app.core.state

import android.content.SharedPreferences

/**
 * Edits in one editor and applies, as [AppCorePrefKt.apply] does.
 */
internal fun SharedPreferences.apply(block: SharedPreferences.Editor.() -> Unit) = AppCorePrefKt.apply(this, block)
