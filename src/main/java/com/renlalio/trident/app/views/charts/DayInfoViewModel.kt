/*
 * Bundles a page model with a days-of-data label, its color and optional extra text, and hands the
 * page model to ObjectModelProvider callers.
 */
package com.renlalio.trident.app.views.charts

import androidx.annotation.ColorInt

data class DayInfoViewModel(
    private val model: PageModel,
    val daysOfDataText: String,
    @ColorInt val daysOfDataTextColor: Int,
    val extraInfoText: String?
) : ObjectModelProvider {
    override fun getModel() = model

    override fun toString() =
        "PageViewModel(model=$model, daysOfDataText=$daysOfDataText, daysOfDataTextColor=$daysOfDataTextColor, extraInfoText=$extraInfoText)"
}
