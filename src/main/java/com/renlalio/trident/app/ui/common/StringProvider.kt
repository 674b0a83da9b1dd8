package com.renlalio.trident.app.ui.common

import androidx.annotation.StringRes

/**
 * Provides strings by their resource id.
 */
interface StringProvider {
    /**
     * Implementations return the resolved text for a string resource id.
     */
    fun getString(@StringRes resId: Int) : String
}
