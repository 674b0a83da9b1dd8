package com.renlalio.trident.app.ui.common

import android.content.Context
import androidx.annotation.StringRes

/**
 * Trivial class for wrapping a retrieved string from a [Context].
 */
class ContextStringProvider(private val context: Context) : StringProvider {
    /**
     * Resolution goes through the wrapped Context, so its configuration decides the language of
     * the text.
     */
    override fun getString(@StringRes resId: Int) = context.getString(resId)
}
